/*
 * Robolectric tests for the points programme screens, run against the stub API server. The @Before
 * logs in, opens the information screen, waits for its content and captures the intents its two
 * links start. The tests reuse those intents to open the check (redeem) and upload-claim screens,
 * each carrying the same point_information extra. Helpers drive MaterialDialog lists,
 * DatePickerDialogs and the camera or gallery results that fill the three claim photos.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.apistub.ApiStubServer;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** PointInformationActivity, PointCheckActivity (redeem) and PointUploadClaimActivity. */
public class PointTest extends ScreenTestSupport {

    private PointInformationActivity information;
    /**
     * Intents started by the check-point and upload-claim links, kept so each test can open its
     * screen exactly as the information screen would.
     */
    private Intent check, upload;

    /** Opens the programme's information as the member does and keeps the two intents it starts. */
    @Before
    public void logInAndOpenInformation() throws Exception {
        logIn();
        ClaimTest.clearFileProviderRoots();
        // Camera and storage permissions are granted before any activity is built; the upload test
        // expects camera and gallery intents to start from its photo entries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        information = Robolectric.buildActivity(PointInformationActivity.class).setup().get();
        // The programme loads asynchronously, and its scroll view becomes visible once shown. The
        // links are clicked only after that wait.
        waitUntil(() -> information.findViewById(R.id.activity_point_information_scroll_view).getVisibility() == View.VISIBLE);
        information.findViewById(R.id.activity_point_information_check_point_text_view).performClick();
        // getNextStartedActivity pops the queue, so each call returns the intent from the click
        // just before it.
        check = shadowOf(information).getNextStartedActivity();
        information.findViewById(R.id.activity_point_information_upload_claim_text_view).performClick();
        upload = shadowOf(information).getNextStartedActivity();
    }

