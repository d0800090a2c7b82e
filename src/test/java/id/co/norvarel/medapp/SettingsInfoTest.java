/*
 * Robolectric tests of the settings list, the about, privacy and disclaimer texts, feedback,
 * policy documents, the partner referral, the phone list, news, and the maintenance redirect, all
 * against the local test server. The helpers rows and tap let tests read list content and follow
 * navigation without a layout pass. rows draws each row through the adapter and reads one
 * TextView. tap clicks a position and returns the intent the list's activity started next. Most
 * tests check the logged-out behaviour, call logIn, then rebuild the screen to check the logged-in
 * behaviour.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonObject;

import id.co.norvarel.medapp.classes.StoreManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SettingsInfoTest extends ScreenTestSupport {

    private static Intent next(Activity screen) {
        // getNextStartedActivity takes the intent off the recorded queue, so each call returns the
        // one started after the last call.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The text of one view in each row of the list, as the adapter draws it. */
    private static List<String> rows(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so the text is read even for
            // rows never laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static Intent tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        // The list's context is taken as its activity; this holds because every list here is
        // inflated by an activity.
        return next((Activity) list.getContext());
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.settings_list_view);
        // Logged out, the list holds four rows, in the order the taps below follow.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(PanicButtonSetupActivity.class.getName(), tap(list, 0).getComponent().getClassName());
        assertEquals(HealthyTimeSetupActivity.class.getName(), tap(list, 1).getComponent().getClassName());
        assertEquals(TheWaterSetupActivity.class.getName(), tap(list, 2).getComponent().getClassName());
        assertEquals(MyHealthSettingsActivity.class.getName(), tap(list, 3).getComponent().getClassName());

        logIn();
        // Rebuilt after logIn, the list gains a fifth row, change password.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        list = settings.findViewById(R.id.settings_list_view);
        assertEquals(settings.getString(R.string.settings_change_password_text), rows(list, R.id.settings_name_text_view).get(4));
        assertEquals(ChangePasswordActivity.class.getName(), tap(list, 4).getComponent().getClassName());
    }

    @Test
    public void aboutPrivacyAndDisclaimerShowTheServersText() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        DisclaimerActivity disclaimer = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        // The three screens load at the same time; the wait ends only once all three server texts
        // have arrived.
        waitUntil(() -> text(about, R.id.about_content_text_view).startsWith("Tentang aplikasi")
                && text(privacy, R.id.privacy_content_text_view).startsWith("Kebijakan privasi")
                && text(disclaimer, R.id.disclaimer_content_text_view).startsWith("Disclaimer"));
        assertTrue(text(about, R.id.about_content_text_view).contains("rumah sakit rekanan"));
        // The progress bar is hidden once the text has loaded.
        assertEquals(View.GONE, about.findViewById(R.id.about_progress_bar).getVisibility());
    }

    @Test
    public void feedbackChecksFieldsAndIsSent() throws Exception {
        logIn();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText email = feedback.findViewById(R.id.feedback_email_edit_text);
        EditText message = feedback.findViewById(R.id.feedback_message_edit_text);
        View send = feedback.findViewById(R.id.feedback_send_button);
        assertEquals("Budi Santoso", text(feedback, R.id.feedback_name_edit_text));
        // An empty email is reported before an empty message, and nothing reaches the server while
        // either is missing.
        send.performClick();
        assertEquals(feedback.getString(R.string.feedback_error_empty_email), dialogMessage());
        email.setText("budi@example.com");
        send.performClick();
        assertEquals(feedback.getString(R.string.feedback_error_empty_message), dialogMessage());
        assertTrue(server.feedback.isEmpty());

        message.setText("Aplikasinya membantu.");
        send.performClick();
        // The thank-you message names the logged-in member, whose name also filled the name field.
        waitUntil(() -> "Thank you for your feedback, Budi Santoso".equals(dialogMessage()));
        assertEquals("budi@example.com", server.feedback.get(0).get("email"));
        assertEquals("Aplikasinya membantu.", server.feedback.get(0).get("message"));
    }

    @Test
    public void documentsOfThePolicyAreListedKeptAndOpened() throws Exception {
        DocumentActivity documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        ListView list = documents.findViewById(R.id.document_list_view);
        // Logged out, two documents load.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        logIn();
        documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        ListView policyList = documents.findViewById(R.id.document_list_view);
        // A fresh screen after login lists three documents; the policy summary comes third.
        waitUntil(() -> policyList.getAdapter().getCount() == 3);
        assertEquals("Ringkasan Polis POL-2024-001", rows(policyList, R.id.document_name_text_view).get(2));
        assertEquals("PT Sentosa Makmur", rows(policyList, R.id.document_teledocument_display_text_view).get(2));
        // The loaded list is also kept in StoreManager, which the check at the end of the test
        // relies on.
        assertEquals(3, StoreManager.getManager().getDocuments().size());
        Intent open = tap(policyList, 2);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Opening a document is an ACTION_VIEW intent on the file's URL under the server's base
        // URL.
        assertEquals(server.baseUrl() + "/files/polis-POL-2024-001.txt", open.getDataString());

        // Kept: with no server the list shows at once.
        server.stop();
        // With the server stopped, the kept list shows at once, without a wait.
        documents = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        assertEquals(3, ((ListView) documents.findViewById(R.id.document_list_view)).getAdapter().getCount());
    }

    @Test
    public void partnerOpensTheReferralInTheWebViewWithoutItsApp() throws Exception {
        PartnerActivity partner = Robolectric.buildActivity(PartnerActivity.class).setup().get();
        partner.findViewById(R.id.partner_halodoc_menu_image_view).performClick();
        // Logged out, the referral leaves the app through an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, next(partner).getAction());

        logIn();
        // The same screen, after logIn, now starts WebViewActivity instead.
        partner.findViewById(R.id.partner_halodoc_menu_image_view).performClick();
        Intent web = next(partner);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = web.getStringExtra("url");
        // The url extra carries policy, member, name, date of birth and phone as form-encoded
        // query parameters, with spaces as + and slashes as %2F.
        assertTrue(url, url.contains("policy_num=POL-2024-001&member_num=M0001&full_name=Budi+Santoso&dob=12%2F04%2F1985&phone_num=081234567801"));
        WebViewActivity view = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // The web view loads that exact URL, unchanged.
        assertEquals(url, shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void medicallListsThePhonesAndDials() {
        MedicallActivity medicall = Robolectric.buildActivity(MedicallActivity.class).setup().get();
        ListView list = medicall.findViewById(R.id.medicall_phone_list_view);
        // Three phone rows load; tapping row 1 starts ACTION_DIAL with a tel: URI.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Ambulans", rows(list, R.id.phone_name_text_view).get(1));
        Intent dial = tap(list, 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:118", dial.getDataString());
    }

    @Test
    public void newsListSearchAndDetail() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.activity_news_list_view);
        // The count and a non-null first item are both awaited. Row 0 is read through the banner
        // title view, so the news rows start at position 1.
        waitUntil(() -> list.getAdapter().getCount() == 4 && list.getAdapter().getItem(0) != null);
        assertEquals("Berita dan tips kesehatan", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.li_banner_title_text_view)).getText().toString());
        // The options menu is created on a MenuBuilder, so the SearchView can be reached without
        // an action bar.
        MenuBuilder menu = new MenuBuilder(news);
        news.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.news_menu_item_search).getActionView();
        // setQuery with submit false filters as the user types.
        search.setQuery("air", false);
        // Two rows remain after the query: the banner and one matching news item.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("Minum air putih yang cukup", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.li_news_name_text_view)).getText().toString());

        Intent open = tap(list, 1);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
        assertEquals("Minum air putih yang cukup", text(detail, R.id.activity_news_detail_title_text_view));
        assertEquals("18-Sep-2026", text(detail, R.id.activity_news_detail_date_text_view));
        assertTrue(text(detail, R.id.activity_news_detail_content_text_view).startsWith("Minum delapan gelas"));
        detail.findViewById(R.id.activity_news_detail_source_text_view).performClick();
        // The source link opens the news file under the server's base URL.
        assertEquals(server.baseUrl() + "/files/tips-1.png", next(detail).getDataString());
    }

    /** A search, then a pull to refresh: news the server has posted since show when they match the search. */
    @Test
    public void newsRefreshAfterASearchShowsTheNewNews() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.activity_news_list_view);
        waitUntil(() -> list.getAdapter().getCount() == 4);
        MenuBuilder menu = new MenuBuilder(news);
        news.onCreateOptionsMenu(menu);
        ((SearchView) menu.findItem(R.id.news_menu_item_search).getActionView()).setQuery("air", false);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // A deep copy of the third item, so retitling it leaves the original untouched. The new
        // title still matches "air", and the later posting date is set with it.
        JsonObject added = stubList("informations").get(2).deepCopy(); // Minum air putih yang cukup
        added.addProperty("title", "Air kelapa setelah olahraga");
        added.addProperty("postedAt", "2026-12-01");
        stubList("informations").add(added);
        // Simulates a pull to refresh after the search; the new item must pass the search that is
        // still active.
        refresh(news.findViewById(R.id.activity_news_swipe_refresh_layout));
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // The new item shows at row 1, ahead of the older match.
        assertEquals("Air kelapa setelah olahraga", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.li_news_name_text_view)).getText().toString());
    }

    @Test
    public void maintenanceOpensWhenTheServerDoesNotAnswer() {
        // The server is stopped before the screen is built, so its first request gets no answer.
        server.stop();
        Robolectric.buildActivity(AboutActivity.class).setup();
        // Polled on the application shadow, which records the maintenance intent; the about
        // screen's own queue is not where it appears.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent maintenance = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MaintenanceActivity.class.getName(), maintenance.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK starts the maintenance screen on a cleared task.
        assertTrue((maintenance.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class, maintenance).setup().get();
        assertTrue(screen.findViewById(R.id.maintenanceTitle).isShown());
    }
}
