/*
 * Shows alert dialogs with a title, a message and one OK button, and every method ends in
 * showDialog. The others pick the title string resource and build the message from a resource id,
 * raw text, an exception or a JSON error body. An optional listener is attached to the OK button;
 * with null the button has no callback.
 */
package id.co.norvarel.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;

import id.co.norvarel.medapp.MainActivity;
import id.co.norvarel.medapp.R;

import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {
    public static void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener onClickListener) {
        new AlertDialogWrapper.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok_button_text, onClickListener)
                .create()
                .show();
    }

    public static void showExceptionDialog(Context context, Exception e) {
        showExceptionDialog(context, e, null);
    }

    public static void showExceptionDialog(Context context, Exception e, DialogInterface.OnClickListener onClickListener) {
        String msg = e.getLocalizedMessage();

        // A timeout shows a fixed localized text in place of the exception's own message, which
        // for other exceptions can be null.
        if (e instanceof TimeoutException)
            msg = context.getString(R.string.dialog_timeout_exception_text);

        showDialog(context, context.getString(R.string.dialog_error_text), msg, onClickListener);
    }

    public static void showSuccessDialog(Context context, int msgResId) {
        showDialog(context, context.getString(R.string.dialog_success_text), context.getString(msgResId), null);
    }

    public static void showSuccessDialog(Context context, String msg) {
        showDialog(context, context.getString(R.string.dialog_success_text), msg, null);
    }

    public static void showSuccessDialog(Context context, String msg, DialogInterface.OnClickListener onClickListener) {
        showDialog(context, context.getString(R.string.dialog_success_text), msg, onClickListener);
    }

    public static void showWarningDialog(Context context, int msgResId) {
        showDialog(context, context.getString(R.string.dialog_warning_text), context.getString(msgResId), null);
    }

    public static void showWarningDialog(Context context, String msg) {
        showDialog(context, context.getString(R.string.dialog_warning_text), msg, null);
    }

    /**
     * The dialog's title is the information string, not the warning one.
     */
    public static void showWarningClaimDialog(Context context, String msg) {
        showDialog(context, context.getString(R.string.dialog_information_text), msg, null);
    }

    public static void showErrorDialog(Context context, int msgResId) {
        showDialog(context, context.getString(R.string.dialog_error_text), context.getString(msgResId), null);
    }

    public static void showErrorDialog(Context context, String msg) {
        // The match ignores case, so "Invalid Access Token" also matches. The login activity is
        // then started, and the error dialog is still shown afterwards.
        if (msg.toLowerCase().equals("invalid access token")) {
            Context ctx = context.getApplicationContext();

            Intent loginIntent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            loginIntent.putExtra(Intent.EXTRA_SUBJECT, "invalid-token");
            ContextCompat.startActivity(ctx, loginIntent, null);
        }

        showDialog(context, context.getString(R.string.dialog_error_text), msg, null);
    }

    public static void showErrorDialog(Context context, String msg, DialogInterface.OnClickListener onClickListener) {
        showDialog(context, context.getString(R.string.dialog_error_text), msg, onClickListener);
    }

    public static void showAPIExceptionDialog(Context context, String errMsg) {
        showAPIExceptionDialog(context, errMsg, null);
    }

    /**
     * errMsg is expected to be a JSON object with a "message" field, e.g. {"message":"Not found"}
     * shows "Not found". Non-JSON text or a missing field falls back to the generic fetch-error
     * text.
     */
    public static void showAPIExceptionDialog(Context context, String errMsg, DialogInterface.OnClickListener onClickListener) {
        String msg = "";

        try {
            JSONObject json = new JSONObject(errMsg);
            msg = json.getString("message");
        } catch (JSONException e) {
            msg = context.getString(R.string.dialog_error_fetch_text);
        }

        showDialog(context, context.getString(R.string.dialog_error_text), msg, onClickListener);
    }
}