    @Test
    public void informationShowsTheProgrammeAndOpensCheckAndUpload() {
        assertEquals("Program Poin Sehat", information.getTitle().toString());
        // The period is shown as a dd-MMM-yyyy range.
        assertEquals("01-Jul-2026 - 30-Jun-2027", text(information, R.id.activity_point_information_period_text_view));
        assertTrue(text(information, R.id.activity_point_information_content_text_view).startsWith("Kumpulkan poin"));
        assertEquals(PointCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(PointUploadClaimActivity.class.getName(), upload.getComponent().getClassName());
        assertTrue(check.getStringExtra("point_information").contains("Program Poin Sehat"));
        // Both screens receive the same point_information string.
        assertEquals(check.getStringExtra("point_information"), upload.getStringExtra("point_information"));
    }

    @Test
    public void prizeIsRedeemedWhenThePointsCoverIt() {
        PointCheckActivity activity = Robolectric.buildActivity(PointCheckActivity.class, check).setup().get();
        waitUntil(() -> activity.findViewById(R.id.activity_point_check_content_linear_layout).getVisibility() == View.VISIBLE);
        assertEquals("budi@example.com", text(activity, R.id.activity_point_check_email_text_view));
        // The member starts with 250 points, which decides which prizes pass below.
        assertEquals("250", text(activity, R.id.activity_point_check_total_points_text_view));

        // Submitting with no prize chosen only shows a message.
        activity.findViewById(R.id.activity_point_check_submit_button).performClick();
        assertEquals("Please choose a prize", message());
        // Prize entry 2 costs more than 250 points, so submitting it is refused.
        prize(activity, 2);
        activity.findViewById(R.id.activity_point_check_submit_button).performClick();
        assertEquals("Your points are not enough for this prize", message());
        // Entry 1 costs 200 points, which 250 covers.
        prize(activity, 1);
        assertEquals("Termos air (200 points)", text(activity, R.id.activity_point_check_select_redeem_prize_text_view));
        activity.findViewById(R.id.activity_point_check_submit_button).performClick();
        // The redeem call is asynchronous. The total drops from 250 by 200 to 50, and the test
        // polls for that.
        waitUntil(() -> text(activity, R.id.activity_point_check_total_points_text_view).equals("50"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // Reopening with the same intent shows 50 again, so the deduction was stored on the server
        // and not only shown on screen.
        PointCheckActivity again = Robolectric.buildActivity(PointCheckActivity.class, check).setup().get();
        waitUntil(() -> text(again, R.id.activity_point_check_total_points_text_view).equals("50"));
    }

    @Test
    public void pointClaimIsUploadedWithItsThreePhotos() throws IOException {
        PointUploadClaimActivity activity = Robolectric.buildActivity(PointUploadClaimActivity.class, upload).setup().get();
        waitUntil(() -> activity.findViewById(R.id.activity_point_upload_content_linear_layout).getVisibility() == View.VISIBLE);
        assertEquals("budi@example.com", text(activity, R.id.activity_point_upload_claim_email_edit_text));
        TextView hospital = activity.findViewById(R.id.activity_point_upload_claim_hospital_name_edit_text);
        // An empty hospital name stops the submit with an error on that field.
        activity.findViewById(R.id.activity_point_upload_claim_submit_button).performClick();
        assertNotNull(hospital.getError());
        hospital.setText("RS Medika Jakarta");
        // Months are zero-based, so (2026, 7, 10) is 10 August 2026, sent as 2026-08-10.
        date(activity, R.id.activity_point_upload_claim_start_date_text_view, 2026, 7, 10);
        // An end date of 8 August, before the start, is refused on submit.
        date(activity, R.id.activity_point_upload_claim_end_date_text_view, 2026, 7, 8);
        activity.findViewById(R.id.activity_point_upload_claim_submit_button).performClick();
        assertEquals("The end date cannot be earlier than the start date", message());
        date(activity, R.id.activity_point_upload_claim_end_date_text_view, 2026, 7, 13);

        // Photo 1 comes from the camera, and photos 2 and 3 from the library.
        camera(activity, R.id.activity_point_upload_claim_photo1_image_view);
        library(activity, R.id.activity_point_upload_claim_photo2_image_view);
        library(activity, R.id.activity_point_upload_claim_photo3_image_view);
        // Entry 2 on a filled photo opens ImageViewerActivity with that photo's file,
        // point_claim_3.jpg.
        choose(activity, R.id.activity_point_upload_claim_photo3_image_view, 2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), view.getComponent().getClassName());
        assertTrue(view.getStringExtra("filePath").endsWith("point_claim_3.jpg"));
        // Entry 3 empties photo 3, which is why the next submit asks for all three photos.
        choose(activity, R.id.activity_point_upload_claim_photo3_image_view, 3);
        activity.findViewById(R.id.activity_point_upload_claim_submit_button).performClick();
        assertEquals("Please attach all three photos", message());
        library(activity, R.id.activity_point_upload_claim_photo3_image_view);

        activity.findViewById(R.id.activity_point_upload_claim_submit_button).performClick();
        // The upload is asynchronous; the test waits both for the stub to record the claim and for
        // the success message.
        waitUntil(() -> !server.pointClaims.isEmpty() && message().equals("Your request has been sent"));
        ApiStubServer.Upload claim = server.pointClaims.get(0);
        assertEquals("RS Medika Jakarta", claim.fields().get("hospital_name"));
        // The dates picked as month 7 (August) arrive as 2026-08-10 and 2026-08-13, and the member
        // number is taken from the logged-in member.
        assertEquals("2026-08-10/2026-08-13/M0001", claim.fields().get("start_date") + "/" + claim.fields().get("end_date") + "/" + claim.fields().get("member_no"));
        assertEquals(Set.of("image1", "image2", "image3"), claim.files().keySet());
    }

    private static String message() {
        // Idles first, so a dialog posted by the preceding click is showing when its message is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialogMessage();
    }

    /** Taps `viewId` and entry `entry` of the dialog it opens. */
    private static void choose(Activity activity, int viewId, int entry) {
        // Opens the view's list dialog. The item click uses a row view built by the adapter for
        // that position, with the position also as id, then idles so the dialog's handler has run.
        activity.findViewById(viewId).performClick();
        ListView entries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void prize(Activity activity, int entry) {
        // Entry indexes follow the prize list order: entry 1 is the 200-point thermos and entry 2
        // costs more than 250.
        choose(activity, R.id.activity_point_check_select_redeem_prize_text_view, entry);
    }

    private static void date(Activity activity, int fieldId, int year, int month, int day) {
        // Sets the picker with a zero-based month, confirms, and idles so the field shows the
        // chosen date.
        activity.findViewById(fieldId).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void camera(Activity activity, int photoId) throws IOException {
        // Entry 0 is the camera. The picture is written into filesDir under the last path segment
        // of the EXTRA_OUTPUT URI, and the OK result carries no data, as with a camera that writes
        // to the output URI.
        choose(activity, photoId, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ClaimTest.writePicture(new File(activity.getFilesDir(), ((android.net.Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment()));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertNotNull(((ImageView) activity.findViewById(photoId)).getDrawable());
    }

    private static void library(Activity activity, int photoId) throws IOException {
        // Entry 1 is the library. A picture is written to the cache as library.png, and its URI
        // comes back as the result's data.
        choose(activity, photoId, 1);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        File picture = new File(activity.getCacheDir(), "library.png");
        ClaimTest.writePicture(picture);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(ClaimTest.uri(activity, picture)));
    }
}
