/*
 * Shows a three-row health summary (healthy time, water, BMI) built from the SQLite database and
 * settings held by StoreManager, and routes taps on each row to a setup or detail screen.
 * reloadListView empties and refills the one myHealthItems list that the adapter was given, then
 * notifies the adapter. It runs on every resume and after each successful sync. syncMyHealth is
 * started by swipe-to-refresh or by the sync menu item, which is only added when auto-sync is off,
 * and it reports the outcome in a Snackbar. MyHealthAdapter draws each row through a ViewHolder
 * kept in the row view's tag.
 */
package id.co.norvarel.medapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.EmoticonManager;
import id.co.norvarel.medapp.classes.MyHealthSyncManager;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;
import id.co.norvarel.medapp.models.ProfileModel;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyHealthActivity extends AppCompatActivity {

    /**
     * This list instance is handed to the adapter once in onCreate, so reloadListView must clear
     * and refill it rather than assign a new list, or the adapter would keep showing the old
     * contents.
     */
    private ArrayList<MyHealthItem> myHealthItems;
    /**
     * Created once per activity; every sync, whether from the menu or from pull-to-refresh, goes
     * through this instance.
     */
    private MyHealthSyncManager myHealthSyncManager;

    private SwipeRefreshLayout myHealthSwipeRefreshLayout;
    private ListView myHealthListView;
    private MyHealthAdapter myHealthAdapter;
    private ImageView dashboardImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.activity_title_my_health);

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.navbar_background));

        myHealthSyncManager = new MyHealthSyncManager();
        myHealthItems = new ArrayList<MyHealthItem>();

        this.setContentView(R.layout.activity_my_health);

        myHealthSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.my_health_swipe_refresh_layout);
        myHealthListView = (ListView) this.findViewById(R.id.my_health_list_view);
        dashboardImageView = (ImageView) this.findViewById(R.id.my_health_dashboard_image_view);

        // The resource argument is 0 because getView inflates li_my_health itself and never uses
        // ArrayAdapter's default row layout.
        myHealthAdapter = new MyHealthAdapter(this, 0, myHealthItems);
        myHealthListView.setAdapter(myHealthAdapter);
        myHealthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which reloadListView adds items: 0 healthy time, 1
                // water, 2 BMI. Reordering those adds means changing these cases too.
                switch (position) {
                    case 0:
                        // Until healthy time has been set up, the setup screen is opened with an
                        // extra flag instead of the detail screen; after setup the detail screen
                        // opens directly.
                        if (!StoreManager.getManager().getHealthyTimeSettings().isHasBeenSetup()) {
                            Intent setupIntent = new Intent(MyHealthActivity.this, HealthyTimeSetupActivity.class);
                            setupIntent.putExtra("open_healthy_time_activity", true);
                            startActivity(setupIntent);
                        } else {
                            Intent infoIntent = new Intent(MyHealthActivity.this, HealthyTimeActivity.class);
                            startActivity(infoIntent);
                        }

                        break;
                    case 1:
                        // Same pattern as healthy time: the setup screen with its flag before
                        // setup, the detail screen after.
                        if (!StoreManager.getManager().getTheWaterSettings().isHasBeenSetup()) {
                            Intent setupIntent = new Intent(MyHealthActivity.this, TheWaterSetupActivity.class);
                            setupIntent.putExtra("open_the_water_activity", true);
                            startActivity(setupIntent);
                        } else {
                            Intent infoIntent = new Intent(MyHealthActivity.this, TheWaterActivity.class);
                            startActivity(infoIntent);
                        }

                        break;
                    case 2:
                        // BMI has no setup check, so its screen always opens directly.
                        Intent bmiIntent = new Intent(MyHealthActivity.this, BMIActivity.class);
                        startActivity(bmiIntent);
                        break;
                }
            }
        });

        // syncMyHealth checks isRefreshing, so a pull-to-refresh shows only the swipe spinner and
        // not the progress dialog as well.
        myHealthSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                syncMyHealth();
            }
        });

        dashboardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dashboardIntent = new Intent(MyHealthActivity.this, DashboardActivity.class);
                startActivity(dashboardIntent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The sync item is only offered when auto-sync is off. The setting is read when the menu
        // is created, so a later change only shows once the menu is built again.
        if (!StoreManager.getManager().getMyHealthSettings().isAutoSync()) {
            getMenuInflater().inflate(R.menu.my_health, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity instead of navigating to a declared parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.my_health_menu_item_sync) {
            syncMyHealth();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up entries saved in the screens opened from this list
        // once the user comes back.
        reloadListView();
    }

    /**
     * Each item starts with defaults (empty value, null date, fixed icon and colours) and is
     * overwritten only when data exists. An empty table therefore leaves a row with only a title
     * and icon, because the adapter hides the value and date views for "" and null.
     */
    public void reloadListView() {
        SQLiteDatabase db = StoreManager.getManager().getDb();

        // Water settings are read once up front because the goal calculation inside the water loop
        // needs birth date and weight.
        TheWaterSettingsModel theWaterSettings = StoreManager.getManager().getWaterSettingsCopy();
        BMISettingsModel bmiSettings = StoreManager.getManager().getBmiSettingsCopy();

        myHealthItems.clear();

        //Healthy Time
        MyHealthItem healthyTimeItem = new MyHealthItem();
        healthyTimeItem.setTitle(getString(R.string.my_health_healthy_time_text));
        healthyTimeItem.setValue("");
        healthyTimeItem.setDate(null);
        healthyTimeItem.setImageResId(R.drawable.ic_happy_time);
        healthyTimeItem.setTextColorResId(R.color.zurich_dark_blue);
        healthyTimeItem.setBackgroundColorResId(R.color.zurich_lemon);

        // Stored created_date values are parsed as yyyy-MM-dd; Locale.US keeps the parse
        // independent of the device's locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // LIMIT 1 after ordering by date means the loop body runs zero or one time. When several
        // rows share the newest date, which one is returned is not fixed by the query.
        Cursor healthyTimeCursor = db.rawQuery("SELECT * FROM healthytimes ORDER BY DATE(created_date) DESC LIMIT 1", new String[]{});
        while (healthyTimeCursor.moveToNext()) {
            int emoticonIndex = healthyTimeCursor.getInt(healthyTimeCursor.getColumnIndex("emoticon"));
            String createdDateString = healthyTimeCursor.getString(healthyTimeCursor.getColumnIndex("created_date"));

            // The stored integer index selects the emoticon, which supplies both the small row
            // image and the description shown as the value.
            EmoticonManager emoticonManager = new EmoticonManager(this);
            emoticonManager.setIndex(emoticonIndex);

            HealthyTimeEmoticonModel currentEmoticon = emoticonManager.getCurrentEmoticon();

            healthyTimeItem.setImageResId(currentEmoticon.getSmallImageResId());
            healthyTimeItem.setValue(currentEmoticon.getDescription());

            // If the date can't be parsed the stack trace is printed and the date stays null, so
            // the row keeps the emoticon value but shows no last-saved line.
            try {
                Date createdDate = dateFormat.parse(createdDateString);
                healthyTimeItem.setDate(createdDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        healthyTimeCursor.close();

        //The Water
        MyHealthItem theWaterItem = new MyHealthItem();
        theWaterItem.setTitle(getString(R.string.my_health_the_water_text));
        theWaterItem.setValue("");
        theWaterItem.setDate(null);
        theWaterItem.setImageResId(R.drawable.ic_water);
        theWaterItem.setTextColorResId(R.color.zurich_dark_blue);
        theWaterItem.setBackgroundColorResId(R.color.zurich_sky_blue);

        // Only the newest entry's date is used here; it is then passed as the parameter that
        // selects every water entry from that same date.
        Cursor theWaterCursor = db.rawQuery("SELECT * FROM thewaters ORDER BY DATE(created_date) DESC LIMIT 1", new String[]{});
        while (theWaterCursor.moveToNext()) {
            String createdDateString = theWaterCursor.getString(theWaterCursor.getColumnIndex("created_date"));

            // SUM adds every volume whose created_date string matches exactly. An aggregate query
            // without GROUP BY returns one row, so the inner loop runs once. For example, entries
            // of 250 and 500 on the same date give a dailyVolume of 750.
            Cursor todayTheWaterCursor = db.rawQuery("SELECT SUM(volume) FROM thewaters WHERE created_date = ?", new String[]{createdDateString});
            while (todayTheWaterCursor.moveToNext()) {
                int dailyVolume = todayTheWaterCursor.getInt(0);

                // Age is the year difference from birth date to now; the goal comes from age and
                // weight. dailyVolume and goalVolume are passed in that order as the two format
                // arguments of the value string.
                int yearsOld = CommonUtils.getYearsDifference(theWaterSettings.getBirthDate(), new Date());
                int goalVolume = CommonUtils.calculateGoalDrinkVolume(yearsOld, theWaterSettings.getWeight());

                theWaterItem.setValue(getString(R.string.main_my_health_the_water_value_text, dailyVolume, goalVolume));

                // On a parse failure the volume text is kept and the date stays null.
                try {
                    Date createdDate = dateFormat.parse(createdDateString);
                    theWaterItem.setDate(createdDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // The inner cursor is closed inside the outer loop, so each one opened is also closed.
            todayTheWaterCursor.close();
        }
        theWaterCursor.close();

        //BMI
        MyHealthItem bmiItem = new MyHealthItem();
        bmiItem.setTitle(getString(R.string.my_health_bmi_text));
        bmiItem.setValue("");
        bmiItem.setDate(null);
        bmiItem.setImageResId(R.drawable.ic_bmi);
        bmiItem.setTextColorResId(R.color.zurich_dark_blue);
        bmiItem.setBackgroundColorResId(R.color.zurich_sand);

        // BMI comes from settings, not the database. Only after a save does the row get a
        // classification and the last-saved date.
        if (bmiSettings.isHasBeenSaved()) {
            bmiItem.setValue(bmiSettings.getBMIClassification(this));
            bmiItem.setDate(bmiSettings.getLastSaved());
        }

        // This add order defines the positions that the click listener's switch relies on.
        myHealthItems.add(healthyTimeItem);
        myHealthItems.add(theWaterItem);
        myHealthItems.add(bmiItem);

        // Without this call the ListView would keep drawing the rows it had before the list was
        // cleared and refilled.
        myHealthAdapter.notifyDataSetChanged();
    }

    /**
     * The dialog is non-cancelable and indeterminate. It is shown only for menu-triggered syncs,
     * yet both completion paths dismiss it and stop the refresh spinner, so neither indicator is
     * left on screen.
     */
    public void syncMyHealth() {
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setTitle(R.string.progress_loading);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        if (!myHealthSwipeRefreshLayout.isRefreshing()) {
            progressDialog.show();
        }

        ProfileModel loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Without a logged-in profile no sync is attempted; both indicators are cleared and a
        // dialog asks the user to log in.
        if (loggedInUserProfile != null) {
            myHealthSyncManager.sync(this, loggedInUserProfile.getMemberNumber(), new MyHealthSyncManager.MyHealthSyncCompleteListener() {
                @Override
                public void onComplete(Exception error, boolean result) {
                    progressDialog.dismiss();
                    myHealthSwipeRefreshLayout.setRefreshing(false);

                    if (error != null) {
                        Snackbar.make(findViewById(android.R.id.content), error.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                    } else {
                        if (result) {
                            Snackbar.make(findViewById(android.R.id.content), R.string.main_my_health_sync_success_text, Snackbar.LENGTH_LONG).show();

                            reloadListView();
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), R.string.main_my_health_sync_error_text, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            myHealthSwipeRefreshLayout.setRefreshing(false);

            DialogUtils.showErrorDialog(this, R.string.dialog_please_login_text);
        }
    }

    /**
     * Holds one row's data. The colour and image fields hold resource IDs, not colour values, and
     * an empty value or null date means nothing has been recorded.
     */
    public class MyHealthItem {

        private String title;
        private String value;
        private Date date;

        private int backgroundColorResId;
        private int imageResId;
        private int textColorResId;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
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

        public int getTextColorResId() {
            return textColorResId;
        }

        public void setTextColorResId(int textColorResId) {
            this.textColorResId = textColorResId;
        }
    }

    /**
     * Binds MyHealthItem rows to the li_my_health layout, reusing recycled row views when the
     * ListView supplies them.
     */
    public class MyHealthAdapter extends ArrayAdapter<MyHealthItem> {
        public MyHealthAdapter(Context context, int resource, List<MyHealthItem> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHealthItem item = this.getItem(position);

            ViewHolder holder;

            // A new row is inflated only when there is no recycled view; its child views are
            // looked up once and cached in the tag for later reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_my_health, parent, false);

                holder = new ViewHolder();
                holder.containerRelativeLayout = ((RelativeLayout) convertView.findViewById(R.id.my_health_container_relative_layout));
                holder.imageImageView = (ImageView) convertView.findViewById(R.id.li_my_health_image_image_view);
                holder.titleTextView = (TextView) convertView.findViewById(R.id.li_my_health_title_text_view);
                holder.valueTextView = (TextView) convertView.findViewById(R.id.li_my_health_value_text_view);
                holder.dateTextView = (TextView) convertView.findViewById(R.id.li_my_health_date_text_view);
                holder.detailImageView = (ImageView) convertView.findViewById(R.id.li_my_health_detail_button_image_view);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Colour fields are resolved from resource IDs here. The two-argument getColor
            // requires API level 23 or newer.
            holder.containerRelativeLayout.setBackgroundColor(getResources().getColor(item.getBackgroundColorResId(), null));
            holder.imageImageView.setImageResource(item.getImageResId());
            holder.titleTextView.setText(item.getTitle());
            holder.titleTextView.setTextColor(getResources().getColor(item.getTextColorResId(), getTheme()));

            // An empty string hides the value line entirely; it must be hidden and not just left
            // blank, because a recycled row may still hold a previous item's text.
            if (!item.getValue().equals("")) {
                holder.valueTextView.setText(item.getValue());
                holder.valueTextView.setVisibility(View.VISIBLE);
            } else {
                holder.valueTextView.setVisibility(View.GONE);
            }

            holder.valueTextView.setTextColor(getResources().getColor(item.getTextColorResId(), null));

            // Visibility is set in both branches for the same recycling reason; a null date hides
            // the last-saved line.
            if (item.getDate() != null) {
                holder.dateTextView.setText(getString(R.string.my_health_last_saved_text, CommonUtils.formatDisplayDate(item.getDate())));
                holder.dateTextView.setVisibility(View.VISIBLE);
            } else {
                holder.dateTextView.setVisibility(View.GONE);
            }

            holder.dateTextView.setTextColor(getResources().getColor(item.getTextColorResId(), getTheme()));

            // The detail arrow is tinted with the same colour as the row's text.
            holder.detailImageView.setColorFilter(getResources().getColor(item.getTextColorResId(), getTheme()));

            return convertView;
        }

    }

    /**
     * Static and stored in each row view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    private static class ViewHolder {
        RelativeLayout containerRelativeLayout;
        ImageView imageImageView;
        TextView titleTextView;
        TextView valueTextView;
        TextView dateTextView;
        ImageView detailImageView;
    }

}
