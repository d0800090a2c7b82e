/*
 * Robolectric tests of the claim history screen's four tabs (by member, date, status and hospital)
 * and the screens they open, run against the API server from the shared test support. Each test
 * logs in and adds one new claim, so the data has three claims. Helpers open a tab and wait until
 * its list holds an expected row count, read row texts, tap a row and check that
 * ClaimHistoryDetailActivity is the one started, then open that screen and wait for its list.
 * Other tests override one server route to send a reply the screen cannot read, or restart the
 * server with claim details disallowed.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import id.co.norvarel.apistub.ApiStubServer;
import id.co.norvarel.medapp.classes.StoreManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** ClaimHistoryActivity's four tabs, ClaimHistoryDetailActivity and ClaimDetailActivity. */
public class ClaimHistoryTest extends ScreenTestSupport {

    /**
     * View ids of the text read from rows: a name, a hospital on each of three tabs, and the claim
     * number on the detail list.
     */
    private static final int NAME = R.id.li_claim_history_name_name_text_view, DATE_HOSPITAL = R.id.li_claim_history_date_hospital_name_text_view,
            STATUS_HOSPITAL = R.id.li_claim_history_status_hospital_name_text_view, HOSPITAL = R.id.li_claim_history_hospital_hospital_name_text_view,
            CLAIM_NO = R.id.li_claim_history_detail_claim_number_content_text_view;

    /** Budi's claims: CLM000001 (3 Feb, RS Medika Jakarta, Paid), CLM000002 (20 May, Klinik Sehat Bandung, Approved) and a new one, today at Klinik Sehat Bandung. */
    private String newClaim;

    @Before
    public void logInAndClaim() throws Exception {
        logIn();
        // The reply's Data is read as an array of rows, and the claim number is cell 1 of row 0;
        // it is kept so later checks can expect this claim among the others.
        newClaim = new JSONObject(post("/aad/add_claim", StoreManager.getManager().getLoggedInUser().getAccessToken(), "MemberNo", "M0001",
                "ClaimType", "Rawat Jalan / Dental", "Nominal", "300000", "Hospital", "Klinik Sehat Bandung")).getJSONArray("Data").getJSONArray(0).getString(1);
    }

    @Test
    public void nameTabOpensEachMembersClaims() {
        // Tab 0 lists one row per family member, in the order checked below.
        ListView list = tab(0, R.id.fragment_claim_history_name_list_view, 3);
        assertEquals(List.of("Budi Santoso", "Sari Santoso", "Dimas Santoso"), rows(list, NAME));
        Intent sari = tap(list, 1);
        // The tapped member's number and birth date are passed on, and the detail screen loads
        // claims by them.
        assertEquals("M0002", sari.getStringExtra("member_number"));
        assertEquals("1987-09-03", sari.getStringExtra("birth_date"));
        // The second member has no claims, so the detail list is expected to stay empty with zero
        // rows.
        assertEquals(List.of(), claims(sari, 0));
        assertEquals(List.of("CLM000003"), claims(tap(list, 2), 1));
    }

