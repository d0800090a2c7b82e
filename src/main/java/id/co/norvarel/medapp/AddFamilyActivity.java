/*
 * Builds the add-family form, checks it and posts it. onCreate binds the views, fills the spinners
 * through hintAdapter, and wires the date fields to pickDate and the picture to the photo picker;
 * it then starts fetchBanks. The add button runs isEmpty and isNotChosen in form order and calls
 * addFamily only when none fails. addFamily reads the texts, the spinner entries and the Date tags
 * set by pickDate. Both requests report their outcome in dialogs, and a successful add closes the
 * screen from its success dialog.
 */
package id.co.norvarel.medapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers a new family member on the logged-in member's policy through addFamily. Every form
 * field is required; the photo is optional. Each spinner's first entry is its hint, so position 0
 * means nothing was chosen. The date fields keep their picked Date as the view tag.
 */
public class AddFamilyActivity extends AppCompatActivity {

    /**
     * Read once in onCreate; addFamily takes the principal's member number from it.
     */
    private ProfileModel loggedInUserProfile;

    private ImageView profilePictureImageView;
    private EditText nameEditText, birthPlaceEditText, birthDateEditText, ageEditText, addressEditText, phoneEditText, mobileEditText;
    private EditText bankAccountNumberEditText, bankAccountNameEditText, policyNumberEditText, startDatePolicyEditText, endDatePolicyEditText;
    private Spinner relationshipSpinner, genderSpinner, maritalStatusSpinner, bankSpinner;

    /**
     * Kept as a field so fetchBanks can append bank names after the hint entry.
     */
    private ArrayAdapter<String> bankAdapter;

