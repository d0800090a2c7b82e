package id.co.norvarel.medapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown by APIClient.StatusCheckCallback in a fresh task when the server gives no answer or
 * answers 503. The layout carries the whole message; there is nothing to fetch.
 */
public class MaintenanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);
    }
}
