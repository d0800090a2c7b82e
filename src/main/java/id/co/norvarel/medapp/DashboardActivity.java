/*
 * Shows a three-tile health menu whose tiles open the healthy-time, water and BMI screens.
 * onCreate builds the tiles in a fixed order, and both the click switch and onResume find tiles by
 * position 0, 1 and 2. When saved BMI settings exist in StoreManager, the BMI tile's label becomes
 * the saved value and its classification, both at creation and on every resume. MyHealthAdapter
 * draws each tile from its resource ids and caches the tile's views in a ViewHolder.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends AppCompatActivity {

    private ArrayList<MyHealthItem> myHealths;

    // myHealth object

    public class MyHealthItem {
        private int imageResId;
        private String menuName;
        private int backgroundColorResId;
        private int textColorResId;

        public MyHealthItem(int imageResId, String menuName, int backgroundColorResId, int textColorResId) {
            this.imageResId = imageResId;
            this.menuName = menuName;
            this.backgroundColorResId = backgroundColorResId;
            this.textColorResId = textColorResId;
        }

        public int getBackgroundColorResId() {
            return backgroundColorResId;
        }

        public void setBackgroundColorResId(int backgroundColorResId) {
            this.backgroundColorResId = backgroundColorResId;
        }

        public int getImageResId() {
            return imageResId;
        }

        public void setImageResId(int imageResId) {
            this.imageResId = imageResId;
        }

        public String getMenuName() {
            return menuName;
        }

        public void setMenuName(String menuName) {
            this.menuName = menuName;
        }

        public int getTextColorResId() {
            return textColorResId;
        }

        public void setTextColorResId(int textColorResId) {
            this.textColorResId = textColorResId;
        }
    }

    // Adapter

    public class MyHealthAdapter extends ArrayAdapter<MyHealthItem> {

        public MyHealthAdapter(Context context, int resource, List<MyHealthItem> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHealthItem myHealth = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_my_health, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.imageImageView = convertView.findViewById(R.id.li_my_health_image_image_view);
                viewHolder.menuNameTextView = convertView.findViewById(R.id.li_my_health_title_text_view);
                viewHolder.containerRelativeLayout = convertView.findViewById(R.id.my_health_container_relative_layout);

                // The holder is stored in the tag so that recycled tiles skip the lookups above.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The icon, label, text color and background are set on every bind, so a recycled view
            // never keeps another tile's look.
            viewHolder.imageImageView.setImageResource(myHealth.getImageResId());
            viewHolder.menuNameTextView.setText(myHealth.getMenuName());
            // The stored ids are color resources, resolved with getColor against the activity
            // theme before they are applied.
            viewHolder.menuNameTextView.setTextColor(getResources().getColor(myHealth.getTextColorResId(), getTheme()));
            viewHolder.containerRelativeLayout.setBackgroundColor(getResources().getColor(myHealth.getBackgroundColorResId(), getTheme()));

            return convertView;
        }
    }

    private MyHealthAdapter myHealthAdapter;
    private ListView myHealthListView;

    private static class ViewHolder {
        RelativeLayout containerRelativeLayout;
        ImageView imageImageView;
        TextView menuNameTextView;
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set activity title
        setTitle(R.string.activity_title_dashboard);

        // Set activity actionBar parameters
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Data
        myHealths = new ArrayList<>();
        myHealths = new ArrayList<>();
        MyHealthItem myHealth1 = new MyHealthItem(R.drawable.ic_happy_time, getString(R.string.my_health_healthy_time_text), R.color.light_yellow, R.color.dark_yellow);
        myHealths.add(myHealth1);
        MyHealthItem myHealth2 = new MyHealthItem(R.drawable.ic_water, getString(R.string.my_health_the_water_text), R.color.light_blue, R.color.dark_blue);
        myHealths.add(myHealth2);
        // The tile is built before it is added so that its label can be swapped first. For
        // example, a value that prints as 22.5 with classification Normal gives the label 22.5 -
        // Normal.
        MyHealthItem myHealth3 = new MyHealthItem(R.drawable.ic_bmi, getString(R.string.my_health_bmi_text), R.color.light_brown, R.color.dark_brown);
        BMISettingsModel bmiSettings = StoreManager.getManager().getBmiSettings();
        if (bmiSettings != null) {
            myHealth3.setMenuName(bmiSettings.getBMIValue() + " - " + bmiSettings.getBMIClassification(this));
        }
        myHealths.add(myHealth3);

        // Set activity content
        setContentView(R.layout.activity_dashboard);

        myHealthListView = findViewById(R.id.dashboard_list_view);
        // Resource 0 is never used, since getView inflates li_my_health itself.
        myHealthAdapter = new MyHealthAdapter(DashboardActivity.this, 0, myHealths);
        myHealthListView.setAdapter(myHealthAdapter);
        myHealthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the insertion order in onCreate, so adding or reordering tiles
                // means changing this switch to match. Any other position does nothing.
                switch (position) {
                    case 0:
                        Intent intent1 = new Intent(DashboardActivity.this, HealthyTimeActivity.class);
                        startActivity(intent1);
                        break;
                    case 1:
                        Intent intent2 = new Intent(DashboardActivity.this, TheWaterActivity.class);
                        startActivity(intent2);
                        break;
                    case 2:
                        Intent intent3 = new Intent(DashboardActivity.this, BMIActivity.class);
                        startActivity(intent3);
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A BMI saved in the BMI screen opened from here is shown on return, as onCreate shows it.
        BMISettingsModel bmiSettings = StoreManager.getManager().getBmiSettings();
        if (bmiSettings != null) {
            // Index 2 is the BMI tile by insertion order. onResume also runs right after onCreate,
            // so on first display the label is set a second time. Without saved settings the label
            // keeps its last value.
            myHealths.get(2).setMenuName(bmiSettings.getBMIValue() + " - " + bmiSettings.getBMIClassification(this));
            myHealthAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The up arrow closes the screen. The switch has no break, so the superclass result is
     * returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return (super.onOptionsItemSelected(item));
    }
}
