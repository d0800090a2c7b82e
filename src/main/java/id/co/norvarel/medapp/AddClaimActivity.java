/*
 * Runs a three-page claim submission flow inside one activity. It switches between three scroll
 * views, and pageIndex records which page is shown so that back navigation can step down one page
 * at a time. On start it loads the disclaimer and then, from that reply's callback, the family
 * members; page 1 appears only after both succeed. Page 2 offers seven document slots held in
 * documentImages, and every camera, gallery, photo picker or file browser result is stored into
 * the slot of the last tapped row, whichDocumentLayout. Page 3 shows a summary, and submitting
 * zips the filled slots' files and posts them with the form fields through APIClient.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.OkHttpMainThreadCallback;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.APIUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * onCreate builds every field from scratch, so each creation starts on page 1 with member 0
 * selected and all seven slots unset.
 */
public class AddClaimActivity extends AppCompatActivity {
    /**
     * Name of the subfolder under getExternalFilesDir(null) into which writeFileContent copies
     * files chosen through the document browser.
     */
    public static final String FILE_BROWSER_CACHE_DIR = "CertCache";
    /**
     * Request code for the ACTION_PICK gallery intent used below Android 13; onActivityResult
     * matches on it to run the gallery branch.
     */
    private static final int SELECT_PICTURE_REQUEST_CODE = 2000;
    /**
     * FileProvider authority used to turn a slot's file path into a content URI, both for the
     * camera's EXTRA_OUTPUT and for reading the captured photo back; getUriForFile throws unless a
     * provider with this authority is declared and covers that path.
     */
    private static final String CAMERA_IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";
    /**
     * Request code for the camera capture intent. The photo is written straight to the slot's file
     * through EXTRA_OUTPUT, which is why the camera branch of onActivityResult does not require
     * the result intent's data to be non-null.
     */
    private static final int CAMERA_REQUEST_CODE = 1000;
    /**
     * Request code for the ACTION_OPEN_DOCUMENT file browser, also passed by requestPermission;
     * permission results arrive through onRequestPermissionsResult rather than onActivityResult,
     * so the two uses never reach the same handler.
     */
    private static final int CHOOSE_FILE_REQUEST_CODE = 8777;

    private ProgressBar addClaimProgressBar;
    private ScrollView page1ScrollView;
    private LinearLayout familyMembersLinearLayout;
    private AutoCompleteTextView claimTypeAutoCompleteTextView;
    private AutoCompleteTextView consultationTypeAutoCompleteTextView;
    /**
     * Row holding the consultation type field. Its visibility, set by the claim type listener,
     * decides whether page 1 validation demands a consultation type.
     */
    private LinearLayout consultationTypeContainerView;
    private AutoCompleteTextView submissionTypeAutoCompleteTextView;
    /**
     * Raw amount text as typed; it is sent unformatted as Nominal and formatted with thousand
     * separators only for the page 3 summary.
     */
    private EditText totalClaimEditText;
    private EditText hospitalNameEditText;
    private CheckBox page1DisclaimerCheckView;
    private TextView page1DisclaimerTextView;
    private Button page1NextButton;

    /**
     * Pages 1 to 3 are these three scroll views; exactly one is made visible at a time once
     * loading finishes, and pageIndex must be kept in step with them.
     */
    private ScrollView page2ScrollView;
    private Button page2NextButton;
    /**
     * Page 2 rows, rebuilt by reloadDocumentImagesView. Each row carries its slot index in
     * documentImages as a tag, and validation, the summary and the upload all find a row's slot
     * through that tag.
     */
    private LinearLayout documentImagesLinearLayout;

    private ScrollView page3ScrollView;
    private LinearLayout familyMemberConfirmationLinearLayout;
    private TextView totalClaimConfirmationTextView;
    private TextView claimTypeConfirmationTextView;
    private TextView hospitalNameConfirmationTextView;
    /**
     * Page 3 list rebuilt by reloadConfirmationUIViews; it shows filled slots only.
     */
    private LinearLayout documentListConfirmationLinearLayout;
    private Button submitButton;

    /**
     * Profile of the signed-in user. It supplies the member and policy numbers for the family
     * lookup and ReporterName on upload, while the claimed person's own data comes from
     * familyMembers.
     */
    private ProfileModel loggedInUserProfile;
    /**
     * Holds 1, 2 or 3 for the visible page; the Next buttons raise it and onBackPressed lowers it.
     */
    private int pageIndex;
    /**
     * Index into familyMembers of the person the claim is for. It starts at 0, matching the check
     * mark reloadFamilyMembersLayout shows on the first row, and it is read on page 3 and at
     * upload.
     */
    private int selectedFamilyMemberIndex;
    /**
     * Filled by fetchFamilyMembers and empty until that reply parses, which is why page 1 stays
     * hidden until then.
     */
    private ArrayList<ProfileModel> familyMembers;
    /**
     * Seven slots created in onCreate and indexed 0 to 6 in title order. The required flag drives
     * the asterisk and page 2 validation; the set flag decides which files are zipped and listed.
     */
    private ArrayList<DocumentImageData> documentImages;
    /**
     * Row container last tapped on page 2. Every picker result is stored into the slot named by
     * this row's tag, so it has to be assigned before any picker is launched.
     */
    private LinearLayout whichDocumentLayout;
    /**
     * Launcher for the system photo picker used on Android 13 and later. It is registered in
     * onCreate because result launchers must be registered before the activity reaches the STARTED
     * state.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    /**
     * Receives the photo picker's URI and treats it the same way the gallery branch of
     * onActivityResult treats an ACTION_PICK result.
     */
    private ActivityResultCallback<Uri> photoPickerCallback;

    /**
     * Reports only whether fine location is granted; onCreate uses that single answer to decide
     * whether to request the whole permission set.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() {
        // Requests five permissions in one system prompt, with no result handling in this class.
        // The camera and gallery actions check their own permissions again through
        // Permissions.check right before use, so they do not rely on this prompt.
        ActivityCompat.requestPermissions(this, new String[]{ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA, WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE}, CHOOSE_FILE_REQUEST_CODE);
    }

    /**
     * Decodes standard Base64 text into a new temp file with a "file" prefix in the app cache dir
     * and returns that file. It returns null when the file cannot be opened or written; an
     * IOException from createTempFile propagates to the caller, and malformed Base64 makes
     * Base64.decode throw IllegalArgumentException before any file exists.
     */
    public static File saveFile(Context context, String base64File) throws IOException {
        byte[] bytes = Base64.decode(base64File, Base64.DEFAULT);
        File file = File.createTempFile("file", null, context.getCacheDir());
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }

