/*
 * Robolectric tests that drive the panic button's setup wizard and its press screen, then check
 * what gets stored and what gets sent. The setup test fills the four wizard pages and imports a
 * contact from the fake Contacts provider registered under the contacts authority. It then reloads
 * StoreManager from storage to inspect the saved PanicButtonModel. The press tests seed a finished
 * setup with storeSetUpPanicButton, press with no known location, choose to wait, and feed a GPS
 * fix through the shadow LocationManager. Each SMS shows up as a started activity and each e-mail
 * in the stub server's outbox. Clicks are followed by idling the main looper so posted work runs
 * before anything is asserted.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.apistub.ApiStubServer;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.EmergencyContactModel;
import id.co.norvarel.medapp.models.PanicButtonModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Panic button: the setup wizard with a contact picked from the device, and the press that alerts the contacts. */
public class PanicButtonTest extends ScreenTestSupport {

    /**
     * The application's LocationManager. Its Robolectric shadow is used to switch the GPS provider
     * on and to inject fixes into the activity under test.
     */
    private final LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

    /** The device's contacts: Siti Aminah (id 7) with one number and one e-mail address. */
    public static class Contacts extends ContentProvider {
        /**
         * Chooses its answer from the URI and the selection args only, and ignores projection,
         * selection and sort. The path /contacts/7 gives the contact row, and the phone data URI
         * gives the number when args is exactly {"7"}. Every other URI is answered as the e-mail
         * query, so the columns returned are fixed per branch.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c;
            if (uri.getPath().equals("/contacts/7")) {
                c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{"7", "Siti Aminah", "1"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                // The number is added only when the selection args equal {"7"}. Args {"8"}, for
                // example, give a cursor with the NUMBER column and zero rows.
                if (Arrays.equals(args, new String[]{"7"})) c.addRow(new Object[]{"0811-2233-44"});
            } else {
                // Catch-all branch: any URI not matched above, including the e-mail data URI, is
                // answered with an ADDRESS column.
                c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS});
                if (Arrays.equals(args, new String[]{"7"})) c.addRow(new Object[]{"siti@example.com"});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it keeps no state, so there is
            // nothing to set up.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The write methods change nothing. insert returns null and delete and update report zero
         * rows, so the data is always what query builds.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Clicks the view and then idles the main looper, so handlers and runnables posted by the
     * click (page changes, dialogs) have run before the caller asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly without idling the looper; callers that need posted work to run must
     * click or idle afterwards.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Grants both fine and coarse location on the application's shadow, so a check for either
     * permission passes.
     */
    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void setupSavesTheMembersDataAndContactsPickedFromTheDevice() {
        // Persists StoreManager's current in-memory state before the wizard opens, so the wizard
        // starts from that stored state.
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PanicButtonSetupActivity setup = Robolectric.buildActivity(PanicButtonSetupActivity.class).setup().get();
        click(setup, R.id.panic_button_setup_page_1_setup_button);
        type(setup, R.id.panic_button_setup_page_2_name_edit_text, "Budi Santoso");
        type(setup, R.id.panic_button_setup_page_2_address_edit_text, "Jl. Merdeka 1, Jakarta");
        // The birthday field opens a DatePickerDialog. updateDate takes a zero-based month, so
        // (1985, 3, 12) is 12 April 1985, matching the GregorianCalendar arguments checked after
        // saving.
        click(setup, R.id.panic_button_setup_page_2_birthday_edit_text);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1985, 3, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(setup, R.id.panic_button_setup_page_2_phone_number_edit_text, "081234567890");
        // Blood type B is chosen without a rhesus, so the first Next press must show the empty-rh
        // error dialog instead of advancing.
        click(setup, R.id.panic_button_setup_page_2_blood_type_b_text_view);
        click(setup, R.id.panic_button_setup_page_2_next_button);
        assertEquals(setup.getString(R.string.panic_button_error_empty_blood_type_rh), dialogMessage());
        click(setup, R.id.panic_button_setup_page_2_rh_type_minus_text_view);
        click(setup, R.id.panic_button_setup_page_2_next_button);
        // After minus is picked, Next reveals page 3's scroll view, which holds the contact form.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.panic_button_setup_page_3_scroll_view).getVisibility());

        // READ_CONTACTS is granted before the import button is pressed; the test then expects an
        // ACTION_PICK intent started for a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(setup, R.id.panic_button_setup_page_3_import_contact_button);
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult delivers contact URI .../contacts/7 as the picker's answer. The name,
        // number and e-mail queries it leads to are answered by Contacts, giving the three values
        // checked next.
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("Siti Aminah", text(setup, R.id.panic_button_setup_page_3_name_edit_text));
        assertEquals("0811-2233-44", text(setup, R.id.panic_button_setup_page_3_handphone_edit_text));
        assertEquals("siti@example.com", text(setup, R.id.panic_button_setup_page_3_email_edit_text));
        click(setup, R.id.panic_button_setup_page_3_save_contact_button);
        // The third indicator (index 2) is tapped after the imported contact is saved, so slot 2
        // is skipped. Its empty values appear as "//" in the saved list.
        LinearLayout indicators = setup.findViewById(R.id.panic_button_setup_page_3_contact_indicator_linear_layout);
        indicators.getChildAt(2).findViewById(R.id.layout_profile_indicator_contact_image_view).performClick();
        type(setup, R.id.panic_button_setup_page_3_name_edit_text, "Andi");
        type(setup, R.id.panic_button_setup_page_3_handphone_edit_text, "081399887766");
        type(setup, R.id.panic_button_setup_page_3_email_edit_text, "andi@example.com");
        click(setup, R.id.panic_button_setup_page_3_save_contact_button);
        click(setup, R.id.panic_button_setup_page_3_next_button);
        type(setup, R.id.panic_button_setup_page_4_message_edit_text, "I have asthma, please come.");
        click(setup, R.id.panic_button_setup_page_4_add_my_location_check_button);
        click(setup, R.id.panic_button_setup_page_4_save_button);

        // Saving finishes the wizard. Reloading with load before reading proves the data reached
        // storage and was not only held in memory.
        assertTrue(setup.isFinishing());
        StoreManager.getManager().load(RuntimeEnvironment.getApplication());
        PanicButtonModel saved = StoreManager.getManager().getPanicButton();
        assertTrue(saved.isHasBeenSetup());
        assertEquals(Arrays.asList("Budi Santoso", "Jl. Merdeka 1, Jakarta", "B", "minus", "081234567890", "I have asthma, please come."),
                Arrays.asList(saved.getName(), saved.getAddress(), saved.getBloodType(), saved.getRhType(), saved.getPhoneNumber(), saved.getMessage()));
        assertEquals(new GregorianCalendar(1985, 3, 12).getTime(), saved.getBirthDate());
        assertTrue(saved.isAddMyLocation());
        List<String> contacts = new ArrayList<>();
        for (EmergencyContactModel c : saved.getContactsModel()) {
            contacts.add(c.getName() + "/" + c.getHandphone() + "/" + c.getEmail());
        }
        // Each contact is joined as name/phone/email. The untouched middle slot has three empty
        // strings and joins to "//".
        assertEquals(Arrays.asList("Siti Aminah/0811-2233-44/siti@example.com", "//", "Andi/081399887766/andi@example.com"), contacts);
    }