    @Test
    public void dateTabFiltersByDateAndOpensThatDaysClaims() {
        ListView list = tab(1, R.id.fragment_claim_history_date_list_view, 3);
        // Rows are newest first: the added claim, then the second seeded claim, then the first.
        assertEquals(List.of("Klinik Sehat Bandung", "Klinik Sehat Bandung", "RS Medika Jakarta"), rows(list, DATE_HOSPITAL));
        // Month 2 counts from 0, so this start pick is the third month, and with the end pick
        // below only one claim falls in the range.
        date(list, R.id.fragment_claim_history_date_start_date_text_view, 2026, 2, 1);
        // Each pick reloads the list; the first reload is awaited before the second pick.
        View progress = ((Activity) list.getContext()).findViewById(R.id.fragment_claim_history_date_progress_bar);
        // Waiting for the progress bar to hide keeps the second pick from racing the reload
        // started by the first.
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        date(list, R.id.fragment_claim_history_date_end_date_text_view, 2026, 5, 30);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("20-May-2026", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.li_claim_history_date_date_text_view)).getText().toString());
        assertEquals(List.of("CLM000002"), claims(tap(list, 0), 1));
    }

    @Test
    public void statusTabFiltersByStatusAndOpensThoseClaims() {
        ListView list = tab(2, R.id.fragment_claim_history_status_list_view, 3);
        // Row 1 of the unfiltered status list opens one claim; the list is then filtered through
        // the status dialog.
        assertEquals(List.of("CLM000002"), claims(tap(list, 1), 1));
        ((Activity) list.getContext()).findViewById(R.id.fragment_claim_history_status_status_text_view).performClick();
        ListView entries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 1 of the status dialog narrows the list to the single paid claim.
        entries.performItemClick(entries.getAdapter().getView(1, null, entries), 1, 1);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(List.of("RS Medika Jakarta"), rows(list, STATUS_HOSPITAL));
        Intent paid = tap(list, 0);
        // The status tab passes the chosen status on as an extra, which the detail screen filters
        // by.
        assertEquals("Paid", paid.getStringExtra("status"));
        assertEquals(List.of("CLM000001"), claims(paid, 1));
    }

    @Test
    public void hospitalTabOpensEachHospitalsClaims() {
        ListView list = tab(3, R.id.fragment_claim_history_hospital_list_view, 2);
        assertEquals(List.of("Klinik Sehat Bandung", "RS Medika Jakarta"), rows(list, HOSPITAL));
        // Tab 3 groups claims by hospital; the first hospital has two claims, the added one and
        // the second seeded one, and the other has one.
        assertEquals(List.of(newClaim, "CLM000002"), claims(tap(list, 0), 2));
        assertEquals(List.of("CLM000001"), claims(tap(list, 1), 1));
    }

    @Test
    public void claimDetailShowsTheClaimOrThatItIsPending() {
        ClaimHistoryDetailActivity history = history(tap(tab(3, R.id.fragment_claim_history_hospital_list_view, 2), 0), 2);
        ListView list = history.findViewById(R.id.activity_claim_history_detail_list_view);
        // Row 1 is the seeded claim whose detail loads fully; the title joins "Claim " with its
        // number.
        ClaimDetailActivity detail = claimDetail(history, list, 1);
        assertEquals("Claim CLM000002", detail.getTitle().toString());
        // The detail fields are filled asynchronously, so the first one is awaited before the rest
        // are read.
        waitUntil(() -> text(detail, R.id.activity_claim_detail_diganose_text_view).equals("Faringitis"));
        assertEquals("Klinik Sehat Bandung", text(detail, R.id.activity_claim_detail_hospital_text_view));
        assertEquals("OP/Reimburse", text(detail, R.id.activity_claim_detail_plan_text_view));
        assertEquals("Rp 400,000", text(detail, R.id.activity_claim_detail_accepted_text_view));
        assertEquals("Melebihi limit", text(detail, R.id.activity_claim_detail_reason_text_view));
        assertEquals("BCA", text(detail, R.id.layout_claim_detail_payment_information_row_content_bank_name_text_view));

        // Row 0 is the claim added in setup; instead of details the screen shows the pending
        // message in a MaterialDialog.
        claimDetail(history, list, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog())
                .getContentView().getText().toString().equals("Your status claim is pending, contact customer service for detail information"));
    }

    @Test
    public void hospitalTabShowsAnErrorForAReplyItCannotRead() throws Exception {
        // The stand-in always names a hospital; this longer context answers its route with one element lacking it.
        Field http = ApiStubServer.class.getDeclaredField("http");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).createContext("/api/aad/get_hospital_claim", x -> {
            // The second element names its hospital under another key, which the hospital tab
            // cannot read.
            byte[] body = "[{\"Hospital\": \"RS Medika Jakarta\"}, {\"HospitalName\": \"Klinik Sehat Bandung\"}]".getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "application/json");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        Activity activity = Robolectric.buildActivity(ClaimHistoryActivity.class).setup().get();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.activity_claim_history_tab_layout)).getTabAt(3).select();
        // The fetch error dialog is the expected outcome, awaited because the request runs off the
        // main thread.
        waitUntil(() -> activity.getString(R.string.dialog_error_fetch_text).equals(dialogMessage()));
        ListView list = activity.findViewById(R.id.fragment_claim_history_hospital_list_view);
        // After the failed reply, the list view and its adapter report the same row count.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    @Test
    public void claimDetailIsClosedWhenThePolicyDoesNotAllowIt() throws Exception {
        // Restarts the server with the claim-detail permission flipped, and logs in again so the
        // session reads the new setting.
        restartServer("\"canViewClaimDetailPage\": true", "\"canViewClaimDetailPage\": false");
        logIn();
        ClaimHistoryDetailActivity history = history(tap(tab(0, R.id.fragment_claim_history_name_list_view, 3), 0), 2);
        ListView list = history.findViewById(R.id.activity_claim_history_detail_list_view);
        // Both a row tap and the row's detail button are tried, and neither may start a screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.li_claim_history_detail_button).performClick();
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /** ClaimHistoryActivity on tab `index`, once that tab's list holds `count` rows. */
    private ListView tab(int index, int listId, int count) {
        Activity activity = Robolectric.buildActivity(ClaimHistoryActivity.class).setup().get();
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.activity_claim_history_tab_layout)).getTabAt(index).select();
        // The list view may not exist until the tab's fragment is attached, so the check tests for
        // null before counting rows.
        waitUntil(() -> activity.findViewById(listId) != null && ((ListView) activity.findViewById(listId)).getAdapter().getCount() == count);
        return activity.findViewById(listId);
    }

    private static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter, so rows are read even when the list is not
            // laid out on screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static Intent tap(ListView list, int row) {
        // The position is also passed as the row id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ClaimHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ClaimHistoryDetailActivity history(Intent intent, int count) {
        ClaimHistoryDetailActivity activity = Robolectric.buildActivity(ClaimHistoryDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.activity_claim_history_detail_list_view);
        // Waiting for both the row count and the hidden progress bar ensures that the load has
        // finished, not only that it has started.
        waitUntil(() -> list.getAdapter().getCount() == count
                && activity.findViewById(R.id.activity_claim_history_detail_progress_bar).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    /** The claim numbers ClaimHistoryDetailActivity lists for this intent, once the list is loaded with `count`. */
    private static List<String> claims(Intent intent, int count) {
        ClaimHistoryDetailActivity activity = history(intent, count);
        return rows(activity.findViewById(R.id.activity_claim_history_detail_list_view), CLAIM_NO);
    }

    private static ClaimDetailActivity claimDetail(Activity history, ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The history screen starts ClaimDetailActivity with this intent, which carries the tapped
        // claim.
        Intent intent = shadowOf(history).getNextStartedActivity();
        return Robolectric.buildActivity(ClaimDetailActivity.class, intent).setup().get();
    }

    /** Sets a date field through its picker (month from 0). */
    private static void date(ListView list, int fieldId, int year, int month, int day) {
        ((Activity) list.getContext()).findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Robolectric does not tap the picker, so the date is set on the dialog and its OK button
        // clicked.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
