/*
 * Draws today's drinks as a stacked bar with a legend, captures that view as an image and offers
 * it to a share chooser. onCreate sums today's volume from the thewaters table, then adds one
 * coloured bar and one legend entry for each row. Each bar is sized against the larger of that
 * total and a goal worked out from age and weight. Once layout has run, takeScreenshotAndShare
 * saves the snapshot, shares it through a FileProvider URI with the total in the text, and
 * finishes the activity.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TheWaterShareActivity extends AppCompatActivity {

    private TheWaterSettingsModel settings;
    private SQLiteDatabase db;

    private LinearLayout snapshotLinearLayout;
    private LinearLayout personBarLinearLayout;
    private LinearLayout legendLinearLayout;

    /**
     * Kept as a field because takeScreenshotAndShare, which runs after layout, puts it into the
     * share text.
     */
    private int totalDrinkVolume;

    /**
     * FileProvider.getUriForFile finds the provider by this authority string.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = StoreManager.getManager().getWaterSettingsCopy();
        db = StoreManager.getManager().getDb();

        setContentView(R.layout.activity_the_water_share);

        snapshotLinearLayout = (LinearLayout)findViewById(R.id.activity_the_water_share_snapshot_linear_layout);
        personBarLinearLayout = (LinearLayout)findViewById(R.id.activity_the_water_share_person_bar_linear_layout);
        legendLinearLayout = (LinearLayout)findViewById(R.id.activity_the_water_share_legend_linear_layout);

        // Age in whole years and the stored weight feed the daily goal that caps the bar scale.
        int yearsDifference = CommonUtils.getYearsDifference(settings.getBirthDate(), new Date());
        int goalDrinkVolume = CommonUtils.calculateGoalDrinkVolume(yearsDifference, settings.getWeight());

        // A full bar is 167 dp, converted to pixels by screen density; at density 2.0 that is 334
        // px.
        int barHeight = (int)(167 * getResources().getDisplayMetrics().density);
        // The queries match created_date by exact text, so the date is formatted the same way
        // every time; Locale.US keeps the digits ASCII.
        String todayDateStr = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        // Calculate and get the total drink volume for today
        Cursor waterTotalCursor = db.rawQuery("SELECT SUM(volume) FROM thewaters WHERE created_date = ?", new String[] { todayDateStr });
        totalDrinkVolume = 0;
        // An aggregate query returns a single row, so one moveToNext is enough.
        if (waterTotalCursor.moveToNext()) {
            totalDrinkVolume = waterTotalCursor.getInt(0);
        }
        waterTotalCursor.close();

        int averagedBarHeight;
        float percentageOfTotalVolume;

        // Get today's the water data
        Cursor cursor = db.rawQuery("SELECT * FROM thewaters WHERE created_date = ? ORDER BY id DESC", new String[] { todayDateStr });

        personBarLinearLayout.removeAllViews();
        legendLinearLayout.removeAllViews();

        // Go through the cursor and update the linear layouts
        while (cursor.moveToNext()) {
            int volume = cursor.getInt(cursor.getColumnIndex("volume"));
            // Scaling uses the larger of total and goal. Bars fill the full height only once the
            // goal is reached or passed; below it, they leave empty space.
            int maxVolume = totalDrinkVolume > goalDrinkVolume ? totalDrinkVolume : goalDrinkVolume;
            // Each bar works out to barHeight × volume / maxVolume. For example, with barHeight
            // 334, goal 2000 and total 1500, a 500 entry gives a ratio of 4.0, and 334 / 4 = 83.5
            // rounds to 84 px. A volume of 0 makes the ratio infinite and the bar 0 px.
            percentageOfTotalVolume = maxVolume / (float)volume;
            averagedBarHeight = Math.round(barHeight / percentageOfTotalVolume);

            View barView = new View(this);
            barView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, averagedBarHeight));

            View legendItemView = getLayoutInflater().inflate(R.layout.layout_the_water_share_legend_item, null);
            View colorView = legendItemView.findViewById(R.id.layout_the_water_share_legend_color_view);
            TextView titleTextView = (TextView)legendItemView.findViewById(R.id.layout_the_water_share_legend_title_text_view);

            String drinkType = cursor.getString(cursor.getColumnIndex("drink_type"));

            // A drink type outside these eight gets none of these colours or titles, though its
            // bar and legend entry are still added.
            if (drinkType.equals("water")) {
                // Set water UI values
                barView.setBackgroundColor(Color.parseColor("#00a3db"));
                colorView.setBackgroundColor(Color.parseColor("#00a3db"));
                titleTextView.setText(R.string.the_water_add_drink_water_text);
            } else if (drinkType.equals("coffee")) {
                // Set coffee UI values
                barView.setBackgroundColor(Color.parseColor("#7b5539"));
                colorView.setBackgroundColor(Color.parseColor("#7b5539"));
                titleTextView.setText(R.string.the_water_add_drink_coffee_text);
            } else if (drinkType.equals("tea")) {
                // Set tea UI values
                barView.setBackgroundColor(Color.parseColor("#82bf40"));
                colorView.setBackgroundColor(Color.parseColor("#82bf40"));
                titleTextView.setText(R.string.the_water_add_drink_tea_text);
            } else if (drinkType.equals("juice")) {
                // Set juice UI values
                barView.setBackgroundColor(Color.parseColor("#ea8b2b"));
                colorView.setBackgroundColor(Color.parseColor("#ea8b2b"));
                titleTextView.setText(R.string.the_water_add_drink_juice_text);
            } else if (drinkType.equals("milk")) {
                // Set milk UI values
                barView.setBackgroundColor(Color.parseColor("#121212"));
                colorView.setBackgroundColor(Color.parseColor("#121212"));
                titleTextView.setText(R.string.the_water_add_drink_milk_text);
            } else if (drinkType.equals("soda")) {
                // Set soda UI values
                barView.setBackgroundColor(Color.parseColor("#222a78"));
                colorView.setBackgroundColor(Color.parseColor("#222a78"));
                titleTextView.setText(R.string.the_water_add_drink_soda_text);
            } else if (drinkType.equals("ion")) {
                // Set ion UI values
                barView.setBackgroundColor(Color.parseColor("#b2b5b4"));
                colorView.setBackgroundColor(Color.parseColor("#b2b5b4"));
                titleTextView.setText(R.string.the_water_add_drink_ion_text);
            } else if (drinkType.equals("other")) {
                // Set other UI values
                barView.setBackgroundColor(Color.parseColor("#888a8a"));
                colorView.setBackgroundColor(Color.parseColor("#888a8a"));
                titleTextView.setText(R.string.the_water_add_drink_other_text);
            }

            // The legend entry and the bar are added in the same order, so the entries line up
            // with the bar segments.
            legendLinearLayout.addView(legendItemView);
            personBarLinearLayout.addView(barView);
        }
        cursor.close();

        // The screenshot must wait until the snapshot view has been measured and laid out;
        // removing the listener first makes it fire once.
        snapshotLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                snapshotLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                takeScreenshotAndShare();
            }
        });
    }

    // Define the action bar items onclick methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Renders the snapshot view to a file through CommonUtils, wraps that path in a content URI
     * from the provider, and sends it along with the subject and the total volume text. The
     * activity finishes right after starting the chooser, so it is never left on screen.
     */
    public void takeScreenshotAndShare() {
        String screenshotFilePath = CommonUtils.getScreenshotFilePathFromView(snapshotLinearLayout, getApplicationContext());

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.the_water_share_subject_text));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.the_water_share_text, totalDrinkVolume));
        Uri imageUri = FileProvider.getUriForFile(
                TheWaterShareActivity.this,
                IMAGE_FILE_PROVIDER,
                new File(screenshotFilePath));
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));

        finish();
    }
}
