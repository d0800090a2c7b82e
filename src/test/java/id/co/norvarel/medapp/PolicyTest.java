/*
 * Robolectric tests for the policy screens of a logged-in member, run against the stub API server.
 * They read the family list, open one member's detail and plans, edit a member and add a new one.
 * Changes are checked on the server itself through family(), which posts to the family-list
 * endpoint. logIn, tapMember, restartServer, post and the dialog helpers are inherited; tapMember
 * gives the intent a family-list row starts.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;

import id.co.norvarel.medapp.classes.StoreManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Policy: the family list, one member's policy data and plans, editing a member's policy data, adding a family member.
 */
public class PolicyTest extends InsuranceTestSupport {

    @Before
    public void logInMember() throws Exception {
        // Every test starts with the member logged in, so screens call the server with that
        // session.
        logIn();
    }

    @Test
    public void familyListOpensMemberDetailAndAddFamily() {
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_policy_list_view);
        // The family list loads asynchronously; the test waits for its three members.
        waitUntil(() -> list.getAdapter().getCount() == 3);
        // Row 2 is built straight from the adapter for the third member, whose initial is the "D"
        // of Dimas.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Dimas Santoso", text(row, R.id.li_policy_name_text_view));
        assertEquals("Child", text(row, R.id.li_policy_relationship_text_view));
        assertEquals("D", text(row, R.id.li_policy_initial_name_text_view));

