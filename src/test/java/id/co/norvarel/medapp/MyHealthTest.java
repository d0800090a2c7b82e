/*
 * Tests the My Health overview, its sync with the API stub, its settings and the dashboard, with
 * state shared through the StoreManager singleton. Each test loads the store in @Before, writes
 * settings models or database rows into it, and then builds a new activity to see them. saveBmi
 * stores and saves a BMI model, row inflates one adapter row to read a text view, and get fetches
 * what the stub holds to check what a sync uploaded. Clicks read the started activity from the
 * shadow's intent queue.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** My Health overview, its sync, its settings and the dashboard. */
public class MyHealthTest extends ScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Matches the created_date format the rows below use, so the inserted and uploaded entries are
     * dated today.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    private StoreManager store;

    @Before
    public void loadStore() {
        store = StoreManager.getManager();
        store.load(app);
    }

    @Test
    public void overviewShowsEachFeatureAndOpensItOrItsSetup() {
        MyHealthActivity activity = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_health_list_view);
        // Before any BMI is saved, the BMI row hides its value.
        assertEquals(View.GONE, row(list, 2, R.id.li_my_health_value_text_view).getVisibility());
        // The click listener needs only the position, so no row view is passed.
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthyTimeSetupActivity.class.getName(), started.getComponent().getClassName());
        // Features not yet set up open their setup screen, with an extra that asks it to open the
        // feature afterwards.
        assertTrue(started.getBooleanExtra("open_healthy_time_activity", false));
        list.performItemClick(null, 1, 0);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TheWaterSetupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("open_the_water_activity", false));
        activity.findViewById(R.id.my_health_dashboard_image_view).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        store.getHealthyTimeSettings().setHasBeenSetup(true);
        TheWaterSettingsModel water = store.getTheWaterSettings();
        water.setHasBeenSetup(true);
        water.setBirthDate(new GregorianCalendar(1990, 0, 15).getTime());
        water.setWeight(60);
        // 70 kg at 1.60 m gives 70 / 2.56 = 27.3, shown below as the obesity text.
        saveBmi("female", 160, 70);
        store.getDb().execSQL("INSERT INTO healthytimes (emoticon, created_date, timestamp) VALUES (?,?,?)", new Object[]{1, today, 1});
        store.getDb().execSQL("INSERT INTO thewaters (drink_type, volume, created_date, timestamp) VALUES (?,?,?,?)", new Object[]{"water", 500, today, 1});
        // A new activity is built so the overview reads the settings and rows just stored.
        activity = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
        list = activity.findViewById(R.id.my_health_list_view);
        assertEquals(app.getString(R.string.healthy_time_im_getting_sick_text), row(list, 0, R.id.li_my_health_value_text_view).getText().toString());
        // The goal is worked out with the same CommonUtils calls from age and the 60 kg weight, so
        // the check does not fix a number.
        int goal = CommonUtils.calculateGoalDrinkVolume(CommonUtils.getYearsDifference(water.getBirthDate(), new Date()), 60);
        assertEquals("500 / " + goal + " ml", row(list, 1, R.id.li_my_health_value_text_view).getText().toString());
        assertEquals(app.getString(R.string.bmi_obesity_text), row(list, 2, R.id.li_my_health_value_text_view).getText().toString());
        assertEquals(app.getString(R.string.my_health_last_saved_text, CommonUtils.formatDisplayDate(new Date())),
                row(list, 2, R.id.li_my_health_date_text_view).getText().toString());
        // Once set up, each row opens its feature directly.
        Class<?>[] opened = {HealthyTimeActivity.class, TheWaterActivity.class, BMIActivity.class};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, 0);
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void syncsWithTheServerWhenLoggedIn() throws Exception {
        store.getMyHealthSettings().setAutoSync(false);
        MyHealthActivity activity = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.my_health_menu_item_sync);
        // Logged out, the sync menu item only shows the login prompt.
        assertEquals(app.getString(R.string.dialog_please_login_text), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        logIn();
        // 70 kg at 1.75 m gives 70 / 3.0625 = 22.9, the normal band.
        saveBmi("male", 175, 70);
        // The stub already holds a healthy-time entry for today with emoticon 2, which the sync
        // should bring down.
        post("/myhealth/put", null, "member_no", "M0001",
                "data", "{\"healthytimes\":[{\"emoticon\":2,\"created_date\":\"" + today + "\",\"timestamp\":100}]}");
        shadowOf(activity).clickMenuItem(R.id.my_health_menu_item_sync);
        ListView list = activity.findViewById(R.id.my_health_list_view);
        waitUntil(() -> row(list, 0, R.id.li_my_health_value_text_view).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.main_my_health_sync_success_text),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The entry taken from the stub is the one shown, so the sync pulled data down.
        assertEquals(app.getString(R.string.healthy_time_im_sick_text), row(list, 0, R.id.li_my_health_value_text_view).getText().toString());
        assertEquals(app.getString(R.string.bmi_normal_text), row(list, 2, R.id.li_my_health_value_text_view).getText().toString());

        JsonObject held = JsonParser.parseString(get("/myhealth/get?member_no=M0001")).getAsJsonObject();
        // The stub now holds the local BMI height, so the sync also pushed data up, while keeping
        // its own healthy-time entry.
        assertEquals(175, held.getAsJsonObject("bmiSettings").get("height").getAsInt());
        assertEquals(2, held.getAsJsonArray("healthytimes").get(0).getAsJsonObject().get("emoticon").getAsInt());
        assertTrue(store.getMyHealthLastSyncTimestamp() > 0);
    }

    @Test
    public void settingsAreSaved() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) settings.findViewById(R.id.settings_list_view)).performItemClick(null, 3, 0);
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(MyHealthSettingsActivity.class.getName(), opened.getComponent().getClassName());
        MyHealthSettingsActivity activity = Robolectric.buildActivity(MyHealthSettingsActivity.class, opened).setup().get();
        CheckBox autoSync = activity.findViewById(R.id.activity_my_health_settings_auto_sync_check_box);
        CheckBox showDashboard = activity.findViewById(R.id.activity_my_health_settings_show_dashboard_check_box);
        // Both options start checked, and the click below turns auto sync off.
        assertTrue(autoSync.isChecked() && showDashboard.isChecked());
        autoSync.performClick();
        activity.findViewById(R.id.activity_my_health_settings_save_button).performClick();
        assertEquals(app.getString(R.string.my_health_settings_save_success_text), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Clearing the private static `manager` by reflection means the values checked next come
        // from a fresh load of what was saved, not from the instance the settings screen changed.
        Field manager = StoreManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        StoreManager.getManager().load(app);
        assertFalse(StoreManager.getManager().getMyHealthSettings().isAutoSync());
        assertTrue(StoreManager.getManager().getMyHealthSettings().isShowDashboardInHome());
        MyHealthActivity myHealth = Robolectric.buildActivity(MyHealthActivity.class).setup().get();
        // The sync menu item is still offered with auto sync off.
        assertTrue(shadowOf(myHealth).getOptionsMenu().findItem(R.id.my_health_menu_item_sync) != null);
    }

    @Test
    public void dashboardListsTheFeaturesAndOpensEach() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.dashboard_list_view);
        // With no BMI saved, row 2's title is the plain BMI label.
        assertEquals(app.getString(R.string.my_health_bmi_text), row(list, 2, R.id.li_my_health_title_text_view).getText().toString());
        Class<?>[] opened = {HealthyTimeActivity.class, TheWaterActivity.class, BMIActivity.class};
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, 0);
            assertEquals(opened[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        saveBmi("male", 175, 70);
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        String bmi = row(activity.findViewById(R.id.dashboard_list_view), 2, R.id.li_my_health_title_text_view).getText().toString();
        // 70 / 1.75² is 22.857; a value rounded to one decimal would read 22.9 and fail the
        // startsWith check.
        assertTrue(bmi, bmi.startsWith("22.8") && bmi.endsWith(" - " + app.getString(R.string.bmi_normal_text)));
    }

    @Test
    public void dashboardShowsABmiSavedWhileItWasOpen() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        saveBmi("male", 175, 70);
        // The same dashboard is paused and resumed, not rebuilt, so the BMI saved after setup must
        // be read again on resume.
        controller.pause().resume();
        String bmi = row(controller.get().findViewById(R.id.dashboard_list_view), 2, R.id.li_my_health_title_text_view).getText().toString();
        assertTrue(bmi, bmi.startsWith("22.8") && bmi.endsWith(" - " + app.getString(R.string.bmi_normal_text)));
    }

    private void saveBmi(String gender, int height, int weight) {
        BMISettingsModel bmi = new BMISettingsModel();
        bmi.setGender(gender);
        bmi.setHeight(height);
        bmi.setWeight(weight);
        bmi.setHasBeenSaved(true);
        // The timestamp is in seconds.
        bmi.setTimestamp(System.currentTimeMillis() / 1000);
        store.setBmiSettings(bmi);
        // Saving persists the store for the application, as settingsAreSaved checks with a fresh
        // load.
        store.save(app);
    }

    private static TextView row(ListView list, int position, int viewId) {
        // Each call inflates a new row view for the position, with no view passed in for reuse.
        return list.getAdapter().getView(position, null, list).findViewById(viewId);
    }

    private String get(String path) throws Exception {
        // try-with-resources closes the response once its body has been read as a string.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + path).build()).execute()) {
            return response.body().string();
        }
    }
}
