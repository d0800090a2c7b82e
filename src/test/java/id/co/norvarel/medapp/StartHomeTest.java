/*
 * Drives the home screen through Robolectric to check navigation, login-dependent sidebar state,
 * promotion read marks, news pictures, the daily health sync and the relaunch after a revoked
 * token. The private helpers act on the main field that startMain sets, so each test starts the
 * screen before clicking or reading views. Clicks are checked through the shadow's next started
 * intent, which is consumed when read. Login, server posts, waiting and swipe refresh come from
 * inherited helpers, and server-side checks go over HTTP to server.baseUrl().
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.medapp.classes.StoreManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class StartHomeTest extends ScreenTestSupport {

    /**
     * Screen under test, replaced by each startMain and by the recreation test; the view helpers
     * below read from it.
     */
    private MainActivity main;

    /**
     * setup() runs create, start and resume, so any start the screen makes on its own, such as the
     * intro, has already been recorded when this returns.
     */
    private ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return controller;
    }

    /**
     * Returns the intent the click started, or null when it started none, which is how the
     * logged-out insurance button is shown to stay put.
     */
    private Intent click(int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void introShowsOnceOnFirstLoad() {
        // On first load the home screen starts the intro by itself, with no click involved.
        startMain(null);
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), name(intro));
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.intro_view_pager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // The indicator's first child is the group holding one dot per page, so five dots match
        // five pages.
        ViewGroup dots = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.intro_dots_indicator)).getChildAt(0);
        assertEquals(5, dots.getChildCount());
        // Jumps to the last page without animation; idling the main looper lets the pager settle
        // before its position is read.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, pager.getCurrentItem());
        activity.findViewById(R.id.skip_text_view).performClick();
        assertTrue(activity.isFinishing());

        // A second launch within the same test starts nothing, so the intro appears once and not
        // on every start.
        startMain(null);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An intro page shows its picture when paged back to after the pager let it go, and after a rotation. */
    @Test
    public void introPagesKeepTheirPicturesWhenPagedBackToAndAfterRotation() {
        ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
        ViewPager2 pager = controller.get().findViewById(R.id.intro_view_pager);
        // Page 0 is checked only after the pager has moved to the far end and back.
        for (int page : new int[]{1, 2, 3, 4, 0}) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(introPicture(controller.get(), 0) != null);
        controller.recreate();
        assertTrue(introPicture(controller.get(), 0) != null);
    }

    private static Drawable introPicture(IntroActivity activity, int page) {
        // "f" plus the position is the tag FragmentStateAdapter gives its page fragments when item
        // ids equal positions; requireView throws if that page has no view.
        return ((ImageView) activity.getSupportFragmentManager().findFragmentByTag("f" + page).requireView().findViewById(R.id.background_image_view)).getDrawable();
    }

    @Test
    public void homeMenuOpensFeaturesAndAsksForLoginWhenLoggedOut() throws Exception {
        startMain(null);
        // Discards the intro intent from first load so the first click's intent is the one read.
        shadowOf(main).getNextStartedActivity();
        assertEquals(MyHealthActivity.class.getName(), name(click(R.id.main_my_health_menu_image_view)));
        assertEquals(MedicallActivity.class.getName(), name(click(R.id.main_medical_menu_image_view)));
        assertEquals(HospitalActivity.class.getName(), name(click(R.id.main_hospital_menu_image_view)));
        assertEquals(PanicButtonSetupActivity.class.getName(), name(click(R.id.main_panic_button_menu_image_view)));
        assertEquals(PartnerActivity.class.getName(), name(click(R.id.main_partner_button_menu_image_view)));
        assertEquals(ChatUserFormActivity.class.getName(), name(click(R.id.main_chat_dashboard_value_button)));

        // Logged out, insurance starts nothing and opens a please-login dialog instead; its
        // positive button leads to login.
        assertNull(click(R.id.main_insurance_menu_image_view));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_please_login_text), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), name(shadowOf(main).getNextStartedActivity()));

        logIn();
        assertEquals(InsuranceActivity.class.getName(), name(click(R.id.main_insurance_menu_image_view)));
        // Once logged in, chat opens the other package's chat screen instead of the user form,
        // passing the account email as both name and email.
        Intent chat = click(R.id.main_chat_dashboard_value_button);
        assertEquals(com.peldavik.multichannel.sample.widget.MainActivity.class.getName(), name(chat));
        assertEquals("budi@example.com", chat.getStringExtra("name"));
        assertEquals("budi@example.com", chat.getStringExtra("email"));
    }

    @Test
    public void leftSidebarShowsProfileRowsLoginAndLogout() throws Exception {
        startMain(null);
        shadowOf(main).getNextStartedActivity();
        // Logged out, the profile row is hidden and the login button shown.
        assertEquals(View.GONE, visibility(R.id.layout_sidebar_profile_row));
        assertEquals(View.VISIBLE, visibility(R.id.layout_sidebar_login_button));
        // Opening the left menu makes its items shown on screen, not only present in the layout.
        main.findViewById(R.id.left_menu_image_view).performClick();
        assertTrue(main.findViewById(R.id.layout_sidebar_about_text_view).isShown());
        assertEquals(AboutActivity.class.getName(), name(click(R.id.layout_sidebar_about_text_view)));
        assertEquals(SettingsActivity.class.getName(), name(click(R.id.layout_sidebar_setting_text_view)));
        assertEquals(IntroActivity.class.getName(), name(click(R.id.layout_sidebar_tour_medicillin_text_view)));
        assertEquals(FeedbackActivity.class.getName(), name(click(R.id.layout_sidebar_feedback_text_view)));
        assertEquals(LoginActivity.class.getName(), name(click(R.id.layout_sidebar_login_button)));

        logIn();
        // Logging in alone does not refresh the sidebar; the screen updates on this local
        // broadcast, delivered through the main looper, hence the idle.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UserLoggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.layout_sidebar_profile_row));
        assertEquals("Budi Santoso", text(R.id.layout_sidebar_profile_text_view));
        // The initial view holds the first letter of the profile name.
        assertEquals("B", text(R.id.layout_sidebar_profile_initial_name_text_view));
        assertEquals(View.GONE, visibility(R.id.layout_sidebar_login_button));
        assertEquals(ProfileActivity.class.getName(), name(click(R.id.layout_sidebar_profile_text_view)));

        // The token is kept before logout so it can be tried against the server afterwards.
        String token = StoreManager.getManager().getLoggedInUser().getAccessToken();
        main.findViewById(R.id.layout_sidebar_logout_button).performClick();
        // Logout completes asynchronously, so the test waits for the stored user to clear before
        // checking profile and sidebar.
        waitUntil(() -> StoreManager.getManager().getLoggedInUser() == null);
        assertNull(StoreManager.getManager().getLoggedInUserProfile());
        assertEquals(View.VISIBLE, visibility(R.id.layout_sidebar_login_button));
        assertEquals(View.GONE, visibility(R.id.layout_sidebar_profile_row));
        // The server rejecting the old token shows logout revoked it there too, not only in the
        // app's store.
        assertTrue(post("/aad/get_member_profile", token, "MemberNo", "M0001", "BirthDate", "1985-04-12").contains("Invalid access token"));

        // A member with a photo: the row shows with the photo in place of the initial.
        logIn();
        // Uploads a three-byte JPEG as the member's photo straight to the server with the current
        // token; the response is closed unread.
        RequestBody photo = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("MemberNo", "M0001")
                .addFormDataPart("PhotoFile", "p.jpg", RequestBody.create(new byte[]{1, 2, 3}, MediaType.get("image/jpeg"))).build();
        new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/aad/edit_member_profile")
                .header("Authorization", "Bearer " + StoreManager.getManager().getLoggedInUser().getAccessToken()).post(photo).build()).execute().close();
        // Logging in again fetches the profile that now carries the photo, and the broadcast makes
        // the sidebar redraw from it.
        logIn();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UserLoggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.layout_sidebar_profile_row));
        assertEquals(View.GONE, visibility(R.id.layout_sidebar_profile_initial_name_text_view));
    }

    @Test
    public void aRecreatedHomeLeavesOnlyTheNewScreenListeningForLogins() throws Exception {
        ActivityController<MainActivity> controller = startMain(null);
        // Keeps the replaced instance to check that its views ignore the broadcast.
        MainActivity old = main;
        main = controller.recreate().get();
        logIn();
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("UserLoggedIn"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(R.id.layout_sidebar_profile_row));
        // The old screen's row stays hidden, so after recreation only the new instance reacts to
        // logins.
        assertEquals(View.GONE, old.findViewById(R.id.layout_sidebar_profile_row).getVisibility());
    }

    /** Native graphics: Glide's centre crop draws the picture's pixels into the bitmap it shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rightSidebarMarksUnreadPromotionsAndRefreshes() throws Exception {
        startMain(null);
        LinearLayout promotions = main.findViewById(R.id.layout_sidebar_promotions_container_linear_layout);
        RecyclerView news = main.findViewById(R.id.activity_main_news_list_view);
        // Promotions and news load over the network, so both are awaited; the sidebar holds three
        // promotion rows.
        waitUntil(() -> promotions.getChildCount() == 3 && news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getItemCount());
        // Glide shows each news row's picture, decoded from the stand-in's PNG.
        waitUntil(() -> news.getChildCount() == 2 && picture(news, 0) instanceof BitmapDrawable && picture(news, 1) instanceof BitmapDrawable);
        // Fetches the same PNG from the server and compares its top-left pixel with the shown
        // bitmap's, so the row displays that image's pixels.
        try (okhttp3.Response served = new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "/files/news-1.png").build()).execute()) {
            byte[] png = served.body().bytes();
            int colour = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(0, 0);
            assertEquals(colour, ((BitmapDrawable) picture(news, 0)).getBitmap().getPixel(0, 0));
        }
        assertEquals(Arrays.asList("Gym Prima", "Lab Klinik Utama", "Kopi Nusantara"), Arrays.asList(merchant(promotions, 0), merchant(promotions, 1), merchant(promotions, 2)));
        // Before any is opened, all three promotions carry the new label.
        assertEquals(Arrays.asList(true, true, true), Arrays.asList(isNew(promotions, 0), isNew(promotions, 1), isNew(promotions, 2)));

        // Opening the first promotion passes it as a string extra holding its merchant name and
        // stores its id, p3, as read.
        promotions.getChildAt(0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), name(detail));
        assertTrue(detail.getStringExtra("promotion").contains("Gym Prima"));
        assertEquals(Arrays.asList("p3"), StoreManager.getManager().getReadPromotionIds());

        View first = promotions.getChildAt(0);
        SwipeRefreshLayout refresh = main.findViewById(R.id.layout_sidebar_swipe_refresh_layout);
        refresh(refresh);
        // Waiting for the spinner to stop means the rows have been rebuilt; a different view in
        // the first slot proves it.
        waitUntil(() -> !refresh.isRefreshing());
        assertNotEquals(first, promotions.getChildAt(0));
        assertEquals(Arrays.asList(false, true, true), Arrays.asList(isNew(promotions, 0), isNew(promotions, 1), isNew(promotions, 2)));

        // Opening the full index marks every promotion read; new ids follow p3 with no duplicate
        // of it, giving p3, p4, p2.
        assertEquals(ChoosePromotionActivity.class.getName(), name(click(R.id.layout_sidebar_view_promotion_index_text_view)));
        assertEquals(Arrays.asList(false, false, false), Arrays.asList(isNew(promotions, 0), isNew(promotions, 1), isNew(promotions, 2)));
        assertEquals(Arrays.asList("p3", "p4", "p2"), StoreManager.getManager().getReadPromotionIds());
    }

    private static Drawable picture(RecyclerView news, int i) {
        return ((ImageView) news.getChildAt(i).findViewById(R.id.li_news_logo_image_view)).getDrawable();
    }

    private static String merchant(LinearLayout promotions, int i) {
        return ((TextView) promotions.getChildAt(i).findViewById(R.id.sidebar_promotion_merchant_name_text_view)).getText().toString();
    }

    /**
     * A promotion counts as new exactly while its new label is visible.
     */
    private static boolean isNew(LinearLayout promotions, int i) {
        return promotions.getChildAt(i).findViewById(R.id.sidebar_promotion_new_text_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void myHealthSyncRunsWhenADayHasPassed() throws Exception {
        logIn();
        long now = System.currentTimeMillis() / 1000;
        // A last sync one hour ago is under a day, so launching must not sync.
        StoreManager.getManager().setMyHealthLastSyncTimestamp(now - 3600);
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = startMain(null);
        RecyclerView news = main.findViewById(R.id.activity_main_news_list_view);
        waitUntil(() -> news.getAdapter() != null);
        // The server still reports timestamp 0 for the member, so no sync was sent on launch.
        assertTrue(lastSync().contains("\"timestamp\":0"));

        // 86401 seconds is one second over a day, so the next resume must sync; pause then resume
        // reruns the check without recreating the screen.
        StoreManager.getManager().setMyHealthLastSyncTimestamp(now - 86401);
        controller.pause().resume();
        // The app stores its own sync time once the sync completes, so reaching the test's start
        // second confirms the new sync.
        waitUntil(() -> StoreManager.getManager().getMyHealthLastSyncTimestamp() >= now);
        // The server stamps the put, the app its answer: the same second or the app's a little later.
        long serverTime = Long.parseLong(lastSync().replaceAll(".*\"timestamp\":(\\d+).*", "$1"));
        assertTrue(serverTime >= now && serverTime <= StoreManager.getManager().getMyHealthLastSyncTimestamp());
        waitUntil(() -> shows(main.getWindow().getDecorView(), main.getString(R.string.main_my_health_sync_success_text)));
    }

    private String lastSync() throws Exception {
        Request request = new Request.Builder().url(server.baseUrl() + "/myhealth/last_sync?member_no=M0001").build();
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /**
     * Depth-first search: true when any TextView with exactly this text is shown; a matching but
     * hidden view only fails its own branch and siblings are still searched.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void invalidTokenLaunchOpensLogin() throws Exception {
        logIn();
        // Marking first load done keeps the intro from starting, so the only launch seen is the
        // relaunch.
        StoreManager.getManager().setFirstLoad(false);
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        String token = StoreManager.getManager().getLoggedInUser().getAccessToken();
        // Revokes the token on the server while the app still holds it.
        post("/aad/logout", token, "AccessToken", token);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // The relaunch is started from the application, so it is awaited on the application's
        // shadow; peek leaves it for the next line to take.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent relaunch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), name(relaunch));
        // EXTRA_SUBJECT carries the reason "invalid-token", which the home screen reads on start.
        assertEquals("invalid-token", relaunch.getStringExtra(Intent.EXTRA_SUBJECT));

        // Launched with that intent, home goes straight to login.
        startMain(relaunch);
        assertEquals(LoginActivity.class.getName(), name(shadowOf(main).getNextStartedActivity()));
    }
}
