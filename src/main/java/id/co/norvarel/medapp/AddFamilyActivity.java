package id.co.norvarel.medapp;

import androidx.appcompat.app.AppCompatActivity;

public class AddFamilyActivity extends AppCompatActivity {
}
