/*
 * Lists the settings entries and opens the matching setup screen when one is tapped. onCreate
 * builds the list once from string resources. A change-password entry is appended only when
 * StoreManager holds a logged-in profile. Taps are dispatched by list position, so the order of
 * the adds and the switch cases must stay aligned. Rows are drawn by an ArrayAdapter subclass that
 * reuses row views through a holder kept in the view's tag.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings activity showing all settings.
 */
public class SettingsActivity extends AppCompatActivity {

    private ArrayList<String> settings;
    private ListView settingListView;
    private SettingAdapter settingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Get settings data.
        settings = new ArrayList<>();
        settings.add(getString(R.string.settings_panic_button_text));
        settings.add(getString(R.string.settings_healthy_time_text));
        settings.add(getString(R.string.settings_the_water_text));
        settings.add(getString(R.string.settings_my_health_text));

        // Login state is read only here, so logging in or out later changes the list only when the
        // activity is created again.
        if (StoreManager.getManager().getLoggedInUserProfile() != null) {
            // Only show change password menu if user has logged in.
            settings.add(getString(R.string.settings_change_password_text));
        }

        // Inflate layout.
        setContentView(R.layout.activity_settings);

        // Get view.
        settingListView = (ListView) findViewById(R.id.settings_list_view);

        // Init adapter.
        settingAdapter = new SettingAdapter(this, 0, settings);

        // Set view.
        settingListView.setAdapter(settingAdapter);
        settingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                // Position 4 exists only when the change-password entry was added, so case 4 is
                // reached only by logged-in users. Any other position does nothing.
                switch (position) {
                    case 0:
                        intent = new Intent(SettingsActivity.this, PanicButtonSetupActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(SettingsActivity.this, HealthyTimeSetupActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(SettingsActivity.this, TheWaterSetupActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(SettingsActivity.this, MyHealthSettingsActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the row's text view so findViewById runs once per inflated row instead of on every
     * bind.
     */
    private static class ViewHolder {
        private TextView menuNameTextView;
    }

    /**
     * Adapter to adapt settings to list view.
     */
    public class SettingAdapter extends ArrayAdapter<String> {

        public SettingAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get data.
            String setting = getItem(position);

            ViewHolder holder;
            // ListView passes null when it has no recycled row. attachToRoot is false because
            // ListView adds the row to itself.
            if (convertView == null) {
                // View is null, inflate view and store in holder.
                convertView = getLayoutInflater().inflate(R.layout.li_settings, parent, false);

                holder = new ViewHolder();
                holder.menuNameTextView = (TextView) convertView.findViewById(R.id.settings_name_text_view);

                convertView.setTag(holder);
            } else {
                // A recycled row already carries its holder, set when it was first inflated.
                holder = (ViewHolder) convertView.getTag();
            }

            // Set data to view.
            holder.menuNameTextView.setText(setting);

            return convertView;
        }

    }
}
