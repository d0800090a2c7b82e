package id.co.norvarel.medapp;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares no behaviour of its own; everything comes from AppCompatActivity.
 */
public class EditPolicyActivity extends AppCompatActivity {
}