        // Clicking row 1 starts the detail screen with that member's JSON in the family_member
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PolicyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("family_member").contains("Sari Santoso"));

        // The add icon opens the add-family screen.
        activity.findViewById(R.id.activity_policy_add_image_view).performClick();
        assertEquals(AddFamilyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowReusedForAMemberWithoutPhotoDropsThePreviousPhoto() throws Exception {
        // Restarts the stub with changed member data and logs in again, so the first member has a
        // photo and the third has none, as the assertions below need.
        restartServer("\"Photo\": \"\", \"Point\": 250", "\"Photo\": \"M0001-1.jpg\", \"Point\": 250");
        logIn();
        PolicyActivity activity = Robolectric.buildActivity(PolicyActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.activity_policy_list_view);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        ImageView picture = row.findViewById(R.id.li_policy_profile_picture_image_view);
        assertNotNull(picture.getDrawable());
        // Passing the first row as convertView reuses it for the third member, and the same
        // ImageView must lose the first member's photo.
        list.getAdapter().getView(2, row, list);
        assertNull(picture.getDrawable());
    }

    @Test
    public void detailShowsMemberDataAndPlansAndOpensEdit() {
        // Row 0 is Budi, the employee whose data is checked below.
        Intent intent = tapMember(PolicyActivity.class, R.id.activity_policy_list_view, 0);
        PolicyDetailActivity activity = Robolectric.buildActivity(PolicyDetailActivity.class, intent).setup().get();
        assertEquals("Budi Santoso", text(activity, R.id.activity_policy_detail_name_text_view));
        assertEquals("8000100000000001", text(activity, R.id.activity_policy_detail_card_number_content_text_view));
        assertEquals("01-Jan-2026 - 31-Dec-2027", text(activity, R.id.activity_policy_detail_policy_period_content_text_view));
        assertEquals("Married", text(activity, R.id.activity_policy_detail_marital_status_content_text_view));
        assertEquals("Male", text(activity, R.id.activity_policy_detail_gender_content_text_view));
        assertEquals("Employee", text(activity, R.id.activity_policy_detail_relation_status_content_text_view));

        LinearLayout plans = activity.findViewById(R.id.activity_policy_detail_plan_row_linear_layout);
        // Plans arrive after the screen opens, so the test waits for three rows; row 0 is
        // inpatient and row 2 dental.
        waitUntil(() -> plans.getChildCount() == 3);
        View inpatient = plans.getChildAt(0), dental = plans.getChildAt(2);
        assertEquals("Rawat Inap A", text(inpatient, R.id.layout_policy_detail_row_content_title_text_view));
        // The limit is formatted with Rp and comma thousands separators.
        assertEquals("Rp 50,000,000", text(inpatient, R.id.layout_policy_detail_row_content_content_text_view));
        assertEquals("Limit rawat inap berlaku per tahun polis.", text(inpatient, R.id.layout_policy_detail_row_content_notes_text_view));
        assertEquals("Gigi A", text(dental, R.id.layout_policy_detail_row_content_title_text_view));

        activity.findViewById(R.id.activity_policy_detail_edit_button).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPolicyActivity.class.getName(), edit.getComponent().getClassName());
        // Edit receives the same family_member extra the detail screen got.
        assertEquals(intent.getStringExtra("family_member"), edit.getStringExtra("family_member"));
    }

    @Test
    public void editPolicySavesNameAndBirthDateOnTheServer() throws Exception {
        // Row 2 is Dimas, the child member.
        Intent intent = tapMember(PolicyActivity.class, R.id.activity_policy_list_view, 2);
        EditPolicyActivity activity = Robolectric.buildActivity(EditPolicyActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.add_family_name_edit_text);
        EditText birthDate = activity.findViewById(R.id.add_family_birthdate_edit_text);
        assertEquals("Dimas Santoso", name.getText().toString());
        assertEquals("20-Jun-2012", birthDate.getText().toString());

        // A name of one space is treated as empty. The field gets an error and no dialog appears,
        // so nothing is saved.
        name.setText(" ");
        activity.findViewById(R.id.edit_profile_save_button).performClick();
        assertEquals(activity.getString(R.string.add_family_string_notice_name_field), name.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        name.setText("Dimas Pratama");
        // Month 5 is zero-based June: 21-Jun-2012 on screen and 2012-06-21T00:00:00 on the server.
        pickDate(activity, R.id.add_family_birthdate_edit_text, 2012, 5, 21);
        assertEquals("21-Jun-2012", birthDate.getText().toString());
        activity.findViewById(R.id.edit_profile_save_button).performClick();
        assertEquals(activity.getString(R.string.edit_policy_detail_string_success_message), dialogMessage());
        clickDialogButton(DialogAction.POSITIVE);
        assertTrue(activity.isFinishing());

        // Reads Dimas back from the server, so the check covers the stored data and not the
        // screen.
        JSONObject dimas = family().getJSONObject(2);
        assertEquals("Dimas Pratama", dimas.getString("Name"));
        assertEquals("2012-06-21T00:00:00", dimas.getString("BirthDate"));
    }

    @Test
    public void addFamilyRegistersMemberWithBankFromServer() throws Exception {
        AddFamilyActivity activity = Robolectric.buildActivity(AddFamilyActivity.class).setup().get();
        Spinner bank = activity.findViewById(R.id.add_family_bank_spinner);
        // The bank spinner is filled from the server; the test waits for its five entries.
        waitUntil(() -> bank.getAdapter().getCount() == 5);
        assertEquals("Bank Mandiri", bank.getAdapter().getItem(2));

        setText(activity, R.id.add_family_name_edit_text, "Rina Santoso");
        ((Spinner) activity.findViewById(R.id.add_family_relationship_spinner)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.add_family_gender_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.add_family_marital_status_spinner)).setSelection(1);
        // Month 2 is March, giving 8 March 2015, stored as 2015-03-08T00:00:00.
        pickDate(activity, R.id.add_family_birthdate_edit_text, 2015, 2, 8);
        setText(activity, R.id.add_family_birth_place_edit_text, "Jakarta");
        setText(activity, R.id.add_family_age_edit_text, "11");
        setText(activity, R.id.add_family_address_edit_text, "Jl. Melati 10, Jakarta Selatan");
        setText(activity, R.id.add_family_phone_edit_text, "021-7654321");
        setText(activity, R.id.add_family_mobile_edit_text, "081234567809");
        bank.setSelection(2);
        setText(activity, R.id.add_family_bank_account_number_edit_text, "9876543210");
        setText(activity, R.id.add_family_bank_account_name_edit_text, "Budi Santoso");
        setText(activity, R.id.add_family_policy_number_edit_text, "POL-2024-001");
        // The start date is picked but the end date is left empty for the first add attempt.
        pickDate(activity, R.id.add_family_start_date_policy_edit_text, 2026, 0, 1);
        // Adding without an end date sets an error on that field, and the family still has three
        // members, so nothing was registered.
        activity.findViewById(R.id.add_family_add_button).performClick();
        EditText endDate = activity.findViewById(R.id.add_family_end_date_policy_edit_text);
        assertEquals(activity.getString(R.string.add_family_string_notice_end_date_policy_field), endDate.getError().toString());
        assertEquals(3, family().length());

        // Month 11 is December, giving an end date of 31 December 2027.
        pickDate(activity, R.id.add_family_end_date_policy_edit_text, 2027, 11, 31);
        activity.findViewById(R.id.add_family_add_button).performClick();
        assertEquals("Family member added", dialogMessage());
        JSONObject rina = family().getJSONObject(3);
        assertEquals("Rina Santoso", rina.getString("Name"));
        // Relationship spinner position 2 is recorded by the server as Membership "C".
        assertEquals("C", rina.getString("Membership"));
        assertEquals("2015-03-08T00:00:00", rina.getString("BirthDate"));
        assertEquals("Bank Mandiri", rina.getString("Bank"));
        assertEquals("9876543210", rina.getString("BankAccountNo"));
    }

    private JSONArray family() throws Exception {
        // Queries the stub directly with the logged-in user's access token for member M0001 on
        // policy POL-2024-001, and returns the family list as a JSONArray.
        String token = StoreManager.getManager().getLoggedInUser().getAccessToken();
        return new JSONArray(post("/aad/get_list_family", token, "MemberNo", "M0001", "PolicyNo", "POL-2024-001"));
    }

    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        // Same as the other date helpers: zero-based month, confirm, then idle so the field shows
        // the date.
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets text directly with no idle; the following clicks and spinner selections read it as set.
     */
    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
