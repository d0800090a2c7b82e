/*
 * Builds an edit form from the member passed in the intent and lets the user change the name and
 * pick a birth date. Both fields are validated before savePolicy posts them. birthDate is the one
 * working copy of the date: it starts from the member, the date picker overwrites it, and
 * validation and savePolicy both read it. The screen closes only after the server reports success
 * and the user dismisses the success dialog; any failure leaves the form open for another try.
 */
package id.co.norvarel.medapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Edits one family member's policy data, the name and the birth date, and sends the change
 * through editMemberPolis. The member comes from PolicyDetailActivity as Gson JSON under
 * "family_member".
 */
public class EditPolicyActivity extends AppCompatActivity {

    /**
     * Deserialized once in onCreate and read again in savePolicy for the keys that identify the
     * member.
     */
    private ProfileModel familyMember;

    private EditText nameEditText;
    private EditText birthDateEditText;
    /**
     * Null until the member has a birth date or the user picks one; saving is refused while it is
     * null.
     */
    private Date birthDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        // With no extras there is no member to edit, so the screen closes before any view is set
        // up.
        if (extras == null) {
            finish();
            return;
        }
        familyMember = StoreManager.getManager().getGson().fromJson(extras.getString("family_member"), ProfileModel.class);
        birthDate = familyMember.getBirthDate();

        setTitle(R.string.activity_title_edit_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_edit_policy);

        ImageView profilePictureImageView = findViewById(R.id.edit_profile_profile_picture_image_view);
        TextView initialNameTextView = findViewById(R.id.edit_profile_initial_name_text_view);
        nameEditText = findViewById(R.id.add_family_name_edit_text);
        birthDateEditText = findViewById(R.id.add_family_birthdate_edit_text);
        Button saveButton = findViewById(R.id.edit_profile_save_button);
        Button cancelButton = findViewById(R.id.edit_profile_cancel_button);

        // With an image URL, the picture is loaded, rounded by PictureManager and shown in place
        // of the initial. Without one, the first character of the name stands in for it.
        if (!familyMember.getImageUrl().equals("")) {
            Ion.with(this)
                    .load(familyMember.getImageUrl())
                    .withBitmap()
                    .placeholder(R.drawable.ic_profile_blank)
                    .error(R.drawable.ic_profile_blank)
                    .transform(new Transform() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            return PictureManager.getRoundedCornerBitmap(bitmap);
                        }

                        @Override
                        public String key() {
                            // Ion combines this key with the URL when caching the transformed
                            // bitmap. EditProfileActivity uses the same key, so both screens share
                            // cached rounded images for a given URL.
                            return "UserImageIon";
                        }
                    })
                    .intoImageView(profilePictureImageView);

            initialNameTextView.setVisibility(View.GONE);
        } else {
            initialNameTextView.setText(familyMember.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }

        nameEditText.setText(familyMember.getName());
        if (birthDate != null) {
            birthDateEditText.setText(CommonUtils.formatDisplayDate(birthDate));
        }

        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the current birth date, or on today when none is set yet.
                Calendar calendar = Calendar.getInstance();
                if (birthDate != null) {
                    calendar.setTime(birthDate);
                }

                new DatePickerDialog(EditPolicyActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based like GregorianCalendar's, so no
                        // adjustment is needed. Picking 3 March 1990 gives month 2 and
                        // GregorianCalendar(1990, 2, 3), which is midnight of that day in the
                        // device time zone.
                        birthDate = new GregorianCalendar(year, month, day).getTime();
                        birthDateEditText.setText(CommonUtils.formatDisplayDate(birthDate));
                        // Clears the error that the save button sets when no date was chosen.
                        birthDateEditText.setError(null);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name of only spaces counts as empty. The checks run in order, so a missing
                // name is reported before a missing date.
                if (nameEditText.getText().toString().trim().equals("")) {
                    nameEditText.setError(getString(R.string.add_family_string_notice_name_field));
                    nameEditText.requestFocus();
                } else if (birthDate == null) {
                    // Only the error is set here, with no focus request, because the field is
                    // filled through the picker rather than typed.
                    birthDateEditText.setError(getString(R.string.add_family_string_notice_birthdate_field));
                } else {
                    savePolicy();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the member's keys (as editMemberProfile sends them) with the edited name and birth
     * date. No file is attached.
     */
    private void savePolicy() {
        // This four-argument show makes an indeterminate dialog that the user cannot cancel, so
        // the form stays blocked until the callback dismisses it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), getString(R.string.progress_loading), true);

        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", familyMember.getMemberNumber());
        params.put("PolicyNo", familyMember.getPolicyNumber());
        params.put("CardNo", familyMember.getCardNumber());
        params.put("Membership", familyMember.getRelationship());
        // The name is sent trimmed, matching the check that rejected a blank one. BirthDate goes
        // through formatSystemDate rather than the display format.
        params.put("Name", nameEditText.getText().toString().trim());
        params.put("BirthDate", CommonUtils.formatSystemDate(birthDate));

        APIClient.getClient().editMemberPolis(this, params, new HashMap<String, File>(), new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                progressDialog.dismiss();

                if (e != null) {
                    DialogUtils.showExceptionDialog(EditPolicyActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // Reached only for HTTP 200 with a JSON Content-Type; a missing header becomes
                    // "null" and fails the check. The body is then checked for the server's own
                    // success flag.
                    APIInsuranceCheckResponseModel response = new APIInsuranceCheckResponseModel(result.getResult());
                    if (response.isSuccess()) {
                        DialogUtils.showSuccessDialog(EditPolicyActivity.this, getString(R.string.edit_policy_detail_string_success_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                finish();
                            }
                        });
                    } else {
                        // A well-formed reply that reports failure shows the server's message and
                        // keeps the form open.
                        DialogUtils.showErrorDialog(EditPolicyActivity.this, response.getMessage());
                    }
                } else {
                    // Any other status or content type hands the raw body to the API error dialog.
                    DialogUtils.showAPIExceptionDialog(EditPolicyActivity.this, result.getResult());
                }
            }
        });
    }
}
