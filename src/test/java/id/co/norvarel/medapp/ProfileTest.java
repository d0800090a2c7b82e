/*
 * Robolectric tests of the profile and edit-profile screens, run against the local test server for
 * a member who is logged in and has camera permission. Each test builds a screen and waits for its
 * loading ProgressDialog to close. It then drives photo selection through choosePhoto, which opens
 * the photo source list, picks an entry and hands the screen a result as a camera or gallery app
 * would. The picture files are written beforehand with picture. A test counts an upload as done
 * once the stored profile's image URL and the server's profile JSON, read by serverProfile, both
 * name the new file.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.medapp.classes.StoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ProfileTest extends ScreenTestSupport {

    /**
     * The file in the files dir that tests fill before choosing the camera entry (0); that entry's
     * result carries no data, so the picture has to be on disk already.
     */
    private File photo;

    @Before
    public void logInWithCamera() throws Exception {
        // JUnit runs the base class's @Before first, so the server is up and the store is empty
        // when logIn stores the user and profile that the screens and serverProfile's token read.
        logIn();
        // Granted before any screen is built, so a camera pick does not wait on a runtime
        // permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "profile_photo.jpg");
        // FileProvider keeps the folders of the first test's app in a static cache; each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is read by reflection, and setAccessible lets it be read whatever its access;
        // get(null) works because the field is static.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Writes a picture as the camera or a gallery app would. */
    private static void picture(File file, int color) throws Exception {
        // A 400x300 bitmap filled with one colour, so each step of a test writes a picture that
        // differs from the one before (red, then blue, for example).
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. The try-with-resources closes the stream, so the file is
            // complete before the screen reads it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Picks an entry of the photo source list and answers the screen it opens with the picture. */
    private static void choosePhoto(Activity screen, View photoView, int option, Intent result) {
        // Clicking the photo view opens the source list as an AlertDialog. The tests use entry 0
        // for the camera and entry 1 for the gallery.
        photoView.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        // Idling runs the item click, so the screen's request for a result is recorded before it
        // is answered.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent the screen just started, and receiveResult sends
        // RESULT_OK with result back against that intent. A null result stands for the camera
        // answer, which carries no data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    private String serverProfile() throws Exception {
        // Uses the same member number and birth date as logIn, with the stored token; the tests
        // search the returned JSON for the Photo field.
        return post("/aad/get_member_profile", StoreManager.getManager().getLoggedInUser().getAccessToken(), "MemberNo", "M0001", "BirthDate", "1985-04-12");
    }

    private static void waitForProgress() {
        // Holds once the latest dialog is not a ProgressDialog or is no longer showing. If no
        // dialog has been shown, the instanceof check on null is false, so the wait ends at once.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void profileShowsTheServersCopyOfTheMember() throws Exception {
        // Changes the server's copy before the screen opens: Bank is emptied and the mobile
        // changed. The values checked after the wait can therefore only have come from a fresh
        // server read, not from the profile stored at login.
        post("/aad/edit_member_profile", StoreManager.getManager().getLoggedInUser().getAccessToken(), "MemberNo", "M0001", "Bank", "", "Mobile", "081299990000");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Checked before the wait, while the screen still shows the bank from the profile stored
        // at login.
        assertEquals("BCA", text(profile, R.id.activity_profile_bank_content_text_view));
        waitForProgress();
        assertEquals("Budi Santoso", text(profile, R.id.activity_profile_name_text_view));
        assertEquals("B", text(profile, R.id.activity_profile_initial_name_text_view));
        assertEquals("12-Apr-1985", text(profile, R.id.activity_profile_birth_date_content_text_view));
        assertEquals("Jakarta", text(profile, R.id.activity_profile_born_place_content_text_view));
        String[] genders = profile.getResources().getStringArray(R.array.gender_arrays);
        // The expected gender text is read from gender_arrays (entry 1), so the check follows the
        // app's own wording.
        assertEquals(genders[1], text(profile, R.id.activity_profile_gender_content_text_view));
        assertEquals("Jl. Melati 10, Jakarta Selatan", text(profile, R.id.activity_profile_address_content_text_view));
        assertEquals("081299990000", text(profile, R.id.activity_profile_mobile_content_text_view));
        assertEquals("1234567801", text(profile, R.id.activity_profile_rek_no_content_text_view));
        // The bank name row is hidden once the server's copy, whose Bank is empty, has been
        // applied.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_bank_name_row_linear_layout).getVisibility());
        // The server's answer also replaces the stored profile, so the new mobile reaches
        // StoreManager.
        assertEquals("081299990000", StoreManager.getManager().getLoggedInUserProfile().getMobile());
    }

    @Test
    public void photoFromCameraOrGalleryIsUploaded() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitForProgress();
        View frame = profile.findViewById(R.id.activity_profile_profile_picture_frame_layout);
        picture(photo, Color.RED);
        // Camera pick: the red picture is already in photo, and the result intent is null.
        choosePhoto(profile, frame, 0, null);
        // The server numbers uploads per member: the first is M0001-1.jpg, and the gallery upload
        // below becomes M0001-2.jpg.
        waitUntil(() -> StoreManager.getManager().getLoggedInUserProfile().getImageUrl().endsWith("M0001-1.jpg"));
        waitForProgress();
        // Once a photo is shown, the initial-letter placeholder is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_initial_name_text_view).getVisibility());
        assertTrue(serverProfile().contains("\"Photo\":\"M0001-1.jpg\""));

        File picked = new File(profile.getCacheDir(), "picked.jpg");
        picture(picked, Color.BLUE);
        // Gallery pick: the result's data is a file URI to the blue picture in the cache dir.
        choosePhoto(profile, frame, 1, new Intent().setData(Uri.fromFile(picked)));
        waitUntil(() -> StoreManager.getManager().getLoggedInUserProfile().getImageUrl().endsWith("M0001-2.jpg"));
        assertTrue(serverProfile().contains("\"Photo\":\"M0001-2.jpg\""));
    }

    /** A WebP picture picked from the gallery is uploaded as the others are. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void webpPhotoFromGalleryIsUploaded() throws Exception {
        // NATIVE graphics mode lets Bitmap.compress write real WebP bytes, which the screen then
        // has to decode and upload like a JPEG.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitForProgress();
        File picked = new File(profile.getCacheDir(), "picked.webp");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }
        choosePhoto(profile, profile.findViewById(R.id.activity_profile_profile_picture_frame_layout), 1,
                new Intent().setData(FileProvider.getUriForFile(profile, "id.co.norvarel.medapp.fileprovider", picked)));
        waitUntil(() -> StoreManager.getManager().getLoggedInUserProfile().getImageUrl().endsWith("M0001-1.jpg"));
    }

    @Test
    public void editProfileSavesThePhotoAndReturns() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitForProgress();
        profile.findViewById(R.id.activity_profile_edit_button).performClick();
        // The intent the profile screen started is used twice: to build the edit screen, and later
        // to route the edit screen's result back.
        Intent editIntent = shadowOf(profile).getNextStartedActivity();
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, editIntent).setup().get();
        assertEquals("B", text(edit, R.id.edit_profile_initial_name_text_view));
        picture(photo, Color.GREEN);
        choosePhoto(edit, edit.findViewById(R.id.edit_profile_profile_picture_image_view), 0, null);
        // On the edit screen the photo is only shown; the server's Photo stays empty until save,
        // as the next check proves.
        assertEquals(View.GONE, edit.findViewById(R.id.edit_profile_initial_name_text_view).getVisibility());
        assertTrue(serverProfile().contains("\"Photo\":\"\""));

        edit.findViewById(R.id.edit_profile_save_button).performClick();
        // Save runs off the main thread, so the test polls until the success dialog shows.
        waitUntil(() -> edit.getString(R.string.edit_profile_save_success).equals(dialogMessage()));
        assertTrue(serverProfile().contains("\"Photo\":\"M0001-1.jpg\""));
        assertTrue(StoreManager.getManager().getLoggedInUserProfile().getImageUrl().endsWith("M0001-1.jpg"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Handing RESULT_OK back to the profile screen makes it show the new photo, which hides
        // its initials.
        shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, profile.findViewById(R.id.activity_profile_initial_name_text_view).getVisibility());

        // Built with no intent; cancelling must still finish the screen.
        EditProfileActivity cancelled = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        cancelled.findViewById(R.id.edit_profile_cancel_button).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void editProfileSavedWithoutPickingAPhotoUploadsNone() throws Exception {
        // A photo file left on disk must not be uploaded when none was picked on this screen.
        picture(photo, Color.GREEN); // left from an earlier edit
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        edit.findViewById(R.id.edit_profile_save_button).performClick();
        waitUntil(() -> edit.getString(R.string.edit_profile_save_success).equals(dialogMessage()));
        assertTrue(serverProfile().contains("\"Photo\":\"\""));
    }
}
