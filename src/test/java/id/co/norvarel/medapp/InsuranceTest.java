/*
 * Builds the insurance screens with Robolectric and reads which activity each click starts from
 * the shadow's started-intent queue. The logged-in test calls the inherited logIn first. The
 * logged-out test uses the dialog helpers of InsuranceTestSupport to read and answer the login
 * prompt.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The insurance menu: each row opens its screen; logged out, the home screen's Insurance menu leads to the login.
 */
public class InsuranceTest extends InsuranceTestSupport {

    @Test
    public void menuRowsOpenTheirScreens() throws Exception {
        // The second test shows that, without a login, this activity is already finishing after
        // setup, so the login must come before building it.
        logIn();
        InsuranceActivity activity = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.insurance_list_view);
        Class<?>[] screens = {ProfileActivity.class, PolicyActivity.class, PlafondActivity.class,
                MedicillinCardActivity.class, ClaimActivity.class, DocumentActivity.class};
        // Checking the count first ties the screens array to the adapter, so an added or dropped
        // row fails here instead of going unchecked.
        assertEquals(screens.length, menu.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            // getNextStartedActivity removes the intent it returns, so each turn of the loop sees
            // only the intent started by its own click.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Row 1 is the policy row, matching PolicyActivity at index 1 of screens.
        assertEquals(activity.getString(R.string.insurance_policy_text), text(menu.getAdapter().getView(1, null, menu), R.id.insurance_name_text_view));
    }

    @Test
    public void loggedOutInsuranceMenuLeadsToLogin() {
        assertTrue(Robolectric.buildActivity(InsuranceActivity.class).setup().get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_insurance_menu_image_view).performClick();
        assertEquals(main.getString(R.string.dialog_please_login_text), dialogMessage());
        // clickDialogButton idles the main looper after the click, so the login intent is already
        // queued when it is read.
        clickDialogButton(DialogAction.POSITIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
