/*
 * Tests the water tracker: setup that sets the daily goal, the today, weekly and monthly pages,
 * adding drinks and sharing. Most tests seed state straight into the store, with setUpWater saving
 * finished settings and drink inserting rows into the thewaters table, then build the activity so
 * it reads them. The chart helpers turn entries into label=value strings so whole series compare
 * as lists. Stacked bars hold the volume drunk and what remains of the goal, while the left figure
 * is drunk minus goal, so it is negative while under the goal.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.tabs.TabLayout;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Water: setup, today/week/month pages, adding a drink and sharing today's intake. */
public class TheWaterTest extends ScreenTestSupport {

    /** Per test, not per class: a class loaded before midnight would otherwise run on yesterday's date. */
    private final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    /** Born 15 Jan 1990 (age 25-55) and 70 kg: a goal of 70 * 35 = 2450 ml. */
    private void setUpWater() {
        // Finished settings make TheWaterActivity open its pages instead of sending the user to
        // setup.
        TheWaterSettingsModel settings = new TheWaterSettingsModel();
        settings.setGender("female");
        settings.setBirthDate(new GregorianCalendar(1990, 0, 15).getTime());
        settings.setWeight(70);
        settings.setHasBeenSetup(true);
        StoreManager.getManager().setTheWaterSettings(settings);
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
    }

    /**
     * Skips the add-drink screen; the date must use the same yyyy-MM-dd form as TODAY to count for
     * today, and the timestamp is left 0.
     */
    private void drink(String type, int volume, String date) {
        StoreManager.getManager().getDb().execSQL("INSERT INTO thewaters (drink_type, volume, created_date, timestamp) VALUES (?,?,?,?)",
                new Object[]{type, volume, date, 0});
    }

    /**
     * Answers the latest date picker with a zero-based month, as in Calendar; idling lets the page
     * react to the choice.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One string per bar: its x label, found by the entry's x index, then its stacked values, e.g.
     * "Mon=[1000.0, 1450.0]".
     */
    private static List<String> bars(BarChart chart) {
        List<String> bars = new ArrayList<>();
        for (BarEntry e : chart.getData().getDataSet().getEntries()) {
            bars.add(chart.getData().getXVals().get(e.getXIndex()) + "=" + Arrays.toString(e.getVals()));
        }
        return bars;
    }

    /**
     * One string per slice: x label and value truncated to int, e.g. "Tea=3000".
     */
    private static List<String> slices(PieChart chart) {
        List<String> slices = new ArrayList<>();
        for (Entry e : chart.getData().getDataSet().getEntries()) {
            slices.add(chart.getData().getXVals().get(e.getXIndex()) + "=" + (int) e.getVal());
        }
        return slices;
    }

    private TheWaterActivity openWater() {
        return Robolectric.buildActivity(TheWaterActivity.class).setup().get();
    }

    @Test
    public void setupSavesGenderBirthDateAndWeightThatSetTheGoal() {
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        // The extra makes setup open the tracker itself once saved, checked below through the next
        // started intent.
        TheWaterSetupActivity setup = Robolectric.buildActivity(TheWaterSetupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TheWaterSetupActivity.class).putExtra("open_the_water_activity", true)).setup().get();
        setup.findViewById(R.id.activity_the_water_setup_page_1_setup_button).performClick();
        // Saving with no gender chosen is refused with the empty-gender message in a dialog.
        setup.findViewById(R.id.activity_the_water_setup_page_2_save_button).performClick();
        assertEquals(setup.getString(R.string.the_water_setup_error_empty_gender), dialogMessage());

        setup.findViewById(R.id.activity_the_water_setup_male_image_view).performClick();
        setup.findViewById(R.id.activity_the_water_setup_page_2_birth_date_text_view).performClick();
        pickDate(1990, 0, 15);
        setup.findViewById(R.id.activity_the_water_setup_page_2_weight_button).performClick();
        MaterialDialog weight = (MaterialDialog) ShadowDialog.getLatestDialog();
        weight.getInputEditText().setText("70");
        weight.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("70", text(setup, R.id.activity_the_water_setup_page_2_weight_button));
        setup.findViewById(R.id.activity_the_water_setup_page_2_save_button).performClick();