    /**
     * The picked photo is scaled and written here; it is uploaded as PhotoFile only once set.
     */
    private File photoFile;
    /**
     * True only after a pick was scaled and written without error; addFamily checks it before
     * attaching photoFile.
     */
    private boolean photoSet;
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a logged-in profile the screen closes before any view is set up; the return
        // stops onCreate, so nothing below reads the missing profile.
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
            return;
        }
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        setTitle(R.string.activity_title_add_family);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_add_family);

        profilePictureImageView = findViewById(R.id.add_family_profile_picture_image_view);
        nameEditText = findViewById(R.id.add_family_name_edit_text);
        relationshipSpinner = findViewById(R.id.add_family_relationship_spinner);
        genderSpinner = findViewById(R.id.add_family_gender_spinner);
        maritalStatusSpinner = findViewById(R.id.add_family_marital_status_spinner);
        birthDateEditText = findViewById(R.id.add_family_birthdate_edit_text);
        birthPlaceEditText = findViewById(R.id.add_family_birth_place_edit_text);
        ageEditText = findViewById(R.id.add_family_age_edit_text);
        addressEditText = findViewById(R.id.add_family_address_edit_text);
        phoneEditText = findViewById(R.id.add_family_phone_edit_text);
        mobileEditText = findViewById(R.id.add_family_mobile_edit_text);
        bankSpinner = findViewById(R.id.add_family_bank_spinner);
        bankAccountNumberEditText = findViewById(R.id.add_family_bank_account_number_edit_text);
        bankAccountNameEditText = findViewById(R.id.add_family_bank_account_name_edit_text);
        policyNumberEditText = findViewById(R.id.add_family_policy_number_edit_text);
        startDatePolicyEditText = findViewById(R.id.add_family_start_date_policy_edit_text);
        endDatePolicyEditText = findViewById(R.id.add_family_end_date_policy_edit_text);
        Button addButton = findViewById(R.id.add_family_add_button);

        relationshipSpinner.setAdapter(hintAdapter(R.string.add_family_string_form_relationship_chooser_hint, getResources().getStringArray(R.array.relationship_add_family_arrays)));
        genderSpinner.setAdapter(hintAdapter(R.string.add_family_string_form_gender_chooser_hint, getResources().getStringArray(R.array.gender_arrays)));
        maritalStatusSpinner.setAdapter(hintAdapter(R.string.add_family_string_form_marital_status_chooser_hint, getResources().getStringArray(R.array.marital_status_arrays)));
        // Starts with only the hint row. Banks arrive later from fetchBanks, so until then the
        // spinner offers nothing to choose and isNotChosen rejects it.
        bankAdapter = hintAdapter(R.string.add_family_string_form_bank_chooser_hint, new String[0]);
        bankSpinner.setAdapter(bankAdapter);

        // One listener serves all three date fields. It casts the clicked view to EditText, which
        // holds because it is attached only to EditTexts.
        View.OnClickListener dateOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickDate((EditText) view);
            }
        };
        birthDateEditText.setOnClickListener(dateOnClickListener);
        startDatePolicyEditText.setOnClickListener(dateOnClickListener);
        endDatePolicyEditText.setOnClickListener(dateOnClickListener);

        // A fixed file name in the app's document directory, so each new pick overwrites the
        // previous photo.
        photoFile = new File(CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/add_family_photo.jpg");
        photoSet = false;
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // A null uri means the picker closed without a choice; the earlier photo and
                // photoSet stay as they were.
                if (uri == null) {
                    return;
                }
                try {
                    // Scaled through CommonUtils.scaleImage with 960, then written as JPEG at
                    // quality 70 into photoFile, which is what gets uploaded; the image view only
                    // shows a rounded-corner copy.
                    Bitmap bitmap = CommonUtils.scaleImage(AddFamilyActivity.this, uri, 960);
                    FileOutputStream out = new FileOutputStream(photoFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();
                    profilePictureImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                    // Set last, so it becomes true only after the file was written and the preview
                    // shown.
                    photoSet = true;
                } catch (Exception e) {
                    // Any failure in scaling, writing or previewing clears photoSet, so a partly
                    // written file is not uploaded, and resets the picture to the blank profile
                    // image.
                    photoSet = false;
                    profilePictureImageView.setImageResource(R.drawable.ic_profile_blank);
                    DialogUtils.showErrorDialog(AddFamilyActivity.this, e.getLocalizedMessage());
                }
            }
        });
        profilePictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restricts the picker to images; the result arrives in the callback registered
                // above.
                pickMedia.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at the first missing field, in the order the form shows them.
                if (isEmpty(nameEditText, R.string.add_family_string_notice_name_field)
                        || isNotChosen(relationshipSpinner, R.string.add_family_string_notice_relationship_field)
                        || isNotChosen(genderSpinner, R.string.add_family_string_notice_gender_field)
                        || isNotChosen(maritalStatusSpinner, R.string.add_family_string_notice_marital_status_field)
                        || isEmpty(birthDateEditText, R.string.add_family_string_notice_birthdate_field)
                        || isEmpty(birthPlaceEditText, R.string.add_family_string_notice_birth_place_field)
                        || isEmpty(ageEditText, R.string.add_family_string_notice_age_field)
                        || isEmpty(addressEditText, R.string.add_family_string_notice_address_field)
                        || isEmpty(phoneEditText, R.string.add_family_string_notice_phone_field)
                        || isEmpty(mobileEditText, R.string.add_family_string_notice_mobile_field)
                        || isNotChosen(bankSpinner, R.string.add_family_string_notice_bank_field)
                        || isEmpty(bankAccountNumberEditText, R.string.add_family_string_notice_bank_account_number_field)
                        || isEmpty(bankAccountNameEditText, R.string.add_family_string_notice_bank_account_name_field)
                        || isEmpty(policyNumberEditText, R.string.add_family_string_notice_policy_number_field)
                        || isEmpty(startDatePolicyEditText, R.string.add_family_string_notice_start_date_policy_field)
                        || isEmpty(endDatePolicyEditText, R.string.add_family_string_notice_end_date_policy_field)) {
                    return;
                }
                // Reached only when every check passed, so each spinner sits above its hint row
                // and no text field is blank.
                addFamily();
            }
        });

        // Started last, after bankAdapter is attached to its spinner, so names added by the
        // callback appear in it.
        fetchBanks();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the hint string at position 0 and the items after it; for example, a two-item array
     * gives an adapter of three rows, where position 1 is the first real item.
     */
    private ArrayAdapter<String> hintAdapter(int hintResId, String[] items) {
        // An ArrayList rather than Arrays.asList alone, because the adapter's add, used by
        // fetchBanks, needs a list that can grow.
        ArrayList<String> list = new ArrayList<>();
        list.add(getString(hintResId));
        list.addAll(Arrays.asList(items));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_row_spinner, list);
        adapter.setDropDownViewResource(R.layout.layout_row_spinner);
        return adapter;
    }

    /**
     * Treats whitespace-only text as empty. On failure it marks the field with the notice, moves
     * focus to it and returns true, so the check chain in the add button stops.
     */
    private boolean isEmpty(EditText editText, int noticeResId) {
        if (editText.getText().toString().trim().equals("")) {
            editText.setError(getString(noticeResId));
            editText.requestFocus();
            return true;
        }
        return false;
    }

    /**
     * Position 0 is the hint row from hintAdapter, so it means nothing was chosen; the notice goes
     * to a dialog because a spinner has no error text.
     */
    private boolean isNotChosen(Spinner spinner, int noticeResId) {
        if (spinner.getSelectedItemPosition() == 0) {
            DialogUtils.showErrorDialog(this, noticeResId);
            return true;
        }
        return false;
    }

    /**
     * Opens the picker on the date already picked for this field, kept as its tag, or on today
     * when there is none.
     */
    private void pickDate(final EditText dateEditText) {
        Calendar calendar = Calendar.getInstance();
        if (dateEditText.getTag() != null) {
            calendar.setTime((Date) dateEditText.getTag());
        }

        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // DatePicker months count from 0, as GregorianCalendar expects, so they pass
                // through unchanged; the Date falls at midnight in the device time zone.
                Date date = new GregorianCalendar(year, month, day).getTime();
                // The tag keeps the exact Date for addFamily, while the text holds only the
                // display form from formatDisplayDate.
                dateEditText.setTag(date);
                dateEditText.setText(CommonUtils.formatDisplayDate(date));
                // Clears any notice left by isEmpty once a date is chosen.
                dateEditText.setError(null);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fills the bank spinner from the bank list, an array of objects with "BankName".
     */
    public void fetchBanks() {
        APIClient.getClient().getBanks(this, new HashMap<String, String>(), new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(AddFamilyActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The same body is read twice: first by the model for its success flag and
                    // message, then as a JSON array of banks.
                    APIInsuranceCheckResponseModel response = new APIInsuranceCheckResponseModel(result.getResult());
                    if (response.isSuccess()) {
                        try {
                            JSONArray bankArray = new JSONArray(result.getResult());
                            for (int i = 0; i < bankArray.length(); i++) {
                                // Appended after the hint, so bank positions start at 1; getString
                                // throws a JSONException if an entry lacks BankName.
                                bankAdapter.add(bankArray.getJSONObject(i).getString("BankName"));
                            }
                        } catch (JSONException ex) {
                            // Names added before the failing entry stay in the spinner.
                            DialogUtils.showErrorDialog(AddFamilyActivity.this, R.string.dialog_error_fetch_text);
                        }
                    } else {
                        DialogUtils.showErrorDialog(AddFamilyActivity.this, response.getMessage());
                    }
                } else {
                    DialogUtils.showAPIExceptionDialog(AddFamilyActivity.this, result.getResult());
                }
            }
        });
    }

    /**
     * Relationship, gender and marital status are sent as the first letter of the chosen entry,
     * the code rule ProfileActivity reads them back with. MemberNo is the logged-in (principal)
     * member's number.
     */
    private void addFamily() {
        // Shows an indeterminate loading dialog, which the request callback dismisses before
        // handling any outcome.
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), getString(R.string.progress_loading), true);

        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());
        params.put("PolicyNo", policyNumberEditText.getText().toString().trim());
        params.put("Name", nameEditText.getText().toString().trim());
        // Sends only the first character of the chosen entry; an entry such as Male would go as M.
        params.put("Membership", ((String) relationshipSpinner.getSelectedItem()).substring(0, 1));
        params.put("Gender", ((String) genderSpinner.getSelectedItem()).substring(0, 1));
        params.put("MaritalStatus", ((String) maritalStatusSpinner.getSelectedItem()).substring(0, 1));
        // The date tags are cast back to Date and turned into the request format by
        // CommonUtils.formatSystemDate.
        params.put("BirthDate", CommonUtils.formatSystemDate((Date) birthDateEditText.getTag()));
        params.put("BornPlace", birthPlaceEditText.getText().toString().trim());
        params.put("Age", ageEditText.getText().toString().trim());
        params.put("Address", addressEditText.getText().toString().trim());
        params.put("Phone", phoneEditText.getText().toString().trim());
        params.put("Mobile", mobileEditText.getText().toString().trim());
        // The bank goes as the full name shown in the spinner.
        params.put("Bank", (String) bankSpinner.getSelectedItem());
        params.put("BankAccountNo", bankAccountNumberEditText.getText().toString().trim());
        params.put("BankAccountName", bankAccountNameEditText.getText().toString().trim());
        params.put("PolicyStartDate", CommonUtils.formatSystemDate((Date) startDatePolicyEditText.getTag()));
        params.put("PolicyEndDate", CommonUtils.formatSystemDate((Date) endDatePolicyEditText.getTag()));

        // Ion attaches every file given without checking it exists, so the photo goes only once set.
        HashMap<String, File> files = new HashMap<>();
        if (photoSet) {
            files.put("PhotoFile", photoFile);
        }

        // Parameters and files go in one call; files is empty when no photo was picked.
        APIClient.getClient().addFamily(this, params, files, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Dismissed first, so the loading dialog never outlives the request, whichever
                // branch follows.
                progressDialog.dismiss();

                if (e != null) {
                    DialogUtils.showExceptionDialog(AddFamilyActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    APIInsuranceCheckResponseModel response = new APIInsuranceCheckResponseModel(result.getResult());
                    if (response.isSuccess()) {
                        // On success the screen closes only when the success dialog's button is
                        // pressed.
                        DialogUtils.showSuccessDialog(AddFamilyActivity.this, response.getMessage(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showErrorDialog(AddFamilyActivity.this, response.getMessage());
                    }
                } else {
                    DialogUtils.showAPIExceptionDialog(AddFamilyActivity.this, result.getResult());
                }
            }
        });
    }
}
