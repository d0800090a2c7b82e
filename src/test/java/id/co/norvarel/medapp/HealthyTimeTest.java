/*
 * Drives the Healthy Time screens under Robolectric and checks what they show and store against
 * rows in the healthytimes table. Before each test the shared StoreManager is loaded. Each test
 * then either clicks through the screens or seeds moods with the mood helper, which stores a
 * yyyy-MM-dd date and a seconds timestamp per row. The assertions show that emoticon 1 reads as
 * the getting-sick text, 2 as the sick text and 3 as the recovery text, and that the week and
 * month views pick the mood that occurs most often. Alarms, notifications, started intents,
 * dialogs and toasts are read back through Robolectric shadows.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeSettingsModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Healthy Time: reminder setup, today's mood, the week's and month's moods, history, trends and sharing. */
public class HealthyTimeTest extends ScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The US locale keeps the digits ASCII, so seeded created_date values and expected dates match
     * the stored format whatever the default locale is, even while a test changes it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private StoreManager store;

    @Before
    public void loadStore() {
        // StoreManager is a singleton, so loading it before every test gives the helpers here the
        // same database handle the screens use.
        store = StoreManager.getManager();
        store.load(app);
    }

    @Test
    public void setupSavesTheReminderAndSchedulesIt() {
        // The extra makes the first save open the main Healthy Time screen. The second pass,
        // opened without it, shows that the choices persist and that turning the reminder off
        // cancels the alarm.
        Intent intent = new Intent(app, HealthyTimeSetupActivity.class).putExtra("open_healthy_time_activity", true);
        HealthyTimeSetupActivity setup = Robolectric.buildActivity(HealthyTimeSetupActivity.class, intent).setup().get();
        // Page 1's button reveals page 2, where the time picker shows only once the checkbox is
        // ticked.
        setup.findViewById(R.id.healthy_time_setup_page_1_setup_button).performClick();
        assertEquals(View.VISIBLE, setup.findViewById(R.id.healthy_time_setup_page_2_scroll_view).getVisibility());
        setup.findViewById(R.id.healthy_time_setup_page_2_notification_check_box).performClick();
        TimePicker picker = setup.findViewById(R.id.healthy_time_setup_page_2_time_picker);
        assertEquals(View.VISIBLE, picker.getVisibility());
        picker.setHour(21);
        picker.setMinute(30);
        setup.findViewById(R.id.healthy_time_setup_page_2_save_button).performClick();
        assertEquals(HealthyTimeActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        // The alarm must repeat daily at 21:30 local time and lie in the future, so a 21:30 that
        // has already passed today has to move to tomorrow.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(at.getTimeInMillis() > System.currentTimeMillis());
        // Firing delivers the alarm's pending intent. Idling the main looper lets the resulting
        // notification be posted before its title is read.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification reminder = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.healthy_time_notification_title), reminder.extras.getString(Notification.EXTRA_TITLE));

        // Built without the extra, so the save below must not start another screen.
        setup = Robolectric.buildActivity(HealthyTimeSetupActivity.class).setup().get();
        CheckBox notify = setup.findViewById(R.id.healthy_time_setup_page_2_notification_check_box);
        assertTrue(notify.isChecked());
        assertEquals(21, ((TimePicker) setup.findViewById(R.id.healthy_time_setup_page_2_time_picker)).getHour());
        notify.performClick();
        setup.findViewById(R.id.healthy_time_setup_page_2_save_button).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(setup).getNextStartedActivity());
        // Reloading from storage proves the settings were written out, not just kept in memory.
        // The setup flag stays on, notify-everyday is now off and the minute is still 30.
        StoreManager.getManager().load(app);
        HealthyTimeSettingsModel saved = StoreManager.getManager().getHealthyTimeSettings();
        assertTrue(saved.isHasBeenSetup() && !saved.isNotifyEveryday());
        assertEquals(30, saved.getMinute());
    }

    /**
     * From a fresh screen, two up presses land on the sick text and a down press then moves to
     * emoticon 1. Saving twice on one day must leave a single row holding the later choice, and a
     * newly built screen shows that saved mood again.
     */
    @Test
    public void todayRecordsOneMoodPerDay() {
        HealthyTimeActivity activity = Robolectric.buildActivity(HealthyTimeActivity.class).setup().get();
        activity.findViewById(R.id.fragment_today_up_button_image_view).performClick();
        activity.findViewById(R.id.fragment_today_up_button_image_view).performClick();
        assertEquals(app.getString(R.string.healthy_time_im_sick_text), text(activity, R.id.fragment_today_emoticon_description_text_view));
        activity.findViewById(R.id.fragment_today_save_button_image_view).performClick();
        assertEquals(app.getString(R.string.healthy_time_save_success), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fragment_today_down_button_image_view).performClick();
        activity.findViewById(R.id.fragment_today_save_button_image_view).performClick();
        // The raw query counts what is actually stored, independent of the app's own reading code.
        // The try-with-resources closes the cursor.
        try (Cursor rows = store.getDb().rawQuery("SELECT emoticon, created_date FROM healthytimes", null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(0));
            assertEquals(dateFormat.format(new java.util.Date()), rows.getString(1));
        }

        activity = Robolectric.buildActivity(HealthyTimeActivity.class).setup().get();
        assertEquals(app.getString(R.string.healthy_time_im_getting_sick_text), text(activity, R.id.fragment_today_emoticon_description_text_view));
    }

    @Test
    public void weekAndMonthShowTheirMostFrequentMood() {
        // Today gets one recovery mood (3). The current week, Sunday to Saturday around today,
        // holds only that row and must therefore show recovery.
        Calendar day = Calendar.getInstance();
        mood(3, day);
        Calendar sunday = (Calendar) day.clone();
        // Walks back to the Sunday on or before today. Adding 6 days then gives the Saturday that
        // ends the week.
        while (sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
            sunday.add(Calendar.DATE, -1);
        }
        String weekFrom = dateFormat.format(sunday.getTime());
        sunday.add(Calendar.DATE, 6);
        String weekTo = dateFormat.format(sunday.getTime());
        int monthRows = 0;
        // Seeds emoticon 1 on the first two dates of this month that fall outside the current
        // week. The month then has 1 twice and 3 once and must show getting sick, while the week
        // is unaffected. A week spans at most seven days, so d never passes 9 and stays inside the
        // month.
        for (int d = 1; monthRows < 2; d++) {
            Calendar other = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), d);
            String date = dateFormat.format(other.getTime());
            if (date.compareTo(weekFrom) < 0 || date.compareTo(weekTo) > 0) {
                mood(1, other);
                monthRows++;
            }
        }
        // Three sick moods (2) on the 15th of the previous and next months outnumber every
        // in-month mood, so they would win if the week or month query reached outside the current
        // month. In January, month minus one rolls leniently into December of the previous year.
        for (int offset : new int[]{-1, 1}) {
            Calendar outside = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + offset, 15);
            mood(2, outside);
            mood(2, outside);
            mood(2, outside);
        }

        HealthyTimeActivity activity = Robolectric.buildActivity(HealthyTimeActivity.class).setup().get();
        assertEquals(app.getString(R.string.healthy_time_recovery_text), text(activity, R.id.fragment_weekly_emoticon_description_text_view));
        assertEquals(app.getString(R.string.healthy_time_im_getting_sick_text), text(activity, R.id.fragment_monthly_emoticon_description_text_view));
        // The history and trends entries and the settings menu item each open their own screen.
        activity.findViewById(R.id.fragment_monthly_history_relative_layout).performClick();
        assertEquals(HealthyTimeHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.fragment_monthly_trends_relative_layout).performClick();
        assertEquals(HealthyTimeTrendsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.healthy_time_action_items_setting);
        assertEquals(HealthyTimeSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** After a rotation, choosing a tab refreshes the page shown with a mood saved meanwhile. */
    @Test
    public void tabsRefreshTheirPagesAfterRotation() {
        // The mood is stored after the recreated activity is built, so only a reload triggered by
        // tab selection can show it. Selecting tab 1 and then tab 2 must refresh both the week and
        // the month pages.
        ActivityController<HealthyTimeActivity> controller = Robolectric.buildActivity(HealthyTimeActivity.class).setup();
        controller.recreate();
        mood(3, Calendar.getInstance());
        TabLayout tabs = controller.get().findViewById(R.id.activity_healthy_time_tab_layout);
        tabs.getTabAt(1).select();
        tabs.getTabAt(2).select();
        assertEquals(app.getString(R.string.healthy_time_recovery_text), text(controller.get(), R.id.fragment_weekly_emoticon_description_text_view));
        assertEquals(app.getString(R.string.healthy_time_recovery_text), text(controller.get(), R.id.fragment_monthly_emoticon_description_text_view));
    }

    @Test
    public void historyListsTheMoodsNewestFirst() {
        // Months are zero-based, so 5 is June and these rows fall on 1 and 2 June 2024. The 2 June
        // recovery row must come first.
        mood(0, new GregorianCalendar(2024, 5, 1));
        mood(3, new GregorianCalendar(2024, 5, 2));
        HealthyTimeHistoryActivity activity = Robolectric.buildActivity(HealthyTimeHistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_healthy_time_history_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(app.getString(R.string.healthy_time_recovery_text),
                ((TextView) first.findViewById(R.id.li_healthy_time_history_emoticon_description_text_view)).getText().toString());
        // The date row uses the app's display format, so the expected value is built through
        // CommonUtils.formatDisplayDate rather than written out.
        assertEquals(CommonUtils.formatDisplayDate(new GregorianCalendar(2024, 5, 2).getTime()),
                ((TextView) first.findViewById(R.id.li_healthy_time_history_date_text_view)).getText().toString());
    }

    @Test
    public void trendsShowTheChosenMonthAndEachOfItsWeeks() {
        // 1 June 2024 is a Saturday, so June's week 1 runs from Sunday 26 May to 1 June and holds
        // the sick mood of 31 May. Week 2 (2 to 8 June) has getting sick twice, and week 6 (30
        // June to 6 July) has recovery. Weeks 3 to 5 have no moods and get no row, so the layout
        // holds the overview plus three weeks.
        mood(2, new GregorianCalendar(2024, 4, 31));
        mood(1, new GregorianCalendar(2024, 5, 3));
        mood(1, new GregorianCalendar(2024, 5, 4));
        mood(3, new GregorianCalendar(2024, 5, 30));
        HealthyTimeTrendsActivity activity = Robolectric.buildActivity(HealthyTimeTrendsActivity.class).setup().get();
        // The month chooser opens a DatePickerDialog, and confirming any day of June 2024 selects
        // that month. Idling the looper lets the rebuilt layout appear.
        activity.findViewById(R.id.activity_healthy_time_trends_choose_month_text_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        LinearLayout trends = activity.findViewById(R.id.activity_healthy_time_trends_linear_layout);
        assertEquals(4, trends.getChildCount());
        // June itself holds getting sick twice and recovery once, so the month overview shows
        // getting sick.
        assertEquals(app.getString(R.string.healthy_time_im_getting_sick_text),
                text(trends.getChildAt(0), R.id.li_healthy_time_trends_overview_emoticon_description_text_view));
        String[][] weeks = {{"1", "2024-05-26", "2024-06-01"}, {"2", "2024-06-02", "2024-06-08"}, {"6", "2024-06-30", "2024-07-06"}};
        int[] moods = {R.string.healthy_time_im_sick_text, R.string.healthy_time_im_getting_sick_text, R.string.healthy_time_recovery_text};
        for (int i = 0; i < 3; i++) {
            View week = trends.getChildAt(i + 1);
            assertEquals(app.getString(moods[i]), text(week, R.id.li_healthy_time_trends_week_emoticon_description_text_view));
            // The week label resource takes the week number and two display-formatted dates, built
            // here from the table's yyyy-MM-dd strings.
            assertEquals(app.getString(R.string.healthy_time_week_number_text, Integer.parseInt(weeks[i][0]), display(weeks[i][1]), display(weeks[i][2])),
                    text(week, R.id.li_healthy_time_trends_week_date_text_view));
        }
    }

    @Test
    public void trendsFindTheMonthUnderALocaleWithOtherDigits() {
        // Today's mood is seeded under the original locale. The screen is then built with the
        // default switched to ar-EG and must still find this month's row, giving the overview plus
        // one week row.
        mood(1, new GregorianCalendar());
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            HealthyTimeTrendsActivity activity = Robolectric.buildActivity(HealthyTimeTrendsActivity.class).setup().get();
            LinearLayout trends = activity.findViewById(R.id.activity_healthy_time_trends_linear_layout);
            assertEquals(2, trends.getChildCount());
            assertEquals(app.getString(R.string.healthy_time_im_getting_sick_text),
                    text(trends.getChildAt(0), R.id.li_healthy_time_trends_overview_emoticon_description_text_view));
        } finally {
            // Restores the default locale even when an assertion fails, because it is JVM-wide
            // state that later tests would inherit.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void sharesTheMoodAsAnImage() {
        HealthyTimeActivity activity = Robolectric.buildActivity(HealthyTimeActivity.class).setup().get();
        // One down press on a fresh today page gives the recovery mood, as the expected share text
        // below confirms.
        activity.findViewById(R.id.fragment_today_down_button_image_view).performClick();
        activity.findViewById(R.id.fragment_today_share_button_image_view).performClick();
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(HealthyTimeShareActivity.class.getName(), shareScreen.getComponent().getClassName());

        // The share screen is built from the intent the mood screen started. Idling the looper
        // lets it prepare the image and start its outgoing intent.
        HealthyTimeShareActivity share = Robolectric.buildActivity(HealthyTimeShareActivity.class, shareScreen).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.healthy_time_today_title), text(share, R.id.activity_healthy_time_share_time_text_view));
        // The started intent carries the real ACTION_SEND in its EXTRA_INTENT, so that is
        // unwrapped before its text and attached image are checked.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.healthy_time_share_text, app.getString(R.string.healthy_time_today_title), app.getString(R.string.healthy_time_recovery_text)),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image travels as a content URI under the app's FileProvider authority.
        assertEquals("content://id.co.norvarel.medapp.fileprovider", image.getScheme() + "://" + image.getAuthority());
        // The share screen finishes itself after handing off, while the mood screen stays open.
        assertTrue(share.isFinishing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Writes one row directly, bypassing the today page's one-per-day rule, so tests can seed
     * several moods on one date and on any past or future date. The timestamp is in seconds.
     */
    private void mood(int emoticon, Calendar day) {
        store.getDb().execSQL("INSERT INTO healthytimes (emoticon, created_date, timestamp) VALUES (?,?,?)",
                new Object[]{emoticon, dateFormat.format(day.getTime()), day.getTimeInMillis() / 1000});
    }

    /**
     * Turns a yyyy-MM-dd string into the app's display form. A malformed string fails the test
     * with an IllegalArgumentException.
     */
    private String display(String date) {
        try {
            return CommonUtils.formatDisplayDate(dateFormat.parse(date));
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
