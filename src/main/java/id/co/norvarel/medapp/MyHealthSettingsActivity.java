/*
 * Edits two My Health preferences, auto-sync and showing the dashboard on the home screen. The
 * checkboxes start from getMyHealthSettingsCopy. Pressing save writes both checked states into the
 * object returned by getMyHealthSettings and calls StoreManager.save, then shows a toast and
 * closes. Leaving by back or up skips all of this, so nothing changed on screen is stored.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.MyHealthSettingsModel;

public class MyHealthSettingsActivity extends AppCompatActivity {

    private CheckBox autoSyncCheckbox;
    private CheckBox showDashboardCheckbox;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.activity_title_my_health_settings);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.navbar_background));

        this.setContentView(R.layout.activity_my_health_settings);

        autoSyncCheckbox = (CheckBox) this.findViewById(R.id.activity_my_health_settings_auto_sync_check_box);
        showDashboardCheckbox = (CheckBox) this.findViewById(R.id.activity_my_health_settings_show_dashboard_check_box);
        saveButton = (Button) this.findViewById(R.id.activity_my_health_settings_save_button);

        // The checkboxes are filled from the copy accessor, while saving writes through
        // getMyHealthSettings below.
        MyHealthSettingsModel myHealthSettings = StoreManager.getManager().getMyHealthSettingsCopy();

        autoSyncCheckbox.setChecked(myHealthSettings.isAutoSync());
        showDashboardCheckbox.setChecked(myHealthSettings.isShowDashboardInHome());

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto-sync decides whether MyHealthActivity offers its manual sync menu item.
                MyHealthSettingsModel myHealthSettings = StoreManager.getManager().getMyHealthSettings();

                myHealthSettings.setAutoSync(autoSyncCheckbox.isChecked());
                myHealthSettings.setShowDashboardInHome(showDashboardCheckbox.isChecked());

                // Called only after both fields are set, so one save stores both choices together.
                StoreManager.getManager().save(MyHealthSettingsActivity.this);

                Toast.makeText(MyHealthSettingsActivity.this, R.string.my_health_settings_save_success_text, Toast.LENGTH_LONG).show();

                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving the checkbox states.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