    @Test
    public void pressWaitsForTheLocationThenSendsItBySmsAndEmail() {
        // The activity is now waiting for a fix, and no started activity here shows that nothing
        // is sent before a location exists.
        PanicButtonActivity activity = pressAndWaitForTheLocation();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        // The fix at -6.2,106.8 is injected and the looper idled, so the location callback and the
        // sending it triggers run before the intents are read.
        shadowOf(locations).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedActivity pops the queue. The expected order is Andi's SMS first and Siti's
        // second, the reverse of the seeded contact order.
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:081399887766", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Dear Andi,"));
        sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0811223344", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Dear Siti,\n\nThis is an emergency message from Budi Santoso."));
        // The body comes from the seeded model: "AB" with "plus" prints as "AB+", lines are joined
        // with \n, and the location is the plain "lat,lng" pair.
        assertTrue(body, body.contains("Blood type: AB+\nPhone: 081234567890\n\nI have asthma, please come.\n\nEmergency contact 1: Siti\nPhone 1: 0811223344\n"));
        assertTrue(body, body.contains("My location: -6.2,106.8\n"));

        // The confirmation MaterialDialog appears asynchronously, so the test polls for it instead
        // of reading the latest dialog at once.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirmation.isShowing());
        // The success text is read from the first child of the dialog's custom view.
        assertEquals(activity.getString(R.string.panic_button_success_message_text),
                ((TextView) ((ViewGroup) confirmation.getCustomView()).getChildAt(0)).getText().toString());
        // Exactly one mail is expected, addressed to Siti, the only seeded contact with an e-mail.
        // Its greeting still names both contacts, lines break with <br>, and the location is a
        // maps query link.
        assertEquals(1, server.outbox.size());
        ApiStubServer.Mail mail = server.outbox.get(0);
        assertEquals("siti@example.com", mail.to());
        assertTrue(mail.body(), mail.body().startsWith("Dear Siti,Andi,<br><br>This is an emergency message from Budi Santoso."));
        assertTrue(mail.body(), mail.body().contains("My location: https://maps.google.com/?q=-6.2,106.8<br>"));
    }

    @Test
    public void setupShowsTheStoredBloodTypeAndRh() {
        storeSetUpPanicButton();
        PanicButtonSetupActivity setup = Robolectric.buildActivity(PanicButtonSetupActivity.class).setup().get();
        // A selected blood type or rh button shows white text. With AB and plus stored, both must
        // already appear selected when setup opens.
        int white = setup.getColor(R.color.white);
        assertEquals(white, ((TextView) setup.findViewById(R.id.panic_button_setup_page_2_blood_type_ab_text_view)).getCurrentTextColor());
        assertEquals(white, ((TextView) setup.findViewById(R.id.panic_button_setup_page_2_rh_type_plus_text_view)).getCurrentTextColor());
    }

    @Test
    public void cancellingTheWaitForTheLocationSendsNothing() {
        PanicButtonActivity activity = pressAndWaitForTheLocation();
        // Cancelling the waiting dialog before a fix arrives must stop the send: after the fix and
        // an idle, no SMS activity has started.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(locations).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A press with no location known yet, on a set-up panic button, answered by choosing to wait for one. */
    private PanicButtonActivity pressAndWaitForTheLocation() {
        // Seeds a finished setup and grants location before the activity is built, so the press
        // goes straight to the location lookup.
        storeSetUpPanicButton();
        grantLocation();
        // GPS is enabled on the shadow before the activity is created, so the provider is already
        // on when the activity starts.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PanicButtonActivity activity = Robolectric.buildActivity(PanicButtonActivity.class).setup().get();
        click(activity, R.id.panic_button_image_view);
        // With no fix yet, the press shows the location-not-found dialog. Its NEGATIVE action is
        // the choice to wait, and it is clicked next.
        assertEquals(activity.getString(R.string.panic_button_location_not_found), dialogMessage());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        return activity;
    }

    /** A finished setup: blood type AB+, location wanted, contacts Siti (with e-mail) and Andi. */
    private static void storeSetUpPanicButton() {
        // Builds the model that the press and setup tests load from storage.
        PanicButtonModel panic = new PanicButtonModel();
        panic.setName("Budi Santoso");
        panic.setAddress("Jl. Merdeka 1, Jakarta");
        // Month 3 is zero-based April, giving 12 April 1985.
        panic.setBirthDate(new GregorianCalendar(1985, 3, 12).getTime());
        panic.setBloodType("AB");
        panic.setRhType("plus");
        panic.setPhoneNumber("081234567890");
        panic.setMessage("I have asthma, please come.");
        panic.setIsAddMyLocation(true);
        // The third contact has only empty strings and stands for a blank slot next to the two
        // real contacts.
        panic.setContactsModel(new ArrayList<>(Arrays.asList(new EmergencyContactModel("Siti", "0811223344", "siti@example.com"),
                new EmergencyContactModel("Andi", "081399887766", ""), new EmergencyContactModel("", "", ""))));
        // Marking the model as set up is what separates these tests from the last one, where a
        // press leads to setup instead.
        panic.setHasBeenSetup(true);
        StoreManager.getManager().setPanicButton(panic);
        // Saved to storage, because the activities under test load the model from there.
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
    }

    @Test
    public void beforeSetupThePanicButtonLeadsToSetup() {
        // Persists the manager's state without seeding a panic button, so no finished setup is
        // stored.
        StoreManager.getManager().save(RuntimeEnvironment.getApplication());
        grantLocation();
        // Only create() runs. The test expects the activity to be finishing at that point, having
        // started the setup activity instead.
        PanicButtonActivity activity = Robolectric.buildActivity(PanicButtonActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(PanicButtonSetupActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