        // Closing the buffered stream in finally flushes it and also closes the wrapped
        // FileOutputStream, so the file handle is released after both a successful write and a
        // failed one.
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        try {
            bufferedOutputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                bufferedOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private String fileToBase64Conversion(Uri uri) {
        String base64File = "";
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        try {
            InputStream is = getApplicationContext().getContentResolver().openInputStream(uri);
            byte[] buffer = new byte[8192];
            int read;
            Base64OutputStream base64OutputStream = new Base64OutputStream(os, Base64.DEFAULT);
            try {
                while ((read = is.read(buffer)) != -1) {
                    base64OutputStream.write(buffer, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            base64OutputStream.close();
            is.close();
            base64OutputStream.toString();
        } catch (Throwable throwable) {
        }

        return base64File;
    }

    private class CopyFileToAppDirTask extends AsyncTask<Uri, Void, String> {

        private ProgressDialog mProgressDialog = new ProgressDialog(AddClaimActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Please Wait..");
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Uri... uris) {
            String filePath = null;
            try {
                filePath = writeFileContent(uris[0]);
            } catch (IOException e) {
                Log.d("", "Failed to copy file {}" + e.getMessage());
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String filePath) {
            mProgressDialog.dismiss();

            if (filePath != null) {
                Log.d("", "Cached file path {}" + filePath);
            } else {
                Log.d("", "Writing failed {}");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only fine location is tested, yet a missing grant triggers the prompt for all five
        // permissions at once.
        boolean result = checkPermission();
        if (!result) {
            requestPermission();
        }

        // Title and subtitle change per page: the page 1 strings are set here, and the page 2 and
        // page 3 strings are set in the Next handlers.
        setTitle(R.string.activity_title_add_claim);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        getSupportActionBar().setTitle(R.string.add_claim_page_1_title);
        getSupportActionBar().setSubtitle(R.string.add_claim_page_1_description);
        setContentView(R.layout.activity_add_claim);

        // The logged-in profile is read once here; fetchDisclaimer reads the policy number from
        // StoreManager again on its own.
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        // The activity always opens on page 1 with the first family member selected.
        pageIndex = 1;
        selectedFamilyMemberIndex = 0;
        familyMembers = new ArrayList<>();
        documentImages = new ArrayList<>();

        //Initialize Document Images
        String availableDocumentTitles[] = {
                getString(R.string.add_claim_page_2_receipt_text),
                getString(R.string.add_claim_page_2_medical_resume_text),
                getString(R.string.add_claim_page_2_drug_details_text),
                getString(R.string.add_claim_page_2_medicillin_card_text),
                getString(R.string.add_claim_page_2_lab_radiologi_resume_text),
                getString(R.string.add_claim_page_2_born_letter_text),
                getString(R.string.add_claim_page_2_other_document_text)
        };
        // Builds the seven slots in title order. Each slot starts optional and unset and gets a
        // fixed JPEG file name in the app document directory; camera and gallery results overwrite
        // that file in place.
        for (int i = 0; i < 7; i++) {
            DocumentImageData documentImageData = new DocumentImageData();
            documentImageData.title = availableDocumentTitles[i];
            documentImageData.set = false;
            String availableFileName = "";
            if (i == 0) {
                availableFileName = "add_claim_claimform.jpg";
            } else if (i == 1) {
                availableFileName = "add_claim_receipt.jpg";
            } else if (i == 2) {
                availableFileName = "add_claim_medical.jpg";
            } else if (i == 3) {
                availableFileName = "add_claim_drug.jpg";
            } else if (i == 4) {
                availableFileName = "add_claim_card.jpg";
            } else if (i == 5) {
                availableFileName = "add_claim_lab.jpg";
            } else if (i == 6) {
                availableFileName = "add_claim_born.jpg";
            } else {
                availableFileName = "add_claim_other.jpg";
            }
            // For example, slot 2 gets the document directory plus "/add_claim_medical.jpg". That
            // path is handed to the camera as EXTRA_OUTPUT, rewritten after scaling, shown by
            // ImageViewerActivity and zipped on upload.
            documentImageData.filePath = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/" + availableFileName;
            documentImageData.required = false;
            documentImages.add(documentImageData);
        }

        addClaimProgressBar = findViewById(R.id.add_claim_progress_bar);
        page1ScrollView = findViewById(R.id.activity_add_claim_page_1_scroll_view);
        familyMembersLinearLayout = findViewById(R.id.activity_add_claim_family_members_linear_layout);
        claimTypeAutoCompleteTextView = findViewById(R.id.activity_add_claim_claim_type_auto_complete_text_view);
        consultationTypeAutoCompleteTextView = findViewById(R.id.activity_add_claim_consultation_type_auto_complete_text_view);
        consultationTypeContainerView = findViewById(R.id.activity_add_claim_consultation_type_container_view);
        submissionTypeAutoCompleteTextView = findViewById(R.id.activity_add_claim_submission_claim_type_auto_complete_text_view);
        totalClaimEditText = findViewById(R.id.activity_add_claim_total_claim_edit_text);
        hospitalNameEditText = findViewById(R.id.activity_add_claim_hospital_name_edit_text);
        page1DisclaimerCheckView = findViewById(R.id.activity_add_claim_page_1_disclaimer_check_box);
        page1DisclaimerTextView = findViewById(R.id.activity_add_claim_page_1_disclaimer_text_view);
        page1NextButton = findViewById(R.id.activity_add_claim_page_1_next_button);

        // Page 1 stays hidden until fetchFamilyMembers succeeds, and Next stays disabled until the
        // disclaimer box is ticked.
        page1ScrollView.setVisibility(View.GONE);
        page1NextButton.setEnabled(false);

        //Initialize comboboxes
        ArrayAdapter<CharSequence> claimTypeArrayAdapter = new ArrayAdapter<>(this, R.layout.popup_item, getResources().getStringArray(R.array.add_claim_claim_items));
        // All three fields are AutoCompleteTextViews fed from string arrays, so their values are
        // read back later as display text; the checks further down compare that text with fixed
        // literals.
        claimTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        claimTypeAutoCompleteTextView.setAdapter(claimTypeArrayAdapter);

        ArrayAdapter<CharSequence> consultationTypeArrayAdapter = new ArrayAdapter<>(this, R.layout.popup_item, getResources().getStringArray(R.array.add_claim_consultation_items));
        consultationTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        consultationTypeAutoCompleteTextView.setAdapter(consultationTypeArrayAdapter);

        ArrayAdapter<CharSequence> submissionTypeArrayAdapter = new ArrayAdapter<>(this, R.layout.popup_item, getResources().getStringArray(R.array.add_claim_submission_claim_items));
        submissionTypeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        submissionTypeAutoCompleteTextView.setAdapter(submissionTypeArrayAdapter);

        claimTypeAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 of the claim type list is the only one that shows the consultation
                // field, and any other pick hides it again. While hidden it is not required on
                // page 1, but any text left in it is still read at upload.
                if (position == 1) {
                    consultationTypeContainerView.setVisibility(View.VISIBLE);
                } else {
                    consultationTypeContainerView.setVisibility(View.GONE);
                }
            }
        });

        page1DisclaimerCheckView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Next is enabled exactly while the box is ticked, and unticking disables it
                // again.
                if (b) {
                    page1NextButton.setEnabled(true);
                } else {
                    page1NextButton.setEnabled(false);
                }
            }
        });
        // Starts the chained load: the disclaimer first, then the family members from its success
        // callback. Both requests are asynchronous, so the listeners below are attached before any
        // reply arrives.
        fetchDisclaimer();

        page1NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation marks every failing field instead of stopping at the first. Claim
                // type and consultation type are checked independently, while submission type,
                // total and hospital form an else-if chain, so at most one of those three is
                // flagged per press. For example, an empty claim type and an empty hospital, with
                // submission type and total filled, flags both fields, and focus ends on the
                // hospital field because it requested focus last.
                boolean isValidInputs = true;

                if (claimTypeAutoCompleteTextView.getText().toString().equals("")) {
                    isValidInputs = false;
                    claimTypeAutoCompleteTextView.setError(getString(R.string.add_claim_empty_claim_type));
                    claimTypeAutoCompleteTextView.requestFocus();
                }

                // Consultation type counts only while its container is visible, which the claim
                // type listener sets for position 1.
                if (consultationTypeAutoCompleteTextView.getText().toString().equals("")) {
                    if (consultationTypeContainerView.getVisibility() == View.VISIBLE) {
                        isValidInputs = false;
                        consultationTypeAutoCompleteTextView.setError(getString(R.string.add_claim_empty_consultation_type));
                        consultationTypeAutoCompleteTextView.requestFocus();
                    }

                }

                if (submissionTypeAutoCompleteTextView.getText().toString().equals("")) {
                    isValidInputs = false;
                    submissionTypeAutoCompleteTextView.setError(getString(R.string.add_claim_empty_submission_type));
                    submissionTypeAutoCompleteTextView.requestFocus();
                } else if (totalClaimEditText.getText().toString().equals("")) {
                    isValidInputs = false;
                    totalClaimEditText.setError(getString(R.string.add_claim_empty_total_claim));
                    totalClaimEditText.requestFocus();
                } else if (hospitalNameEditText.getText().toString().equals("")) {
                    isValidInputs = false;
                    hospitalNameEditText.setError(getString(R.string.add_claim_empty_hospital_name));
                    hospitalNameEditText.requestFocus();
                }
                if (isValidInputs == false) {
                    return;
                }

                //Update Document photo requirements
                getSupportActionBar().setTitle(R.string.add_claim_page_2_title);
                // Title and subtitle switch to page 2 only once every check has passed.
                getSupportActionBar().setSubtitle(R.string.add_claim_page_2_description);

                // For claim type text matching this literal, ignoring case, slots 0, 1 and 2
                // become required and slots 3 to 6 optional. Every slot's set flag is also
                // cleared, so documents picked earlier must be chosen again after going back to
                // page 1. Claim type text that matches neither literal leaves all flags as they
                // were.
                if (claimTypeAutoCompleteTextView.getText().toString().equalsIgnoreCase("Rawat Inap / Maternity")) {
                    for (int i = 0; i < documentImages.size(); i++) {
                        DocumentImageData imageData = documentImages.get(i);
                        if (i == 0 || i == 1 || i == 2) {
                            imageData.required = true;
                        } else {
                            imageData.required = false;
                        }
                        imageData.set = false;
                        documentImages.set(i, imageData);
                    }
                }
                // Applies the same rule as the block above to the second claim type: the same
                // three slots become required and all set flags are cleared.
                if (claimTypeAutoCompleteTextView.getText().toString().equalsIgnoreCase("Rawat Jalan / Dental")) {
                    for (int i = 0; i < documentImages.size(); i++) {
                        DocumentImageData imageData = documentImages.get(i);
                        if (i == 0 || i == 1 || i == 2) {
                            imageData.required = true;
                        } else {
                            imageData.required = false;
                        }
                        imageData.set = false;
                        documentImages.set(i, imageData);
                    }
                }

                // This block runs after the claim type blocks, so for this submission type every
                // slot ends up optional whatever the claim type. Page 2 then only asks that at
                // least one slot is filled.
                if (submissionTypeAutoCompleteTextView.getText().toString().equalsIgnoreCase("Pemenuhan kelengkapan Klaim Sebelumnya")) {
                    for (int i = 0; i < documentImages.size(); i++) {
                        DocumentImageData imageData = documentImages.get(i);
                        imageData.required = false;
                        imageData.set = false;
                        documentImages.set(i, imageData);
                    }
                }

                // Rows are rebuilt so their asterisks match the new required flags; the fresh rows
                // show the layout's default icon.
                reloadDocumentImagesView();

                page1ScrollView.setVisibility(View.GONE);
                page2ScrollView.setVisibility(View.VISIBLE);
                // pageIndex has to follow the visible page so that back returns to page 1.
                pageIndex = 2;
            }
        });

        //Page 2
        page2ScrollView = findViewById(R.id.activity_add_claim_page_2_scroll_view);
        page2NextButton = findViewById(R.id.add_claim_page_2_next_button);
        documentImagesLinearLayout = findViewById(R.id.activity_add_claim_document_images_linear_layout);
        page2ScrollView.setVisibility(View.GONE);
        page2NextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Walks the rows in order and counts the filled slots. For the follow-up
                // submission type, input fails only if the last row is reached with no slot
                // filled. Otherwise each required but unset slot puts an error on its title; for
                // example, if slots 0 to 2 are required and only 0 and 1 are set, slot 2's title
                // is flagged and the error dialog appears.
                boolean isValidInput = true;
                int totalSetDocs = 0;
                for (int i = 0; i < documentImagesLinearLayout.getChildCount(); i++) {
                    View layoutView = documentImagesLinearLayout.getChildAt(i);
                    TextView documentTitleTextView = layoutView.findViewById(R.id.add_claim_document_title_text_view);

                    // The slot is looked up through the index stored in the row's tag, not through
                    // the loop counter.
                    int documentIndex = (int) layoutView.getTag();
                    DocumentImageData documentImageData = documentImages.get(documentIndex);
                    if (documentImageData.set) {
                        totalSetDocs++;
                    }

                    if (submissionTypeAutoCompleteTextView.getText().toString().equalsIgnoreCase("Pemenuhan kelengkapan Klaim Sebelumnya")) {
                        if (i == (documentImagesLinearLayout.getChildCount() - 1) && totalSetDocs == 0) {
                            isValidInput = false;
                        }
                    } else {
                        if (documentImageData.required && !documentImageData.set) {
                            documentTitleTextView.setError(getString(R.string.add_claim_empty_document));
                            isValidInput = false;
                        }
                    }
                }
                if (isValidInput) {
                    getSupportActionBar().setTitle(R.string.add_claim_page_3_title);
                    getSupportActionBar().setSubtitle(R.string.add_claim_page_3_description);

                    // The summary is rebuilt on every pass, so changes made after going back
                    // appear on page 3.
                    reloadConfirmationUIViews();

                    page2ScrollView.setVisibility(View.GONE);
                    page3ScrollView.setVisibility(View.VISIBLE);
                    pageIndex = 3;
                } else {
                    // One dialog covers both kinds of failure; the per-title errors show which
                    // required slots are still missing.
                    DialogUtils.showErrorDialog(AddClaimActivity.this, R.string.add_claim_empty_document);
                }
            }
        });

        //Page 3
        page3ScrollView = findViewById(R.id.add_claim_page_3_scroll_view);
        familyMemberConfirmationLinearLayout = findViewById(R.id.activity_add_claim_family_member_confirmation_linear_layout);
        claimTypeConfirmationTextView = findViewById(R.id.activity_add_claim_confirmation_claim_type_text_view);
        totalClaimConfirmationTextView = findViewById(R.id.activity_add_claim_confirmation_total_claim_text_view);
        hospitalNameConfirmationTextView = findViewById(R.id.activity_add_claim_confirmation_hospital_name_text_view);
        documentListConfirmationLinearLayout = findViewById(R.id.activity_add_claim_document_list_confirmation_linear_layout);
        submitButton = findViewById(R.id.add_claim_page_3_submit_button);

        page3ScrollView.setVisibility(View.GONE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for confirmation first: only Yes calls uploadClaim, and No simply closes
                // the dialog.
                new AlertDialogWrapper.Builder(AddClaimActivity.this)
                        .setTitle(R.string.dialog_info_text)
                        .setMessage(R.string.add_claim_page_3_confirmation_text)
                        .setPositiveButton(R.string.dialog_yes_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                uploadClaim();
                            }
                        }).setNegativeButton(R.string.dialog_no_button_text, null).show();


            }
        });

        photoPickerCallback = new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // A null URI means the picker was closed without a choice, so nothing changes.
                if (uri != null) {
                    String extension = GetFileExtension(uri);
                    // The extension comes from the content resolver's MIME type, not from the file
                    // name. Only JPEG and PNG pass, and a type with no known extension gives null
                    // and is rejected as well.
                    if (extension == null || (!extension.contains("jpg") && !extension.contains("jpeg") && !extension.contains("png"))) {
                        DialogUtils.showErrorDialog(AddClaimActivity.this, "Only jpg, png, doc, docx, pdf are accept");
                        return;
                    }

                    // The target slot is the one whose row was tapped before the picker opened;
                    // its file is replaced by the new photo.
                    int documentIndex = (int) whichDocumentLayout.getTag();
                    DocumentImageData documentImageData = documentImages.get(documentIndex);

                    Bitmap photo = null;
                    try {
                        // The image is decoded through CommonUtils.scaleImage with 960 as the size
                        // argument and written over the slot's fixed path as JPEG at quality 70.
                        // Every camera or gallery document is therefore stored as JPEG, whatever
                        // its source format.
                        photo = CommonUtils.scaleImage(AddClaimActivity.this, uri, 960);
                        FileOutputStream out = new FileOutputStream(documentImageData.filePath);
                        photo.compress(Bitmap.CompressFormat.JPEG, 70, out);
                        out.close();

                        // The slot is marked set and its row icon switched to the check only after
                        // the file has been written; the title error from page 2 validation is
                        // cleared at the same time.
                        documentImageData.set = true;
                        documentImages.set(documentIndex, documentImageData);

                        ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                        documentImageView.setImageResource(R.drawable.cell_checked_small);
                        TextView documentTitleTextView = whichDocumentLayout.findViewById(R.id.add_claim_document_title_text_view);
                        documentTitleTextView.setError(null);
                    } catch (Exception e) {
                        // Any failure, whether in decoding or in writing, marks the slot unset,
                        // restores the add icon and shows the exception's message.
                        documentImageData.set = false;
                        documentImages.set(documentIndex, documentImageData);

                        ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                        documentImageView.setImageResource(R.drawable.ic_claim_add);
                        DialogUtils.showErrorDialog(AddClaimActivity.this, e.getLocalizedMessage());
                    }
                }
            }
        };
        // The launcher is bound to photoPickerCallback here; pressing the gallery option on
        // Android 13 and later launches it.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), photoPickerCallback);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow closes the whole activity from any page, unlike the back key,
        // which steps back one page.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back moves down one page at a time and leaves the activity only from page 1. Going from
        // page 3 back to page 2 keeps the slots as they were.
        if (pageIndex == 1) {
            super.onBackPressed();
            finish();
        } else if (pageIndex == 2) {
            page1ScrollView.setVisibility(View.VISIBLE);
            page2ScrollView.setVisibility(View.GONE);
            pageIndex = 1;
        } else if (pageIndex == 3) {
            page2ScrollView.setVisibility(View.VISIBLE);
            page3ScrollView.setVisibility(View.GONE);
            pageIndex = 2;
        }
    }

    /**
     * Clears the list and inflates one row per slot in documentImages order. All rows share
     * documentLayoutOnClickListener, which reads the slot index from the row container's tag. A
     * required slot's title gets a trailing asterisk; for example, a required title "Receipt"
     * shows as "Receipt*".
     */
    public void reloadDocumentImagesView() {
        documentImagesLinearLayout.removeAllViews();
        for (int i = 0; i < documentImages.size(); i++) {
            DocumentImageData documentImageData = documentImages.get(i);

            View layoutView = getLayoutInflater().inflate(R.layout.layout_add_claim_document, documentImagesLinearLayout, false);
            LinearLayout containerView = layoutView.findViewById(R.id.add_claim_document_linear_layout);
            TextView documentTitleTextView = layoutView.findViewById(R.id.add_claim_document_title_text_view);
            String documentTitle = documentImageData.title;
            if (documentImageData.required) {
                documentTitle += "*";
            }
            documentTitleTextView.setText(documentTitle);

            // This tag is the only link from a row back to its slot: the picker results,
            // validation, summary and upload all read it.
            containerView.setTag(i);
            containerView.setOnClickListener(documentLayoutOnClickListener);

            documentImagesLinearLayout.addView(layoutView);
        }
    }

    private String uriToPath(Uri uri) {
        File file = new File(uri.getPath());
        String path = file.getAbsolutePath();
        return path.substring(path.indexOf(':') + 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results from the camera, the gallery and the file browser, chosen by request
        // code. Each branch needs whichDocumentLayout to still hold the tapped row, and a result
        // other than RESULT_OK leaves the slot unchanged.
        super.onActivityResult(requestCode, resultCode, data);

        //Take Photo
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
            // The camera has already written the full photo to the slot's file through
            // EXTRA_OUTPUT. Here the photo is read back through the same FileProvider URI, scaled,
            // and rewritten in place as JPEG at quality 70.
            if (whichDocumentLayout != null) {
                int documentIndex = (int) whichDocumentLayout.getTag();
                DocumentImageData documentImageData = documentImages.get(documentIndex);

                File outputFile = new File(documentImageData.filePath);
                Uri photoURI = FileProvider.getUriForFile(this, CAMERA_IMAGE_FILE_PROVIDER, outputFile);

                Bitmap photo = null;
                try {
                    photo = CommonUtils.scaleImage(AddClaimActivity.this, photoURI, 960);
                    FileOutputStream out = new FileOutputStream(documentImageData.filePath);
                    photo.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();

                    documentImageData.set = true;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.cell_checked_small);
                    TextView documentTitleTextView = whichDocumentLayout.findViewById(R.id.add_claim_document_title_text_view);
                    documentTitleTextView.setError(null);
                } catch (Exception e) {
                    documentImageData.set = false;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.ic_claim_add);
                    DialogUtils.showErrorDialog(AddClaimActivity.this, e.getLocalizedMessage());
                }
            }
        }
        //Select Photo
        else if (requestCode == SELECT_PICTURE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // Gallery result from ACTION_PICK, handled like the photo picker: JPEG or PNG only,
            // scaled, and stored as JPEG in the slot's file.
            if (whichDocumentLayout != null) {
                Uri selectedImageUri = data.getData();

                String extension = GetFileExtension(selectedImageUri);
                if (extension == null || (!extension.contains("jpg") && !extension.contains("jpeg") && !extension.contains("png"))) {
                    DialogUtils.showErrorDialog(AddClaimActivity.this, "Only jpg, png, doc, docx, pdf are accept");
                    return;
                }

                int documentIndex = (int) whichDocumentLayout.getTag();
                DocumentImageData documentImageData = documentImages.get(documentIndex);

                Bitmap photo = null;
                try {
                    photo = CommonUtils.scaleImage(AddClaimActivity.this, selectedImageUri, 960);
                    FileOutputStream out = new FileOutputStream(documentImageData.filePath);
                    photo.compress(Bitmap.CompressFormat.JPEG, 70, out);
                    out.close();

                    documentImageData.set = true;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.cell_checked_small);
                    TextView documentTitleTextView = whichDocumentLayout.findViewById(R.id.add_claim_document_title_text_view);
                    documentTitleTextView.setError(null);
                } catch (Exception e) {
                    documentImageData.set = false;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.ic_claim_add);
                    DialogUtils.showErrorDialog(AddClaimActivity.this, e.getLocalizedMessage());
                }
            }
        }
        //Browse Files
        else if (requestCode == CHOOSE_FILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // File browser result. Unlike the photo paths, PDF and Word types are accepted as
            // well, and the file is copied unchanged rather than scaled.
            if (whichDocumentLayout != null) {
                Uri selectedImageUri = data.getData();

                String extension = GetFileExtension(selectedImageUri);
                // The tests use contains, so an extension passes if it holds one of these
                // substrings; "docx", for example, already passes on "doc".
                if (extension == null || (!extension.contains("pdf") && !extension.contains("doc") && !extension.contains("docx") && !extension.contains("jpg") && !extension.contains("jpeg") && !extension.contains("png"))) {
                    DialogUtils.showErrorDialog(AddClaimActivity.this, "Only jpg, png, doc, docx, pdf are accept");
                    return;
                }
                fileToBase64Conversion(selectedImageUri);

                int documentIndex = (int) whichDocumentLayout.getTag();
                DocumentImageData documentImageData = documentImages.get(documentIndex);

                try {
                    // writeFileContent copies the document into the browser cache folder under its
                    // display name, and the slot's filePath is replaced with that copy's path.
                    // From then on the slot no longer uses its fixed JPEG name, and later picks
                    // for the same slot also use the new path.
                    documentImageData.filePath = writeFileContent(selectedImageUri);

                    documentImageData.set = true;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.cell_checked_small);
                    TextView documentTitleTextView = whichDocumentLayout.findViewById(R.id.add_claim_document_title_text_view);
                    documentTitleTextView.setError(null);
                } catch (Exception e) {
                    documentImageData.set = false;
                    documentImages.set(documentIndex, documentImageData);

                    ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                    documentImageView.setImageResource(R.drawable.ic_claim_add);
                    DialogUtils.showErrorDialog(AddClaimActivity.this, e.getLocalizedMessage());
                }
            }
        }
    }

    private void fetchDisclaimer() {
        // Loads the disclaimer for the user's policy and shows its text next to the page 1
        // checkbox. Only a 200 reply with a JSON content type is used; the parsed model is then
        // stored in StoreManager and the family member request starts. A transport error shows an
        // exception dialog and ends the chain there.
        addClaimProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());
        APIClient.getClient().getDisclaimer(this, inputs, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                addClaimProgressBar.setVisibility(View.GONE);
                if (e != null) {
                    //not connected
                    DialogUtils.showExceptionDialog(AddClaimActivity.this, e);
                } else {
                    // Content-Type is read from the header map and passed through String.valueOf,
                    // so a missing header becomes the text "null" and fails the JSON check instead
                    // of throwing.
                    if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        //Good response.
                        DisclaimerModel disclaimer = StoreManager.getManager().getGson().fromJson(result.getResult(), DisclaimerModel.class);
                        StoreManager.getManager().setDisclaimer(disclaimer);

                        page1DisclaimerTextView.setText(disclaimer.getAddClaim());
                        fetchFamilyMembers();
                    }
                }
            }
        });
    }

    //Fetch family members and reload the ui views
    public void fetchFamilyMembers() {
        // Requests the family members for the logged-in member and policy, parses the reply as a
        // JSON array of profiles, and redraws page 1 with them. Page 1 is made visible only here,
        // after a 200 JSON reply parses; transport errors and other replies show a dialog and
        // leave it hidden.
        addClaimProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> inputs = new HashMap<>();
        inputs.put("MemberNo", loggedInUserProfile.getMemberNumber());
        inputs.put("PolicyNo", loggedInUserProfile.getPolicyNumber());
        APIClient.getClient().getFamilyMembers(this, inputs, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                addClaimProgressBar.setVisibility(View.GONE);
                if (e != null) {
                    //not connected
                    DialogUtils.showExceptionDialog(AddClaimActivity.this, e);
                } else {
                    if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        //Good response.
                        try {
                            JSONArray array = new JSONArray(result.getResult());
                            // The list is cleared only after the reply parses as an array.
                            familyMembers.clear();
                            for (int i = 0; i < array.length(); i++) {
                                Object object = array.get(i);
                                // Each element is turned back into JSON text because ProfileModel
                                // is built from a string.
                                String jsonString = object.toString();

                                ProfileModel familyMember = new ProfileModel(jsonString);
                                familyMembers.add(familyMember);
                            }
                        } catch (JSONException ex) {
                            // Page 1 stays hidden: a claim needs a member from this list.
                            DialogUtils.showErrorDialog(AddClaimActivity.this, R.string.dialog_error_fetch_text);
                            return;
                        }
                        // The list is drawn before page 1 is shown, so the check mark on row 0
                        // matches selectedFamilyMemberIndex.
                        reloadFamilyMembersLayout();
                        page1ScrollView.setVisibility(View.VISIBLE);
                    } else {
                        //bad response
                        DialogUtils.showAPIExceptionDialog(AddClaimActivity.this, result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds one row per family member showing a photo or initial, name, relationship and age.
     * Each row's clickable RelativeLayout is tagged with the member's index in familyMembers, and
     * familyMemberLayoutOnClickListener stores that index as the selection.
     */
    public void reloadFamilyMembersLayout() {
        familyMembersLinearLayout.removeAllViews();
        for (int i = 0; i < familyMembers.size(); i++) {
            ProfileModel member = familyMembers.get(i);

            View layoutView = getLayoutInflater().inflate(R.layout.layout_add_claim_family_member, familyMembersLinearLayout, false);
            RelativeLayout relativeLayout = layoutView.findViewById(R.id.layout_add_claim_family_member_relative_layout);
            ImageView imageView = layoutView.findViewById(R.id.layout_add_claim_family_member_profile_picture_image_view);
            TextView initialNameTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_initial_name_text_view);
            TextView nameTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_name_text_view);
            TextView relationshipTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_relationship_text_view);
            TextView ageDisplayTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_age_display_text_view);
            ImageView checkImageView = layoutView.findViewById(R.id.layout_add_claim_family_member_check_button_image_view);

            // With an image URL, Ion loads the picture rounded and the initial is hidden. With an
            // empty URL the first character of the name stands in; a name starting with "S" shows
            // "S".
            if (!member.getImageUrl().equals("")) {
                Ion.with(this).load(member.getImageUrl()).withBitmap()
                        .placeholder(R.drawable.ic_profile_blank)
                        .error(R.drawable.ic_profile_blank)
                        .transform(new Transform() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                return PictureManager.getRoundedCornerBitmap(bitmap);
                            }

                            @Override
                            public String key() {
                                // Ion uses this key to tell the rounded bitmaps apart in its cache
                                // from other versions of the same URL.
                                return "UserImageIon";
                            }
                        })
                        .intoImageView(imageView);

                initialNameTextView.setVisibility(View.GONE);
            } else {
                initialNameTextView.setText(member.getName().substring(0, 1));
                initialNameTextView.setVisibility(View.VISIBLE);
            }

            nameTextView.setText(member.getName());
            relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(this, member.getRelationship()));
            ageDisplayTextView.setText(getString(R.string.policy_age_text, member.getAge()));

            // Only row 0 starts checked, matching the default selection of index 0.
            checkImageView.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);

            relativeLayout.setTag(i);
            relativeLayout.setOnClickListener(familyMemberLayoutOnClickListener);

            familyMembersLinearLayout.addView(layoutView);
        }
    }

    /**
     * Keeps a single selection: it stores the tapped row's index, then shows the check on that row
     * and hides it on every other row. The child index matches the tag because rows are added in
     * familyMembers order.
     */
    private View.OnClickListener familyMemberLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedFamilyMemberIndex = (int) view.getTag();

            for (int i = 0; i < familyMembersLinearLayout.getChildCount(); i++) {
                View layoutView = familyMembersLinearLayout.getChildAt(i);
                ImageView imageView = layoutView.findViewById(R.id.layout_add_claim_family_member_check_button_image_view);
                imageView.setVisibility(i == selectedFamilyMemberIndex ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    //Page 2
    private View.OnClickListener documentLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Remembers the tapped row so that the result handlers know which slot to fill, then
            // offers a menu that depends on whether the slot already has a file.
            whichDocumentLayout = (LinearLayout) view;

            int selectedDocumentImageIndex = (int) whichDocumentLayout.getTag();
            // The dialog callbacks below use this slot record, taken when the row was tapped.
            DocumentImageData documentImageData = documentImages.get(selectedDocumentImageIndex);
            // Menu positions map to actions by index: camera, gallery and file at 0–2, view at 3 and
            // remove after it. The with-remove array (camera, gallery, view, remove) has no file entry.
            int selectedItems = R.array.point_upload_claim_choose_file_options;
            if (documentImageData.set) {
                selectedItems = R.array.point_upload_claim_choose_photo_with_remove_options;
            }
            new AlertDialogWrapper.Builder(AddClaimActivity.this)
                    .setTitle(R.string.point_upload_claim_choose_file)
                    .setItems(selectedItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Turns a menu position into an action number so one if-chain serves
                            // both menus. With the slot set, positions 2 and 3 become 3 and 4:
                            // position 2 opens the viewer, and position 3 reaches the final else,
                            // which removes the file. Without a file, positions 0 to 2 pass
                            // through unchanged.
                            if (documentImageData.set && i >= 2) i++;
                            if (i == 0) {
                                // Camera: once CAMERA is granted, the capture intent gets a
                                // FileProvider URI for the slot's file as EXTRA_OUTPUT, so the
                                // photo lands there before onActivityResult rescales it.
                                Permissions.check(
                                        AddClaimActivity.this
                                        , Manifest.permission.CAMERA
                                        , null
                                        , new PermissionHandler() {
                                            @Override
                                            public void onGranted() {
                                                File outputFile = new File(documentImageData.filePath);
                                                Uri photoURI = FileProvider.getUriForFile(AddClaimActivity.this, CAMERA_IMAGE_FILE_PROVIDER, outputFile);
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                            }

                                            @Override
                                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                                Toast.makeText(context, R.string.permission_write_external_text, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                );
                            } else if (i == 1) {
                                // Android 13 and later use the system photo picker, which needs no
                                // storage permission. Older versions ask for read and then write
                                // storage permission, in that order, before opening ACTION_PICK on
                                // external images; a denial at either step shows a toast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                    pickMedia.launch(new PickVisualMediaRequest.Builder()
                                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                            .build());
                                } else {
                                    Permissions.check(
                                            AddClaimActivity.this
                                            , Manifest.permission.READ_EXTERNAL_STORAGE
                                            , null
                                            , new PermissionHandler() {
                                                @Override
                                                public void onGranted() {
                                                    Permissions.check(
                                                            AddClaimActivity.this
                                                            , Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                            , null
                                                            , new PermissionHandler() {
                                                                @Override
                                                                public void onGranted() {
                                                                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                                    startActivityForResult(pickPhoto, SELECT_PICTURE_REQUEST_CODE);
                                                                }

                                                                @Override
                                                                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                                                    Toast.makeText(context, R.string.permission_write_external_text, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                    );
                                                }

                                                @Override
                                                public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                                    Toast.makeText(context, R.string.permission_write_external_text, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    );
                                }
                            } else if (i == 2) {
                                // File browser: ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and
                                // any MIME type; the type is checked only after a file is chosen,
                                // in onActivityResult.
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("*/*");
                                startActivityForResult(intent, CHOOSE_FILE_REQUEST_CODE);
                            } else if (i == 3) {
                                //View Document
                                int selectedDocumentImageIndex = (int) whichDocumentLayout.getTag();
                                // Opens ImageViewerActivity with the slot's file path and title as
                                // extras.
                                DocumentImageData documentImageData = documentImages.get(selectedDocumentImageIndex);

                                Intent intent = new Intent(AddClaimActivity.this, ImageViewerActivity.class);
                                intent.putExtra("filePath", documentImageData.filePath);
                                intent.putExtra("title", documentImageData.title);
                                startActivity(intent);
                            } else {
                                //Remove Document
                                int selectedDocumentImageIndex = (int) whichDocumentLayout.getTag();
                                // Removing clears only the set flag and the icon; the file stays
                                // on disk, but only set slots are zipped and listed, so it is no
                                // longer sent.
                                DocumentImageData documentImageData = documentImages.get(selectedDocumentImageIndex);

                                documentImageData.set = false;
                                documentImages.set(selectedDocumentImageIndex, documentImageData);

                                ImageView documentImageView = whichDocumentLayout.findViewById(R.id.add_claim_document_check_image_view);
                                documentImageView.setImageResource(R.drawable.ic_claim_add);
                            }
                        }
                    }).create().show();
        }
    };

    //Page 3
    public void reloadConfirmationUIViews() {
        //Reinflate family member selection
        familyMemberConfirmationLinearLayout.removeAllViews();
        // Shows the chosen member on its own, using the same row layout as page 1 with the check
        // hidden and no click listener, so this row is for display only.
        ProfileModel member = familyMembers.get(selectedFamilyMemberIndex);
        View layoutView = getLayoutInflater().inflate(R.layout.layout_add_claim_family_member, familyMemberConfirmationLinearLayout, false);
        ImageView imageView = layoutView.findViewById(R.id.layout_add_claim_family_member_profile_picture_image_view);
        TextView initialNameTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_initial_name_text_view);
        TextView nameTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_name_text_view);
        TextView relationshipTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_relationship_text_view);
        TextView ageDisplayTextView = layoutView.findViewById(R.id.layout_add_claim_family_member_age_display_text_view);
        ImageView checkImageView = layoutView.findViewById(R.id.layout_add_claim_family_member_check_button_image_view);

        if (!member.getImageUrl().equals("")) {
            Ion.with(this).load(member.getImageUrl()).withBitmap()
                    .placeholder(R.drawable.ic_profile_blank)
                    .error(R.drawable.ic_profile_blank)
                    .transform(new Transform() {
                        @Override
                        public Bitmap transform(Bitmap bitmap) {
                            return PictureManager.getRoundedCornerBitmap(bitmap);
                        }

                        @Override
                        public String key() {
                            return "UserImageIon";
                        }
                    })
                    .intoImageView(imageView);

            initialNameTextView.setVisibility(View.GONE);
        } else {
            initialNameTextView.setText(member.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }

        nameTextView.setText(member.getName());
        relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(this, member.getRelationship()));
        ageDisplayTextView.setText(getString(R.string.policy_age_text, member.getAge()));

        checkImageView.setVisibility(View.INVISIBLE);
        familyMemberConfirmationLinearLayout.addView(layoutView);

        //Fill in claim type
        totalClaimConfirmationTextView.setText(getString(R.string.add_claim_total_claim_value_template, CommonUtils.thousandNumberFormat(totalClaimEditText.getText().toString())));
        // Claim type and hospital are shown exactly as typed or picked on page 1.
        claimTypeConfirmationTextView.setText(claimTypeAutoCompleteTextView.getText().toString());
        hospitalNameConfirmationTextView.setText(hospitalNameEditText.getText().toString());

        documentListConfirmationLinearLayout.removeAllViews();
        // Lists only the filled slots, in row order, each with the check icon; tapping one opens
        // it in ImageViewerActivity. documentImagesLinearLayout is passed to inflate only for
        // layout parameters, and each new row is added to the confirmation list.
        for (int i = 0; i < documentImagesLinearLayout.getChildCount(); i++) {
            View documentView = documentImagesLinearLayout.getChildAt(i);
            LinearLayout containerView = documentView.findViewById(R.id.add_claim_document_linear_layout);

            // Reads the slot index from the inner container's tag, where reloadDocumentImagesView
            // stored it.
            int documentIndex = (int) containerView.getTag();
            DocumentImageData documentImageData = documentImages.get(documentIndex);
            if (documentImageData.set) {
                View docView = getLayoutInflater().inflate(R.layout.layout_add_claim_document, documentImagesLinearLayout, false);

                TextView documentTitleTextView = docView.findViewById(R.id.add_claim_document_title_text_view);
                documentTitleTextView.setText(documentImageData.title);

                ImageView checkImage = docView.findViewById(R.id.add_claim_document_check_image_view);
                checkImage.setImageResource(R.drawable.cell_checked_small);


                docView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //View Document
                        Intent intent = new Intent(AddClaimActivity.this, ImageViewerActivity.class);
                        intent.putExtra("filePath", documentImageData.filePath);
                        intent.putExtra("title", documentImageData.title);
                        startActivity(intent);
                    }
                });
                documentListConfirmationLinearLayout.addView(docView);
            }
        }
    }

    public void uploadClaim() {
        // Zips the files of all filled slots, builds the form fields from page 1 and the chosen
        // member, and posts both through APIClient.addClaim. The progress dialog is indeterminate
        // and cancellable, and every outcome below dismisses it, the IOException catch included.
        final ProgressDialog pd = ProgressDialog.show(this
                , getString(R.string.progress_loading)
                , getString(R.string.progress_loading)
                , true
                , true
                , new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the dialog cancels all requests on Ion's default instance and
                        // the claim upload, which runs on the OkHttp client.
                        Ion.getDefault(AddClaimActivity.this).cancelAll();
                        // Cancelling the progress dialog stops outstanding requests on both
                        // clients.
                        APIClient.getClient().httpClient.dispatcher().cancelAll();
                    }
                });
        ArrayList<String> imageList = new ArrayList<>();
        ArrayList<String> docTitleList = new ArrayList<>();
        // Collects paths and titles in row order so that the two lists line up. For example,
        // filled slots 0 and 3 give two paths in the zip and a FileList holding their two titles
        // joined by a comma.
        for (int i = 0; i < documentImagesLinearLayout.getChildCount(); i++) {
            View documentView = documentImagesLinearLayout.getChildAt(i);
            int documentIndex = (int) documentView.getTag();
            DocumentImageData documentImageData = documentImages.get(documentIndex);
            if (documentImageData.set) {
                imageList.add(documentImageData.filePath);
                docTitleList.add(documentImageData.title);
            }
        }
        // The zip is always written under the same name in the document directory, and that file
        // is what the request attaches as FileAttachment.
        String zipFileName = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/add_claim.zip";
        String joinedDocTitleListString = null;
        try {
            joinedDocTitleListString = TextUtils.join(",", docTitleList);
            // Zipping can throw IOException, which skips the request entirely and lands in the
            // catch at the end.
            CommonUtils.zipFiles(imageList, zipFileName);

            // Policy, name, number and relationship come from the chosen member, while
            // ReporterName comes from the logged-in user, so a claim for a family member still
            // records who filed it.
            ProfileModel member = familyMembers.get(selectedFamilyMemberIndex);
            String claimType = claimTypeAutoCompleteTextView.getText().toString();
            String consultationType = consultationTypeAutoCompleteTextView.getText().toString();
            String submissionType = submissionTypeAutoCompleteTextView.getText().toString();
            HashMap<String, String> inputs = new HashMap<>();
            inputs.put("PolicyNo", member.getPolicyNumber());
            inputs.put("ReporterName", loggedInUserProfile.getName());
            inputs.put("MemberName", member.getName());
            inputs.put("MemberNo", member.getMemberNumber());
            inputs.put("Membership", member.getRelationship());
            inputs.put("ClaimType", claimType);
            // TypeOfHospitalization carries the consultation type only for this exact claim type
            // text, compared case-sensitively; every other claim type sends an empty string.
            if (claimType.equals("Rawat Jalan / Dental")) {
                inputs.put("TypeOfHospitalization", consultationType);
            } else {
                inputs.put("TypeOfHospitalization", "");
            }
            inputs.put("SubmissionClaimType", submissionType);
            inputs.put("Nominal", totalClaimEditText.getText().toString());
            inputs.put("Hospital", hospitalNameEditText.getText().toString());
            inputs.put("FileList", joinedDocTitleListString);

            HashMap<String, File> fileInputs = new HashMap<>();
            fileInputs.put("FileAttachment", new File(zipFileName));
            APIClient.getClient().addClaim(this, inputs, fileInputs, new OkHttpMainThreadCallback() {
                @Override
                public void onMainThreadFailure(Call call, IOException e) {
                    pd.dismiss();
                    DialogUtils.showExceptionDialog(AddClaimActivity.this, e);
                }

                @Override
                public void onMainThreadResponse(Call call, okhttp3.Response result) throws IOException {
                    pd.dismiss();
                    // The body is read once into bodyResult, since an OkHttp response body can be
                    // consumed only once, and both the model and the ticket parse use that string.
                    if (result.body() == null) {
                        DialogUtils.showErrorDialog(AddClaimActivity.this, R.string.dialog_api_exception_text);
                    } else {
                        String bodyResult = result.body().string();
                        if (result.code() == 200 && String.valueOf(result.header("Content-Type")).contains("application/json")) {
                            APIInsuranceCheckResponseModel message = new APIInsuranceCheckResponseModel(bodyResult);

                            // On success the ticket is the second element of the first inner array
                            // under Data. If that shape is missing, the ticket stays empty and the
                            // success dialog is still shown.
                            if (message.isSuccess()) {
                                String ticketNumber = "";

                                try {
                                    JSONObject object = new JSONObject(bodyResult);
                                    JSONArray array = object.getJSONArray("Data").getJSONArray(0);
                                    ticketNumber = array.getString(1);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                View dialogView = getLayoutInflater().inflate(R.layout.layout_add_claim_success_view, null);
                                TextView textView = dialogView.findViewById(R.id.layout_add_claim_success_ticket_text_view);
                                textView.setText(ticketNumber);

                                new AlertDialogWrapper.Builder(AddClaimActivity.this)
                                        .setTitle(R.string.dialog_info_text)
                                        .setView(dialogView)
                                        .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // Confirming the success dialog may show the rating
                                                // prompt and then closes the activity.
                                                showRating();
                                                finish();
                                            }
                                        }).create().show();
                            } else {
                                //Error
                                DialogUtils.showErrorDialog(AddClaimActivity.this, message.getMessage());
                            }
                        } else {
                            //Error
                            DialogUtils.showAPIExceptionDialog(AddClaimActivity.this, bodyResult);
                        }
                    }
                }
            });
        } catch (IOException e) {
            // A zipping failure shows its message in an error dialog once the progress dialog is
            // dismissed.
            pd.dismiss();
            DialogUtils.showErrorDialog(this, e.getMessage());
        }
    }

    /**
     * Mutable slot record shared by the page 2 rows, the result handlers, the summary and the
     * upload. required and set are the two flags described on documentImages, and filePath is
     * where the slot's file is stored.
     */
    public static class DocumentImageData {
        public String title;
        public boolean required;
        public boolean set;
        public String filePath;
    }

    public void showRatingDialog() {
        ReviewManager manager = new FakeReviewManager(getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Log.d("Review info", reviewInfo.toString());
                Task<Void> flow = manager.launchReviewFlow(AddClaimActivity.this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            }
        });
    }

    /**
     * Opens the store listing in whichever app handles the link; FLAG_ACTIVITY_NEW_TASK lets that
     * app start in its own task.
     */
    public void showPlayStore() {
        Uri uri = Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=id.co.norvarel.medapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void showRating() {
        // nextInt(100) returns 0 to 99, so values 0 to 19 show the prompt: 20 out of 100, about
        // one submission in five. For example, 13 shows it and 57 does not.
        int random = new Random().nextInt(100);
        if (random < 20) {
            AlertDialogWrapper.Builder dialog = new AlertDialogWrapper.Builder(this);
            dialog.setTitle(R.string.dialog_rate_text);
            dialog.setMessage(R.string.dialog_please_rate_text);
            dialog.setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showPlayStore();
                }
            });
            dialog.setNegativeButton(R.string.dialog_cancel_button_text, null);
            dialog.create().show();
        }
    }

    /**
     * Maps the URI's MIME type, as reported by the content resolver, to a file extension through
     * MimeTypeMap. An unmapped type yields null, and every caller treats null as a rejected file.
     */
    public String GetFileExtension(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String extension = mimeTypeMap.getExtensionFromMimeType(contentResolver.getType(uri));

        return extension;
    }

    /**
     * Copies the content behind a URI into the browser cache folder under the file's display name
     * and returns the new path. It returns null when no stream can be opened or the folder cannot
     * be created; an existing file with the same name is overwritten, and IOExceptions from
     * reading or writing propagate to the caller.
     */
    private String writeFileContent(final Uri uri) throws IOException {
        InputStream selectedFileInputStream = getContentResolver().openInputStream(uri);

        if (selectedFileInputStream != null) {
            final File outputDir = new File(getExternalFilesDir(null), FILE_BROWSER_CACHE_DIR); // Get cache dir path
            if (!outputDir.exists()) { // Check if cache dir exists, if not then create it.
                if (!outputDir.mkdirs()) {
                    selectedFileInputStream.close();
                    return null;
                }
            }
            String fileName = getFileDisplayName(uri); // Get file display name for the output file name
            if (fileName != null) {
                // Keep only the last path segment so the name cannot leave the cache dir
                fileName = new File(fileName).getName();
            }
            String outputFilePath = outputDir.getAbsolutePath() + "/" + fileName; // Output file path
            OutputStream output = new FileOutputStream(outputFilePath);  // Output stream

            byte[] buffer = new byte[1024]; // 1KB buffer
            int size;
            // Copies in 1 KB chunks until read reports the end of the stream; the bytes are
            // written unchanged, so a PDF stays a PDF.
            while ((size = selectedFileInputStream.read(buffer)) > 0) {
                output.write(buffer, 0, size);
            }
            output.flush();
            output.close();
            selectedFileInputStream.close();

            return outputFilePath;
        }

        return null;
    }

    /**
     * Queries the provider for the document's row and returns its DISPLAY_NAME column, or null
     * when the query yields no row. try-with-resources closes the cursor on every path.
     */
    private String getFileDisplayName(final Uri uri) {
        String displayName = null;
        // The query, since it only applies to a single document, will only return
        // one row. There's no need to filter, sort, or select fields, since we want
        // all fields for one document.
        try (Cursor cursor = getContentResolver()
                .query(uri, null, null, null, null, null)) {
            // moveToFirst() returns false if the cursor has 0 rows.
            if (cursor != null && cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                Log.i("", "Display Name {}" + displayName);
            }
        }

        return displayName;
    }

}