        assertTrue(setup.isFinishing());
        // Reloading from storage proves the values were saved, not just held in memory.
        StoreManager.getManager().load(RuntimeEnvironment.getApplication());
        TheWaterSettingsModel saved = StoreManager.getManager().getTheWaterSettings();
        assertEquals("male", saved.getGender());
        assertEquals(new GregorianCalendar(1990, 0, 15).getTime(), saved.getBirthDate());
        assertEquals(70, saved.getWeight());
        assertTrue(saved.isHasBeenSetup());
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(TheWaterActivity.class.getName(), next.getComponent().getClassName());
        TheWaterActivity water = Robolectric.buildActivity(TheWaterActivity.class, next).setup().get();
        // With the same weight the male profile also gets 70 * 35 = 2450 ml.
        assertEquals("Today's goal: 2450 ml", text(water, R.id.fragment_the_water_today_title_text_view));
    }

    @Test
    public void openingBeforeSetupLeadsToSetup() {
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        // Only create() runs: with no finished setup stored, the activity finishes during creation
        // and starts setup.
        TheWaterActivity water = Robolectric.buildActivity(TheWaterActivity.class).create().get();
        assertTrue(water.isFinishing());
        assertEquals(TheWaterSetupActivity.class.getName(), shadowOf(water).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void todayWeekAndMonthShowTheDrinksAgainstTheGoal() {
        setUpWater();
        // Today's two drinks give 500 + 250 = 750; the other rows carry older dates and do not
        // count for today.
        drink("water", 500, TODAY);
        drink("coffee", 250, TODAY);
        drink("water", 1000, "2024-03-04");
        drink("tea", 3000, "2024-03-05");
        drink("juice", 500, "2024-03-20");
        TheWaterActivity water = openWater();

        assertEquals("Today's goal: 2450 ml", text(water, R.id.fragment_the_water_today_title_text_view));
        assertEquals("750", text(water, R.id.fragment_the_water_today_current_drink_volume_text_view));
        // 750 - 2450 = -1700.
        assertEquals("-1700", text(water, R.id.fragment_the_water_today_left_drink_volume_text_view));
        // Today's two drinks, of two types, give two children in the person bar.
        assertEquals(2, ((LinearLayout) water.findViewById(R.id.fragment_the_water_today_person_bar_linear_layout)).getChildCount());

        water.findViewById(R.id.fragment_the_water_weekly_choose_month_text_view).performClick();
        pickDate(2024, 2, 10);
        assertEquals("March 2024", text(water, R.id.fragment_the_water_weekly_choose_month_text_view));
        LinearLayout weeks = water.findViewById(R.id.fragment_the_water_weekly_week_buttons_linear_layout);
        // The picked month spreads over six week buttons; the second covers the week holding the
        // rows for the 4th and 5th.
        assertEquals(6, weeks.getChildCount());
        weeks.getChildAt(1).findViewById(R.id.layout_the_water_week_button).performClick();
        // Per day, drunk and goal minus drunk: Monday's 1000 leaves 1450, Tuesday's 3000 is capped
        // at 2450 with 0 left, and empty days show 0 and the full 2450.
        assertEquals(Arrays.asList("Sun=[0.0, 2450.0]", "Mon=[1000.0, 1450.0]", "Tue=[2450.0, 0.0]", "Wed=[0.0, 2450.0]",
                "Thu=[0.0, 2450.0]", "Fri=[0.0, 2450.0]", "Sat=[0.0, 2450.0]"), bars(water.findViewById(R.id.fragment_the_water_weekly_drink_volume_bar_chart)));
        // Slices sum each type uncapped, so tea shows its whole 3000; juice from the 20th falls
        // outside this week.
        assertEquals(Arrays.asList("Tea=3000", "Water=1000"), slices(water.findViewById(R.id.fragment_the_water_weekly_drink_type_pie_chart)));

        water.findViewById(R.id.fragment_the_water_monthly_choose_month_text_view).performClick();
        pickDate(2024, 2, 1);
        List<String> month = bars(water.findViewById(R.id.fragment_the_water_monthly_drink_volume_bar_chart));
        assertEquals(31, month.size());
        // Bars index from 0, so days 4 and 5 sit at 3 and 4 and day 20 at 19, where 2450 - 500 =
        // 1950.
        assertEquals(Arrays.asList("4=[1000.0, 1450.0]", "5=[2450.0, 0.0]"), month.subList(3, 5));
        assertEquals("20=[500.0, 1950.0]", month.get(19));
        assertEquals(Arrays.asList("Juice=500", "Tea=3000", "Water=1000"), slices(water.findViewById(R.id.fragment_the_water_monthly_drink_type_pie_chart)));
    }

    /** After a rotation, choosing a tab refreshes the page shown with a drink stored meanwhile. */
    @Test
    public void tabsRefreshTheirPagesAfterRotation() {
        setUpWater();
        ActivityController<TheWaterActivity> controller = Robolectric.buildActivity(TheWaterActivity.class).setup();
        // Recreated before the drink is stored, so the restored pages must reread the table when a
        // tab is chosen.
        controller.recreate();
        drink("water", 500, TODAY);
        TabLayout tabs = controller.get().findViewById(R.id.activity_the_water_tab_layout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        assertEquals("500", text(controller.get(), R.id.fragment_the_water_today_current_drink_volume_text_view));
    }

    private void addDrink(TheWaterActivity water, int typeId, int containerId, int plus) {
        water.findViewById(R.id.fragment_the_water_today_add_drink_button).performClick();
        // The add screen is started for a result; the test builds it from the captured intent and
        // hands its result code back, and the tracker updates from that result.
        ShadowActivity.IntentForResult request = shadowOf(water).getNextStartedActivityForResult();
        TheWaterAddDrinkActivity add = Robolectric.buildActivity(TheWaterAddDrinkActivity.class, request.intent).setup().get();
        add.findViewById(typeId).performClick();
        add.findViewById(containerId).performClick();
        // Each tap raises the chosen container's volume; two taps take container 5 to 252 ml.
        for (int i = 0; i < plus; i++) {
            add.findViewById(R.id.activity_the_water_add_drink_increase_volume_image_view).performClick();
        }
        add.findViewById(R.id.activity_the_water_add_drink_save_button).performClick();
        assertTrue(add.isFinishing());
        shadowOf(water).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
    }

    @Test
    public void addDrinkStoresTypeAndVolumeForToday() {
        setUpWater();
        TheWaterActivity water = openWater();
        addDrink(water, R.id.activity_the_water_add_drink_coffee_text_view, R.id.activity_the_water_add_drink_drink_5_frame_layout, 2);
        assertEquals("252", text(water, R.id.fragment_the_water_today_current_drink_volume_text_view));
        addDrink(water, R.id.activity_the_water_add_drink_coffee_text_view, R.id.activity_the_water_add_drink_drink_1_frame_layout, 0);
        addDrink(water, R.id.activity_the_water_add_drink_water_text_view, R.id.activity_the_water_add_drink_drink_12_frame_layout, 0);

        // Container 1 added 130 and container 12 added 600: 252 + 130 + 600 = 982, and 982 - 2450
        // = -1468.
        assertEquals("982", text(water, R.id.fragment_the_water_today_current_drink_volume_text_view));
        assertEquals("-1468", text(water, R.id.fragment_the_water_today_left_drink_volume_text_view));
        android.database.Cursor rows = StoreManager.getManager().getDb().rawQuery(
                "SELECT drink_type, volume FROM thewaters WHERE created_date = ? ORDER BY id", new String[]{TODAY});
        List<String> stored = new ArrayList<>();
        while (rows.moveToNext()) {
            stored.add(rows.getString(0) + "=" + rows.getInt(1));
        }
        rows.close();
        // Both coffees share one row of 252 + 130 = 382, so drinks of one type on one day are
        // summed into a single row.
        assertEquals(Arrays.asList("coffee=382", "water=600"), stored);
        // The volume changed with the plus button is kept in settings as container 5's new size.
        assertEquals(252, StoreManager.getManager().getTheWaterSettings().getDrink5Volume());
    }

    @Test
    public void shareSendsTodaysSummaryAsAnImage() {
        setUpWater();
        // 500 + 300 = 800 ml, the figure the share text reports.
        drink("water", 500, TODAY);
        drink("tea", 300, TODAY);
        TheWaterActivity water = openWater();
        water.findViewById(R.id.fragment_the_water_today_share_image_view).performClick();
        TheWaterShareActivity share = Robolectric.buildActivity(TheWaterShareActivity.class, shadowOf(water).getNextStartedActivity()).setup().get();
        // Idling lets the share screen finish its posted work, write the snapshot and start the
        // chooser.
        shadowOf(Looper.getMainLooper()).idle();

        LinearLayout legend = share.findViewById(R.id.activity_the_water_share_legend_linear_layout);
        assertEquals(2, legend.getChildCount());
        assertEquals("Tea", ((TextView) legend.getChildAt(0).findViewById(R.id.layout_the_water_share_legend_title_text_view)).getText().toString());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started activity is a chooser wrapping the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals("I drank 800 ml today.", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's FileProvider authority, backed by
        // snapshot.jpeg in the files directory.
        assertEquals("id.co.norvarel.medapp.fileprovider", image.getAuthority());
        assertTrue(new File(share.getFilesDir(), "snapshot.jpeg").length() > 0);
        // The share screen closes itself after handing off.
        assertTrue(share.isFinishing());
    }
}
