/*
 * Robolectric tests of the claim menu and the three-page form for a new claim: page 1 holds the
 * disclaimer, family member, claim type and amount, page 2 the document slots, page 3 the
 * confirmation and submit. Each test logs in, clears FileProvider's cached roots, and grants the
 * camera permission before opening the form. Documents are attached by catching the intent a slot
 * starts for its result, writing a file where that intent expects one, and delivering the result
 * back. The submit test then checks the zip the server received and the claim history that server
 * returns.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.medapp.classes.StoreManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ClaimActivity's menu and AddClaimActivity's three-page claim form. */
public class ClaimTest extends ScreenTestSupport {

    /**
     * The form under test, set by `openForm` and used by every helper.
     */
    private AddClaimActivity activity;

    @Before
    public void logInAndGrant() throws Exception {
        logIn();
        clearFileProviderRoots();
        // The camera permission is granted up front so the camera choice starts its intent without
        // asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void menuOpensNewClaimAndHistory() {
        ClaimActivity menu = Robolectric.buildActivity(ClaimActivity.class).setup().get();
        menu.findViewById(R.id.claim_add_claim_button_image_view).performClick();
        assertEquals(AddClaimActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.claim_claim_history_button_image_view).performClick();
        assertEquals(ClaimHistoryActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void claimIsSentAsOneZipAndTheTicketShown() throws IOException {
        openForm();
        TextView disclaimer = activity.findViewById(R.id.activity_add_claim_page_1_disclaimer_text_view);
        // The disclaimer text is checked only by how it starts.
        assertTrue(disclaimer.getText().toString().startsWith("Saya menyatakan"));
        LinearLayout members = activity.findViewById(R.id.activity_add_claim_family_members_linear_layout);
        // One row per family member from the login data; tapping row 1 chooses the second member,
        // who is later named on page 3.
        assertEquals(3, members.getChildCount());
        members.getChildAt(1).findViewById(R.id.layout_add_claim_family_member_relative_layout).performClick();

        // Next with no claim type: the field says so and page 1 stays.
        tick();
        next(R.id.activity_add_claim_page_1_next_button);
        assertNotNull(text(R.id.activity_add_claim_claim_type_auto_complete_text_view).getError());
        choose(R.id.activity_add_claim_claim_type_auto_complete_text_view, R.array.add_claim_claim_items, 1);
        // Claim type 1 shows the extra consultation type field, which this test then fills.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_claim_consultation_type_container_view).getVisibility());
        choose(R.id.activity_add_claim_consultation_type_auto_complete_text_view, R.array.add_claim_consultation_items, 1);
        choose(R.id.activity_add_claim_submission_claim_type_auto_complete_text_view, R.array.add_claim_submission_claim_items, 0);
        text(R.id.activity_add_claim_total_claim_edit_text).setText("1500000");
        text(R.id.activity_add_claim_hospital_name_edit_text).setText("RS Medika Jakarta");
        next(R.id.activity_add_claim_page_1_next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_claim_page_2_scroll_view).getVisibility());

        // Slots 0-2 are required for this claim type: next without them is refused.
        next(R.id.add_claim_page_2_next_button);
        // Slot titles of required documents end in "*", and the missing ones get an error on Next.
        assertNotNull(slotTitle(0).getError());
        assertTrue(slotTitle(2).getText().toString().endsWith("*"));
        camera(0);
        // The three required slots are filled from the three sources: camera, gallery and file
        // browser.
        gallery(1);
        browse(2, "kwitansi.pdf");
        next(R.id.add_claim_page_2_next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_claim_page_3_scroll_view).getVisibility());
        // Page 3 lists one confirmation row per attached document.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.activity_add_claim_document_list_confirmation_linear_layout)).getChildCount());
        assertEquals("Sari Santoso", ((TextView) activity.findViewById(R.id.activity_add_claim_family_member_confirmation_linear_layout)
                .findViewById(R.id.layout_add_claim_family_member_name_text_view)).getText().toString());

        activity.findViewById(R.id.add_claim_page_3_submit_button).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The upload is asynchronous, so the test waits for the server's record of the zip and for
        // the success dialog.
        waitUntil(() -> !server.claimZips.isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.layout_add_claim_success_ticket_text_view) != null);
        String ticket = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.layout_add_claim_success_ticket_text_view)).getText().toString();
        // The ticket shown to the user is the key the server stored the zip under.
        assertEquals(server.claimZips.keySet().iterator().next(), ticket);
        // Entries keep upload order: the camera and gallery slots are stored under their slot
        // names as .jpg, and the browsed file keeps its own name.
        assertEquals(List.of("add_claim_claimform.jpg", "add_claim_receipt.jpg", "kwitansi.pdf"), entries(server.claimZips.get(ticket)));
        // History is asked for the chosen member with "%" as a match-all value for the other
        // filters.
        String history = post("/aad/get_history_claim", StoreManager.getManager().getLoggedInUser().getAccessToken(), "MemberNo", "M0002",
                "BirthDate", "1987-09-03", "ClaimDate", "%", "Hospital", "%", "Coverage", "%", "Status", "%");
        assertTrue(history, history.contains(ticket) && history.contains("Dokter Spesialis") && history.contains("Rawat Jalan / Dental"));
    }

    @Test
    public void attachedSlotIsViewedAndRemoved() throws IOException {
        openForm();
        tick();
        choose(R.id.activity_add_claim_claim_type_auto_complete_text_view, R.array.add_claim_claim_items, 0);
        choose(R.id.activity_add_claim_submission_claim_type_auto_complete_text_view, R.array.add_claim_submission_claim_items, 0);
        text(R.id.activity_add_claim_total_claim_edit_text).setText("900000");
        text(R.id.activity_add_claim_hospital_name_edit_text).setText("RS Harapan Bandung");
        next(R.id.activity_add_claim_page_1_next_button);
        camera(0);

        slot(0).performClick();
        // On a filled slot, list entry 2 opens the viewer and entry 3 removes the file.
        item(2);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), view.getComponent().getClassName());
        // The viewer gets the attached file's path, which ends in the slot's file name.
        assertTrue(view.getStringExtra("filePath").endsWith("add_claim_claimform.jpg"));
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
        // The viewer title is the slot title without the required marker.
        assertEquals(slotTitle(0).getText().toString().replace("*", ""), viewer.getTitle().toString());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.image_view)).getDrawable());

        slot(0).performClick();
        item(3);
        gallery(1);
        gallery(2);
        next(R.id.add_claim_page_2_next_button);
        // After removal, slot 0 is empty again, so Next shows its error and page 2 stays.
        assertNotNull(slotTitle(0).getError());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_claim_page_2_scroll_view).getVisibility());
    }

    @Test
    public void completingAnEarlierClaimNeedsAnyOneDocument() throws IOException {
        openForm();
        tick();
        choose(R.id.activity_add_claim_claim_type_auto_complete_text_view, R.array.add_claim_claim_items, 0);
        choose(R.id.activity_add_claim_submission_claim_type_auto_complete_text_view, R.array.add_claim_submission_claim_items, 1);
        text(R.id.activity_add_claim_total_claim_edit_text).setText("200000");
        text(R.id.activity_add_claim_hospital_name_edit_text).setText("RS Medika Jakarta");
        next(R.id.activity_add_claim_page_1_next_button);
        // With submission type 1 no slot is marked required; Next still needs at least one
        // document, and slot 5 alone is enough.
        assertTrue(!slotTitle(0).getText().toString().endsWith("*"));
        next(R.id.add_claim_page_2_next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_add_claim_page_2_scroll_view).getVisibility());
        gallery(5);
        next(R.id.add_claim_page_2_next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_claim_page_3_scroll_view).getVisibility());
    }

    private void openForm() {
        activity = Robolectric.buildActivity(AddClaimActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.activity_add_claim_page_1_scroll_view).getVisibility() == View.VISIBLE);
    }

    private void tick() {
        activity.findViewById(R.id.activity_add_claim_page_1_disclaimer_check_box).performClick();
    }

    private void next(int button) {
        activity.findViewById(button).performClick();
        // Next may post its page change, so the main looper is idled before visibility is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    /** Picks an entry from the drop-down as a tap on it does: its text, then the item listener if any. */
    private void choose(int id, int array, int position) {
        AutoCompleteTextView view = activity.findViewById(id);
        // Passing false sets the text without filtering, so no drop-down opens.
        view.setText(activity.getResources().getStringArray(array)[position], false);
        // The listener gets null views and the position as the id, which assumes it reads only the
        // position.
        if (view.getOnItemClickListener() != null) view.getOnItemClickListener().onItemClick(null, null, position, position);
    }

    private View slot(int index) {
        return ((LinearLayout) activity.findViewById(R.id.activity_add_claim_document_images_linear_layout)).getChildAt(index);
    }

    private TextView slotTitle(int index) {
        return slot(index).findViewById(R.id.add_claim_document_title_text_view);
    }

    /** Taps entry `entry` of the list dialog shown last. */
    private static void item(int entry) {
        ListView entries = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        entries.performItemClick(entries.getAdapter().getView(entry, null, entries), entry, entry);
    }

    /**
     * Opens the slot's source dialog, picks source `item`, and returns the intent the activity
     * started for a result.
     */
    private Intent pick(int index, int item) {
        slot(index).performClick();
        item(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void camera(int index) throws IOException {
        Intent intent = pick(index, 0);
        // The camera intent names its output Uri, and the picture is written to a file of the same
        // name in the files folder, where the form expects it.
        Uri output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        writePicture(new File(activity.getFilesDir(), output.getLastPathSegment()));
        // A camera result carries no data; the form reads the file it had named.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(slotTitle(index).getError() == null);
    }

    private void gallery(int index) throws IOException {
        Intent intent = pick(index, 1);
        File picture = new File(activity.getCacheDir(), "gallery" + index + ".png");
        writePicture(picture);
        // Gallery and browse results carry a content Uri in the data, as pickers return.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri(picture)));
    }

    private void browse(int index, String name) throws IOException {
        Intent intent = pick(index, 2);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, intent.getAction());
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the leading bytes look like a PDF; the form is expected to keep the file under
            // its name.
            out.write("%PDF-1.4 receipt".getBytes());
        }
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri(file)));
    }

    private Uri uri(File file) {
        return uri(activity, file);
    }

    static Uri uri(Context context, File file) {
        // The authority must match the app's FileProvider, and getUriForFile throws
        // IllegalArgumentException for a file outside that provider's configured folders.
        return FileProvider.getUriForFile(context, "id.co.norvarel.medapp.fileprovider", file);
    }

    /** FileProvider keeps its roots per authority for the whole run; each test has new app folders. */
    static void clearFileProviderRoots() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map of authority to roots; emptying it makes the
        // next call read the current test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void writePicture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 40 by 30 bitmap written as PNG; PNG is lossless, so the quality argument has
            // no effect.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Names are collected in stored order, which the submit test compares against its
            // expected list.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        return names;
    }
}
