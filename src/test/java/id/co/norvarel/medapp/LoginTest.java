/*
 * Drives login, one-time-code checks and account linking against the API stub held in the
 * inherited `server`, whose outbox records each mail it sends. otpFor, mailedOtp and submit are
 * used in that order: logging in through the API makes the stub mail a code, the OTP screen opens
 * with the same credentials, the digits of the newest mail are read, and a code is typed and
 * submitted. Requests run asynchronously, so results are awaited with waitUntil. The logged-in
 * user and profile are read back from the StoreManager singleton.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import id.co.norvarel.apistub.ApiStubServer;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.ProfileModel;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class LoginTest extends ScreenTestSupport {

    /**
     * getError is a CharSequence or null; null passes through unchanged, so the assertions compare
     * it with a string resource or with null.
     */
    static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    private OTPActivity otpFor(String username, String password) throws Exception {
        // This call makes the stub mail a code before the screen opens, and mailedOtp reads that
        // mail.
        post("/aad/login", null, "Username", username, "Password", password);
        // These are the same extras the login screen puts on its OTP intent, as the first test
        // checks.
        Intent intent = new Intent().putExtra("username", username).putExtra("password", password);
        return Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    private String mailedOtp() {
        // Reads the newest mail and drops every non-digit, so after a resend this returns the
        // second code.
        return server.outbox.get(server.outbox.size() - 1).body().replaceAll("\\D", "");
    }

    private void submit(OTPActivity otp, String code) {
        ((TextView) otp.findViewById(R.id.pinview)).setText(code);
        otp.findViewById(R.id.submit_otp).performClick();
    }

    @Test
    public void loginChecksFieldsAndOpensOtp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.login_username_edit_text);
        EditText password = login.findViewById(R.id.login_password_edit_text);
        View logIn = login.findViewById(R.id.login_log_in_button);
        // With both fields empty, only the username error is checked.
        logIn.performClick();
        assertEquals(login.getString(R.string.login_error_empty_username), error(username));
        username.setText("budi@example.com");
        logIn.performClick();
        assertEquals(login.getString(R.string.login_error_empty_password), error(password));
        // Neither refused attempt made the stub send a mail.
        assertTrue(server.outbox.isEmpty());

        password.setText("Budi#2023");
        logIn.performClick();
        // The stub refuses this password, and its message appears in a dialog.
        waitUntil(() -> "Invalid username or password".equals(dialogMessage()));
        password.setText("Budi#2024");
        logIn.performClick();
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent otp = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("budi@example.com", otp.getStringExtra("username"));
        assertEquals("Budi#2024", otp.getStringExtra("password"));
        // A successful login mails the code to the username's address.
        assertEquals("budi@example.com", server.outbox.get(0).to());

        login.findViewById(R.id.login_register_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.login_forgot_password_text_view).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otpVerifiedStoresProfileAndRefreshesHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView sidebarName = main.findViewById(R.id.layout_sidebar_profile_text_view);
        OTPActivity otp = otpFor("budi@example.com", "Budi#2024");
        String code = mailedOtp();
        // Picks a code that is sure to differ from the mailed one: 111111 if the mail holds
        // 000000, otherwise 000000.
        submit(otp, code.equals("000000") ? "111111" : "000000");
        waitUntil(() -> "Invalid OTP code".equals(dialogMessage()));
        // A refused code stores no user.
        assertNull(StoreManager.getManager().getLoggedInUser());
        otp.findViewById(R.id.clear_button).performClick();
        assertEquals("", ((TextView) otp.findViewById(R.id.pinview)).getText().toString());

        submit(otp, code);
        // Verification is asynchronous, so the test waits for the stored profile.
        waitUntil(() -> StoreManager.getManager().getLoggedInUserProfile() != null);
        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();
        assertEquals("Budi Santoso", profile.getName());
        assertEquals("M0001", profile.getMemberNumber());
        assertEquals("budi@example.com", profile.getEmail());
        // Runs the main looper's pending work so the sidebar of the home screen, built before the
        // login, shows the new name.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Budi Santoso", sidebarName.getText().toString());

        Intent home = shadowOf(otp).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Exact equality means no flag other than these two is set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        // Clearing the recorded dialogs first lets the next two lines show that a home screen
        // opened after login shows no dialog.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, home).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void otpResendsOnlyAfterTheCountdown() throws Exception {
        OTPActivity otp = otpFor("budi@example.com", "Budi#2024");
        TextView resend = otp.findViewById(R.id.resend_counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds the label shows between 50 and 69 seconds left, and a click then opens
        // no dialog.
        assertTrue(resend.getText().toString().matches("Kirim ulang dalam [56]\\d"));
        resend.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // The clock is now 91 seconds in; in the next test 88.5 seconds leaves 1 second, so the
        // countdown has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Kirim ulang", resend.getText().toString());
        String first = mailedOtp();
        resend.performClick();
        waitUntil(() -> resend.getText().toString().matches("Kirim ulang dalam [89]\\d"));
        // Two mails are the login's and this resend's, which shows that the click during the
        // countdown sent nothing.
        assertEquals(2, server.outbox.size());
        // Once a new code has been sent, the stub refuses the first one.
        assertTrue(post("/aad/verify_otp", null, "Username", "budi@example.com", "Password", "Budi#2024", "OTP", first).contains("Invalid OTP code"));
    }

    @Test
    public void otpResendsAfterACountdownWhoseLastTickCameLate() throws Exception {
        OTPActivity otp = otpFor("budi@example.com", "Budi#2024");
        TextView resend = otp.findViewById(R.id.resend_counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(88500));
        assertEquals("Kirim ulang dalam 1", resend.getText().toString());
        // The main thread is busy for two seconds, so the countdown's next turn is its finish.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kirim ulang", resend.getText().toString());
        resend.performClick();
        waitUntil(() -> resend.getText().toString().matches("Kirim ulang dalam [89]\\d"));
        assertEquals(2, server.outbox.size());
    }

    @Test
    public void otpStopsAfterFiveFailures() throws Exception {
        OTPActivity otp = otpFor("budi@example.com", "Budi#2024");
        String wrong = failFourTimes(otp);
        submit(otp, wrong);
        // The fifth wrong code closes the screen, clears the resend label and shows the wait
        // message.
        waitUntil(otp::isFinishing);
        assertEquals("Please wait 30 minutes before requesting a new email", ((TextView) otp.findViewById(R.id.message_view)).getText().toString());
        assertEquals("", ((TextView) otp.findViewById(R.id.resend_counter)).getText().toString());
        // The lockout is held by the stub, so a fresh API login is refused with the same wait
        // text.
        assertTrue(post("/aad/login", null, "Username", "budi@example.com", "Password", "Budi#2024").contains("Please wait 30 minutes"));
    }

    @Test
    public void otpStopsWhenTheFifthFailureIsNotJson() throws Exception {
        OTPActivity otp = otpFor("budi@example.com", "Budi#2024");
        String wrong = failFourTimes(otp);
        // The fifth answer is a gateway's error page in place of the API's.
        int port = Integer.getInteger("medapp.stubPort");
        server.stop();
        HttpServer gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every path answers 502 with an HTML body, whatever the request.
        gateway.createContext("/", x -> {
            byte[] page = "<html>Bad Gateway</html>".getBytes();
            x.getResponseHeaders().set("Content-Type", "text/html");
            x.sendResponseHeaders(502, page.length);
            x.getResponseBody().write(page);
            x.close();
        });
        gateway.start();
        try {
            submit(otp, wrong);
            waitUntil(otp::isFinishing);
            assertEquals("Please wait 30 minutes before requesting a new email", ((TextView) otp.findViewById(R.id.message_view)).getText().toString());
        } finally {
            gateway.stop(0);
            // Runs even when an assertion fails, so the stub is back on its port and `server`
            // refers to the running one.
            server = ApiStubServer.start(port);
        }
    }

    /** Four wrong codes, each refused with the screen still open; the wrong code. */
    private String failFourTimes(OTPActivity otp) throws Exception {
        String wrong = mailedOtp().equals("000000") ? "111111" : "000000";
        for (int i = 1; i <= 4; i++) {
            // Clearing the recorded dialogs makes waitUntil wait for this submit's dialog, not the
            // previous failure's dialog with the same text.
            ShadowDialog.reset();
            submit(otp, wrong);
            waitUntil(() -> "Invalid OTP code".equals(dialogMessage()));
            assertFalse(otp.isFinishing());
        }
        return wrong;
    }

    @Test
    public void memberNumberDialogLinksTheAccount() throws Exception {
        // For this account a verified code leads to a member-number dialog instead of a stored
        // profile.
        OTPActivity otp = otpFor("ani@example.com", "Ani#2024");
        submit(otp, mailedOtp());
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        View popUp = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        EditText memberNo = popUp.findViewById(R.id.login_pop_up_member_no_edit_text);
        EditText cardNo = popUp.findViewById(R.id.login_pop_up_card_no_edit_text);
        EditText birthDate = popUp.findViewById(R.id.login_pop_up_birth_date_edit_text);
        View logIn = popUp.findViewById(R.id.login_pop_up_log_in_button);
        logIn.performClick();
        assertEquals(otp.getString(R.string.login_error_empty_member_number), error(memberNo));
        memberNo.setText("M0004");
        cardNo.setText("8000200000000001");
        logIn.performClick();
        // Member and card numbers are filled, so the birth date is the next field reported.
        assertEquals(otp.getString(R.string.login_error_empty_birth_date), error(birthDate));

        birthDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 0 is January and the field shows 15-Jan-1990.
        picker.updateDate(1990, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picker's result reaches the field only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("15-Jan-1990", birthDate.getText().toString());
        logIn.performClick();
        waitUntil(() -> StoreManager.getManager().getLoggedInUserProfile() != null);
        assertEquals("Ani Wijaya", StoreManager.getManager().getLoggedInUserProfile().getName());
        assertEquals("M0004", StoreManager.getManager().getLoggedInUserProfile().getMemberNumber());
        String token = StoreManager.getManager().getLoggedInUser().getAccessToken();
        // After linking, the stub maps M0004 to this address for the new access token.
        assertTrue(post("/aad/get_email_address", token, "MemberNo", "M0004").contains("ani@example.com"));
    }
}
