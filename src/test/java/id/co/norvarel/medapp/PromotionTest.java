/*
 * Robolectric tests of the promotion screens against the local test server's data.
 * PromotionActivity has three tabs, by city, by category and by date. Each test reaches its list
 * through tab, which selects the tab and waits until the list exists and holds the expected rows.
 * Filters are set through pick, which chooses from a MaterialDialog list, and date, which uses a
 * DatePickerDialog. Loads and filtering finish off the main thread, so results are read by polling
 * adapter counts with waitUntil. The last test covers ChoosePromotionActivity, whose points row
 * needs a login.
 */
package id.co.norvarel.medapp;

import static id.co.norvarel.medapp.HospitalTest.rowText;
import static id.co.norvarel.medapp.HospitalTest.search;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PromotionTest extends ScreenTestSupport {

    /**
     * Built before each test by openPromotions. The rotation test replaces it with the recreated
     * instance, so tab and search look in the live screen.
     */
    private PromotionActivity activity;

    @Before
    public void openPromotions() {
        activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
    }

    /** The promotions by city, for one city picked in the filter and for all again; a promotion opens its detail. */
    @Test
    public void cityTabFiltersByTheCityPickedAndOpensTheDetail() {
        // Unfiltered, the city tab holds four promotions, with Bandung first and Surabaya last.
        ListView list = tab(0, R.id.fragment_promotion_city_list_view, 4);
        assertEquals("Bandung", rowText(list, 0, R.id.li_promotion_city_text_view));
        assertEquals("Surabaya", rowText(list, 3, R.id.li_promotion_city_text_view));
        TextView filter = activity.findViewById(R.id.fragment_promotion_city_filter_city_text_view);
        // Filter entry 2 is Jakarta, which leaves one promotion. Entry 0 at the later pick brings
        // all four back.
        pick(filter, 2);
        assertEquals("Jakarta", filter.getText().toString());
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Apotek Sehat", rowText(list, 0, R.id.li_promotion_merchant_name_text_view));
        pick(filter, 0);
        waitUntil(() -> list.getAdapter().getCount() == 4);

        // Position 2 of the unfiltered list is passed as both position and id; it opens the detail
        // asserted below.
        list.performItemClick(null, 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), next.getComponent().getClassName());
        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class, next).setup().get();
        assertEquals("Apotek Sehat", detail.getTitle().toString());
        assertEquals("Diskon 15% obat resep", text(detail, R.id.activity_promotion_detail_promo_text_text_view));
        // The period is the start and end dates, each as day-month abbreviation-year, joined by "
        // - ".
        assertEquals("01-Jan-2026 - 30-Jun-2027", text(detail, R.id.activity_promotion_detail_period_text_view));
        assertEquals("Tunjukkan kartu peserta", text(detail, R.id.activity_promotion_detail_note_text_view));
    }

    /** The promotions by category, for the category picked in the filter. */
    @Test
    public void categoryTabFiltersByTheCategoryPicked() {
        ListView list = tab(1, R.id.fragment_promotion_category_list_view, 4);
        assertEquals("Kesehatan", rowText(list, 0, R.id.li_promotion_category_name_text_view));
        assertEquals("Olahraga", rowText(list, 3, R.id.li_promotion_category_name_text_view));
        // Category entry 1 leaves the two promotions checked below.
        pick(activity.findViewById(R.id.fragment_promotion_category_filter_category_text_view), 1);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Apotek Sehat", rowText(list, 0, R.id.li_promotion_merchant_name_text_view));
        assertEquals("Lab Klinik Utama", rowText(list, 1, R.id.li_promotion_merchant_name_text_view));
    }

    /** The promotions running in a date range; a start after the end is refused. */
    @Test
    public void dateTabListsThePromotionsRunningInTheRange() {
        ListView list = tab(2, R.id.fragment_promotion_date_list_view, 4);
        TextView start = activity.findViewById(R.id.fragment_promotion_date_filter_start_date_text_view);
        TextView end = activity.findViewById(R.id.fragment_promotion_date_filter_end_date_text_view);
        // The picker counts months from 0, so month 9 shows as Oct.
        date(end, 2026, 9, 31);
        assertEquals("31-Oct-2026", end.getText().toString());
        // A start later than the chosen end is refused: an error dialog shows, and the start label
        // goes back to its placeholder string.
        date(start, 2026, 10, 5);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.promotion_filter_error_start_date_earlier),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.promotion_filter_start_date_text), start.getText().toString());
        // A valid start; two promotions run within the range.
        date(start, 2026, 8, 1);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Apotek Sehat", rowText(list, 0, R.id.li_promotion_merchant_name_text_view));
        assertEquals("Kopi Nusantara", rowText(list, 1, R.id.li_promotion_merchant_name_text_view));
    }

    /** The search box filters all three tabs at once on merchant, category, promo text or city. */
    @Test
    public void searchFiltersEveryTab() {
        ListView byCity = tab(0, R.id.fragment_promotion_city_list_view, 4);
        ListView byCategory = tab(1, R.id.fragment_promotion_category_list_view, 4);
        // One query filters both built tabs. The lowercase and uppercase queries both match, so
        // matching ignores case at least for these terms.
        search(activity, R.id.promotion_menu_item_search, "bandung");
        waitUntil(() -> byCity.getAdapter().getCount() == 2 && byCategory.getAdapter().getCount() == 2);
        search(activity, R.id.promotion_menu_item_search, "KULINER");
        waitUntil(() -> byCity.getAdapter().getCount() == 1 && byCategory.getAdapter().getCount() == 1);
        assertEquals("Kopi Nusantara", rowText(byCategory, 0, R.id.li_promotion_merchant_name_text_view));
    }

    /** After a rotation the search box still filters the lists shown. */
    @Test
    public void searchFiltersTheListsAfterRotation() {
        // A controller of its own, so recreate can rebuild the screen as a configuration change
        // would; the field is then pointed at the new instance.
        ActivityController<PromotionActivity> controller = Robolectric.buildActivity(PromotionActivity.class).setup();
        controller.recreate();
        activity = controller.get();
        ListView byCity = tab(0, R.id.fragment_promotion_city_list_view, 4);
        search(activity, R.id.promotion_menu_item_search, "KULINER");
        waitUntil(() -> byCity.getAdapter().getCount() == 1);
    }

    /** Card promotions open the promotions; the points row, titled by the server, needs a login. */
    @Test
    public void choosePromotionOpensCardPromotionsOrThePointsProgrammeAfterLogin() throws Exception {
        ChoosePromotionActivity choose = Robolectric.buildActivity(ChoosePromotionActivity.class).setup().get();
        ListView list = choose.findViewById(R.id.choose_promotion_list_view);
        // Two rows load from the server; row 1's title comes from the server's answer.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Program Poin Sehat", rowText(list, 1, R.id.li_choose_promotion_name_text_view));
        list.performItemClick(null, 0, 0);
        assertEquals(PromotionActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // Logged out, row 1 shows a dialog, and its positive button leads to LoginActivity.
        list.performItemClick(null, 1, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // The screen is not rebuilt after logIn, so the points row reads the login state at click
        // time and now opens PointInformationActivity.
        logIn();
        list.performItemClick(null, 1, 0);
        assertEquals(PointInformationActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the tab's ListView once its adapter holds count rows. It fails through waitUntil
     * after ten seconds if the count never matches.
     */
    private ListView tab(int position, int listId, int count) {
        ((TabLayout) activity.findViewById(R.id.activity_promotion_tab_layout)).getTabAt(position).select();
        // The tab's fragment view may not exist until the looper has run, so the wait checks that
        // the view can be found before reading the adapter.
        waitUntil(() -> activity.findViewById(listId) != null && ((ListView) activity.findViewById(listId)).getAdapter().getCount() == count);
        return activity.findViewById(listId);
    }

    /** Opens the filter's dialog and picks its entry. */
    private static void pick(TextView filter, int entry) {
        filter.performClick();
        ListView entries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // A row view drawn by the adapter is passed as the clicked view, and the entry serves as
        // both position and id.
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        // With a condition that is always true, waitUntil skips its loop and idles the main looper
        // once, which runs the work the pick posted.
        waitUntil(() -> true);
    }

    /** Opens the date's picker and sets the day (month from 0). */
    private static void date(TextView field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate followed by the positive button delivers the date to the screen's date-set
        // listener, as a user's confirm would.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> true);
    }
}
