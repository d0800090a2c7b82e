/*
 * Robolectric tests of the registration, forgotten-password and change-password screens against
 * the server kept by ScreenTestSupport. Each test first clicks with empty or mismatched fields to
 * check the inline errors. It then sends the real request and waits for the server's dialog.
 * Finally it confirms the outcome by calling the /aad/login endpoint directly rather than through
 * the UI.
 */
package id.co.norvarel.medapp;

import static id.co.norvarel.medapp.LoginTest.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.medapp.classes.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends ScreenTestSupport {

    /**
     * Runs every task queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the positive button of the newest dialog, which must be a MaterialDialog or the cast
     * throws, then idles so the click's effects complete.
     */
    private static void ok() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Sends no token. The result is true only when the raw reply text contains the quoted word
     * success.
     */
    private boolean canLogIn(String username, String password) throws Exception {
        return post("/aad/login", null, "Username", username, "Password", password).contains("\"success\"");
    }

    @Test
    public void registerChecksFieldsAndCreatesTheAccount() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText memberNo = register.findViewById(R.id.register_member_number_edit_text);
        EditText birthDate = register.findViewById(R.id.register_birth_date_edit_text);
        EditText screenName = register.findViewById(R.id.register_screen_name_edit_text);
        EditText email = register.findViewById(R.id.register_email_edit_text);
        EditText password = register.findViewById(R.id.register_password_edit_text);
        EditText confirm = register.findViewById(R.id.register_confirm_password_edit_text);
        View button = register.findViewById(R.id.register_register_button);
        // With an empty form, each required field carries its own error. The screen name and
        // password fields are not checked in this step.
        button.performClick();
        assertEquals(register.getString(R.string.login_error_empty_member_number), error(memberNo));
        assertEquals(register.getString(R.string.register_error_empty_birth_date), error(birthDate));
        assertEquals(register.getString(R.string.register_error_empty_email), error(email));
        assertEquals(register.getString(R.string.register_error_empty_confirm_password), error(confirm));

        memberNo.setText("M0003");
        // The birth date is chosen through a date picker, not typed. Month 5 means June because
        // DatePicker months start at 0.
        birthDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2012, 5, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        email.requestFocus();
        email.setText("dimas@example.com");
        password.requestFocus();
        assertEquals("dimas", screenName.getText().toString());
        password.setText("Dimas#2026");
        confirm.setText("Dimas#2025");
        button.performClick();
        // The mismatch error sits on the password field. The latest dialog not being a progress
        // dialog shows the form stopped before submitting.
        assertEquals(register.getString(R.string.register_error_empty_confirm_password_not_equal), error(password));
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        confirm.setText("Dimas#2026");
        button.performClick();
        String title = register.getString(R.string.dialog_success_text);
        // The request completes asynchronously, so the test waits until an alert with the success
        // title is actually showing.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(register.isFinishing());
        // The first mail recorded by the server went to the newly registered address.
        assertEquals("dimas@example.com", server.outbox.get(0).to());
        assertTrue(canLogIn("dimas@example.com", "Dimas#2026"));
    }

    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        EditText username = forgot.findViewById(R.id.forgot_password_username_edit_text);
        View submit = forgot.findViewById(R.id.forgot_password_submit_button);
        submit.performClick();
        assertEquals(forgot.getString(R.string.forgot_password_error_empty_username), error(username));

        username.setText("budi@example.org");
        submit.performClick();
        // An unknown address produces the server's User not found message and leaves the screen
        // open for another try.
        waitUntil(() -> "User not found".equals(dialogMessage()));
        username.setText("budi@example.com");
        submit.performClick();
        waitUntil(() -> "A new password has been sent to your email".equals(dialogMessage()));
        ok();
        assertTrue(forgot.isFinishing());
        // The new password is recovered by stripping the fixed prefix from the mail body. The old
        // password Budi#2024 must no longer work.
        String newPassword = server.outbox.get(0).body().replace("Your new password is ", "");
        assertTrue(canLogIn("budi@example.com", newPassword));
        assertFalse(canLogIn("budi@example.com", "Budi#2024"));
    }

    @Test
    public void changePasswordUsesTheAccountEmail() throws Exception {
        // An expired session is refused with the server's message, which sends the user to login.
        logIn();
        String token = StoreManager.getManager().getLoggedInUser().getAccessToken();
        // Logging out on the server with the stored token invalidates it while the app still holds
        // it.
        post("/aad/logout", token, "AccessToken", token);
        Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        waitUntil(() -> "Invalid access token".equals(dialogMessage()));
        // EXTRA_SUBJECT of the started activity carries invalid-token.
        assertEquals("invalid-token", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));

        // A fresh login replaces the invalidated token before the real change-password run.
        logIn();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        View form = change.findViewById(R.id.activity_change_password_main_scroll_view);
        // The form becomes visible asynchronously, so typing waits until it is shown.
        waitUntil(() -> form.getVisibility() == View.VISIBLE);
        EditText current = change.findViewById(R.id.activity_change_password_current_password_edit_text);
        EditText newPassword = change.findViewById(R.id.activity_change_password_new_password_edit_text);
        EditText confirm = change.findViewById(R.id.activity_change_password_confirm_password_edit_text);
        View submit = change.findViewById(R.id.activity_change_password_submit_button);
        submit.performClick();
        assertEquals(change.getString(R.string.change_password_error_empty_current_password), error(current));
        assertEquals(change.getString(R.string.change_password_error_empty_new_password), error(newPassword));

        current.setText("Budi#2023");
        newPassword.setText("Budi#2025");
        confirm.setText("Budi#2026");
        submit.performClick();
        // With every field filled but new and confirm differing, the error goes on the confirm
        // field, unlike registration, which marks the password field.
        assertEquals(change.getString(R.string.change_password_error_confirm_password_not_equal), error(confirm));
        confirm.setText("Budi#2025");
        submit.performClick();
        // Budi#2023 is not the current password, so the server refuses with its own message.
        // Budi#2024 is, and the change then succeeds.
        waitUntil(() -> "Current password is wrong".equals(dialogMessage()));
        current.setText("Budi#2024");
        submit.performClick();
        waitUntil(() -> "Password changed".equals(dialogMessage()));
        ok();
        assertTrue(change.isFinishing());
        assertTrue(canLogIn("budi@example.com", "Budi#2025"));
    }
}
