/*
 * A two-step setup screen for the daily healthy-time reminder. The first page is an intro with a
 * button; the second has an everyday-notification checkbox and a time picker that shows only while
 * the box is ticked. It reads the settings from StoreManager and fills the controls if setup was
 * done before. On save it writes the values back, persists them, schedules the alarm and then
 * finishes. The boolean extra "open_healthy_time_activity" decides whether HealthyTimeActivity
 * opens afterwards.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.HealthyTimeAlarm;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeSettingsModel;

public class HealthyTimeSetupActivity extends AppCompatActivity {

    private LinearLayout page1LinearLayout;
    private Button page1SetupButton;
    private ScrollView page2ScrollView;
    private CheckBox page2NotificationCheckbox;
    private TimePicker page2TimePicker;
    private Button saveButton;

    private HealthyTimeSettingsModel settings;
    /**
     * Taken from the launching intent; it is false when the extra is absent.
     */
    private boolean openHealthyTimeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.openHealthyTimeActivity = intent.getBooleanExtra("open_healthy_time_activity", false);

        this.setTitle(R.string.activity_title_healthy_time);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_healthy_time_setup);

        this.page1LinearLayout = this.findViewById(R.id.healthy_time_setup_page_1_linear_layout);

        this.page1SetupButton = this.findViewById(R.id.healthy_time_setup_page_1_setup_button);

        this.page2ScrollView = this.findViewById(R.id.healthy_time_setup_page_2_scroll_view);

        this.page2NotificationCheckbox = this.findViewById(R.id.healthy_time_setup_page_2_notification_check_box);

        this.page2TimePicker = this.findViewById(R.id.healthy_time_setup_page_2_time_picker);

        this.saveButton = this.findViewById(R.id.healthy_time_setup_page_2_save_button);

        // The screen always opens on the intro page, even when setup has already been done.
        this.page1LinearLayout.setVisibility(View.VISIBLE);
        this.page2ScrollView.setVisibility(View.GONE);

        this.settings = StoreManager.getManager().getHealthyTimeSettingsCopy();

        // Before the first setup the checkbox and picker keep the defaults from the layout.
        if (this.settings.isHasBeenSetup()) {
            this.page2NotificationCheckbox.setChecked(this.settings.isNotifyEveryday());
            this.page2TimePicker.setHour(this.settings.getHour());
            this.page2TimePicker.setMinute(this.settings.getMinute());
            // The picker's visibility follows the checkbox here as well, so a saved "off" setting
            // starts with the time hidden.
            this.page2TimePicker.setVisibility(this.settings.isNotifyEveryday() ? View.VISIBLE : View.GONE);
        }

        this.page1SetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page1LinearLayout.setVisibility(View.GONE);
                page2ScrollView.setVisibility(View.VISIBLE);
            }
        });

        this.page2NotificationCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page2NotificationCheckbox.isChecked()) {
                    page2TimePicker.setVisibility(View.VISIBLE);
                } else {
                    page2TimePicker.setVisibility(View.GONE);
                }
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthyTimeSetupActivity.this.saveSettings();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void saveSettings() {
        // Hour and minute are saved even when the box is unticked and the picker is hidden, so the
        // last chosen time is kept.
        this.settings.setHour(this.page2TimePicker.getHour());
        this.settings.setMinute(this.page2TimePicker.getMinute());
        this.settings.setNotifyEveryday(this.page2NotificationCheckbox.isChecked());
        this.settings.setHasBeenSetup(true);
        // The timestamp is stored in whole seconds; for example 5,999 ms becomes 5.
        this.settings.setTimestamp(System.currentTimeMillis() / 1000L);

        // The settings are stored and saved before setAlarm runs, because setAlarm is given only
        // the context.
        StoreManager.getManager().setHealthyTimeSettings(this.settings);
        StoreManager.getManager().save(this);

        HealthyTimeAlarm.setAlarm(this);

        // The new activity is started before finish, so it replaces this screen instead of
        // returning to the one below.
        if (this.openHealthyTimeActivity) {
            Intent intent = new Intent(this, HealthyTimeActivity.class);
            this.startActivity(intent);
        }
        this.finish();
    }
}
