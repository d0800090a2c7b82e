package id.co.norvarel.medapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Helpers of the insurance screen tests: the family lists and the dialogs.
 */
public abstract class InsuranceTestSupport extends ScreenTestSupport {

    /** Starts a family list screen, waits for its rows, taps row `row` and answers the intent it starts. */
    protected Intent tapMember(Class<? extends Activity> screen, int listId, int row) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ListView list = activity.findViewById(listId);
        waitUntil(() -> list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The last dialog shown (the app's dialogs are material-dialogs' MaterialDialog), once one is shown. */
    protected static MaterialDialog dialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return dialog().getContentView().getText().toString();
    }

    protected static void clickDialogButton(DialogAction which) {
        MaterialDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
