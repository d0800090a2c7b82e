/*
 * Collects a points claim (member number, name, email, hospital, a date range and three document
 * photos) and sends it through APIClient. onCreate reads the point record passed as JSON in the
 * intent and the logged-in profile, and finishes at once if the extras or the profile are missing.
 * It then keeps the form hidden until fetchLoggedInUserEmail has filled the email field. Each
 * photo slot carries a PhotoImageViewData tag, and whichPhotoImageView remembers which slot was
 * last tapped, so onActivityResult knows where a camera or gallery result belongs. The submit
 * button checks the fields in a fixed order and calls uploadClaim only when every check passes.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.OkHttpMainThreadCallback;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.PointInformationModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dates stay null until picked, and the submit handler will not call uploadClaim while either
 * one is null.
 */
public class PointUploadClaimActivity extends AppCompatActivity {
    /**
     * The two request codes tell onActivityResult whether a result came from the camera capture or
     * from the gallery pick.
     */
    private static final int CAMERA_REQUEST_CODE = 1000;
    /**
     * FileProvider.getUriForFile needs an authority that matches a provider declared for the app,
     * or it throws.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";
    private static final int SELECT_PICTURE_REQUEST_CODE = 2000;

    private LinearLayout contentLinearLayout;
    private Button submitButton;
    private ProgressBar progressBar;
    private ImageView bannerImageView;
    private EditText memberNumberEditText;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText hospitalNameEditText;
    private TextView startDateTextView, endDateTextView;
    private TextView photoTitleTextView;
    private ImageView photo1ImageView, photo2ImageView, photo3ImageView;

    /**
     * Built by the date pickers at local midnight of the chosen day, so only the calendar day
     * matters when the two are compared.
     */
    private Date startDate, endDate;
    private PointInformationModel pointInformation;
    private ProfileModel loggedInUserProfile;
    /**
     * Set by the photo click listener before any camera or gallery intent starts. Both result
     * branches skip their work while it is still null.
     */
    private ImageView whichPhotoImageView;

    /**
     * One instance is attached as the tag of each photo slot. filePath is fixed per slot in
     * onCreate and serves as both the capture target and the upload source. set becomes true only
     * after an image has been scaled and written to that path.
     */
    public static class PhotoImageViewData {
        public boolean set;
        public String filePath;
    }

    /**
     * One listener serves all three slots and tells them apart by the clicked view and its tag.
     */
    private View.OnClickListener photoImageViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the error that a failed submit puts on the photo title.
            photoTitleTextView.setError(null);
            whichPhotoImageView = (ImageView) view;
            final PhotoImageViewData imageViewData = (PhotoImageViewData) whichPhotoImageView.getTag();
            int dialog_item_id = R.array.point_upload_claim_choose_photo_options;
            // A slot that already holds an image gets the longer option list, so the view and
            // remove choices are offered only then.
            if (imageViewData.set)
                dialog_item_id = R.array.point_upload_claim_choose_photo_with_remove_options;

            new AlertDialogWrapper.Builder(PointUploadClaimActivity.this)
                    .setTitle(R.string.point_upload_claim_choose_photo)
                    .setItems(dialog_item_id, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) { // camera
                                Permissions.check(PointUploadClaimActivity.this, Manifest.permission.CAMERA, null, new PermissionHandler() {
                                    @Override
                                    public void onGranted() {
                                        // The camera app writes straight into the slot's private
                                        // file through this content URI. onActivityResult then
                                        // rescales that file and writes it back to the same path.
                                        Uri uriFile = FileProvider.getUriForFile(PointUploadClaimActivity.this, IMAGE_FILE_PROVIDER, new File(imageViewData.filePath));
                                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFile);
                                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                    }

                                    @Override
                                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                        Toast.makeText(context, R.string.permission_camera_text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (which == 1) { // photo library
                                Permissions.check(PointUploadClaimActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, new PermissionHandler() {
                                    @Override
                                    public void onGranted() {
                                        // The picked image's URI comes back in the result intent;
                                        // nothing is written to the slot's file until
                                        // onActivityResult runs.
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE);
                                    }

                                    @Override
                                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                        Toast.makeText(context, R.string.permission_write_external_text, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (which == 2) {
                                // Opens the viewer on the slot's stored file, which holds the
                                // scaled JPEG written after capture or pick.
                                PhotoImageViewData data = (PhotoImageViewData) whichPhotoImageView.getTag();
                                Intent intent = new Intent(PointUploadClaimActivity.this, ImageViewerActivity.class);
                                intent.putExtra("filePath", data.filePath);
                                intent.putExtra("title", "Document");
                                startActivity(intent);
                            } else {
                                // Removal only resets the flag and the placeholder icon. The file
                                // stays at filePath, but uploadClaim no longer attaches it because
                                // it adds only slots whose flag is set.
                                PhotoImageViewData data = (PhotoImageViewData) whichPhotoImageView.getTag();
                                data.set = false;
                                whichPhotoImageView.setTag(data);
                                whichPhotoImageView.setImageResource(R.drawable.ic_claim_add);
                                whichPhotoImageView.setScaleType(ImageView.ScaleType.CENTER);
                            }
                        }
                    })
                    .create()
                    .show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get point information from parameter
        Bundle extras = getIntent().getExtras();
        // The return matters: without it the rest of onCreate would run after finish() and
        // dereference a null point record.
        if (extras == null) {
            finish();
            return;
        }
        String point_information = extras.getString("point_information");
        // The point record arrives as a JSON string and is parsed with the shared Gson instance;
        // its image URL feeds the banner below.
        pointInformation = StoreManager.getManager().getGson().fromJson(point_information, PointInformationModel.class);

        // get logged in user profile
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        // Without a logged-in profile there is no member number to prefill or to use for the email
        // lookup, so the screen closes.
        if (loggedInUserProfile == null) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(R.string.activity_title_point_upload_claim);
        setContentView(R.layout.activity_point_upload_claim);

        startDate = null;
        endDate = null;
        whichPhotoImageView = null;

        progressBar = (ProgressBar) findViewById(R.id.activity_point_upload_progress_bar);
        contentLinearLayout = (LinearLayout) findViewById(R.id.activity_point_upload_content_linear_layout);
        bannerImageView = (ImageView) findViewById(R.id.activity_point_upload_claim_banner_image_view);
        memberNumberEditText = (EditText) findViewById(R.id.activity_point_upload_claim_member_number_edit_text);
        nameEditText = (EditText) findViewById(R.id.activity_point_upload_claim_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.activity_point_upload_claim_email_edit_text);
        hospitalNameEditText = (EditText) findViewById(R.id.activity_point_upload_claim_hospital_name_edit_text);
        startDateTextView = (TextView) findViewById(R.id.activity_point_upload_claim_start_date_text_view);
        endDateTextView = (TextView) findViewById(R.id.activity_point_upload_claim_end_date_text_view);
        photoTitleTextView = (TextView) findViewById(R.id.activity_point_upload_claim_photo_title_text_view);
        photo1ImageView = (ImageView) findViewById(R.id.activity_point_upload_claim_photo1_image_view);
        photo2ImageView = (ImageView) findViewById(R.id.activity_point_upload_claim_photo2_image_view);
        photo3ImageView = (ImageView) findViewById(R.id.activity_point_upload_claim_photo3_image_view);
        submitButton = (Button) findViewById(R.id.activity_point_upload_claim_submit_button);

        // Ion fetches the banner asynchronously and puts it into the image view when it arrives.
        Ion.with(this)
                .load(pointInformation.getImageUrl())
                .intoImageView(bannerImageView);

        // Prefilled from the profile. The fields stay editable, and submit reads whatever text
        // they hold at that moment.
        memberNumberEditText.setText(loggedInUserProfile.getMemberNumber());
        nameEditText.setText(loggedInUserProfile.getName());

        // hide content view
        contentLinearLayout.setVisibility(View.GONE);

        // init photo image view tags
        PhotoImageViewData photo1Data = new PhotoImageViewData();
        // The three slots use fixed file names in the app document directory, so a new capture
        // overwrites whatever an earlier claim left at that path.
        photo1Data.set = false;
        photo1Data.filePath = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/point_claim_1.jpg";
        photo1ImageView.setTag(photo1Data);

        PhotoImageViewData photo2Data = new PhotoImageViewData();
        photo2Data.set = false;
        photo2Data.filePath = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/point_claim_2.jpg";
        photo2ImageView.setTag(photo2Data);

        PhotoImageViewData photo3Data = new PhotoImageViewData();
        photo3Data.set = false;
        photo3Data.filePath = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/point_claim_3.jpg";
        photo3ImageView.setTag(photo3Data);

        // date picker click events
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the previously chosen start date, or on today when none has
                // been picked yet.
                Calendar c = Calendar.getInstance();
                if (startDate != null)
                    c.setTime(startDate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PointUploadClaimActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based and GregorianCalendar takes them the
                        // same way, so picking the third month gives month 2 and the resulting
                        // time is midnight local time.
                        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
                        startDate = calendar.getTime();
                        startDateTextView.setText(CommonUtils.formatDisplayDate(startDate));
                        // Removes the error marker that a failed submit may have set on this
                        // field.
                        startDateTextView.setError(null);

                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                if (endDate != null)
                    c.setTime(endDate);

                DatePickerDialog datePickerDialog = new DatePickerDialog(PointUploadClaimActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Builds the end date the same way as the start date, at local midnight of
                        // the picked day.
                        GregorianCalendar calendar = new GregorianCalendar(year, month, day);

                        endDate = calendar.getTime();

                        endDateTextView.setText(CommonUtils.formatDisplayDate(endDate));
                        endDateTextView.setError(null);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
            }
        });

        // image view click events
        photo1ImageView.setOnClickListener(photoImageViewOnClickListener);
        photo2ImageView.setOnClickListener(photoImageViewOnClickListener);
        photo3ImageView.setOnClickListener(photoImageViewOnClickListener);

        // submit button click event
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoImageViewData photo1Data = (PhotoImageViewData) photo1ImageView.getTag();
                PhotoImageViewData photo2Data = (PhotoImageViewData) photo2ImageView.getTag();
                PhotoImageViewData photo3Data = (PhotoImageViewData) photo3ImageView.getTag();

                // The checks run in order and only the first failure is reported. With an empty
                // name and no dates, for example, only the name error appears.
                boolean readyToSubmit = false;
                if (memberNumberEditText.getText().toString().equals("")) {
                    memberNumberEditText.setError(getString(R.string.point_upload_claim_error_empty_member_number));
                    memberNumberEditText.requestFocus();
                } else if (nameEditText.getText().toString().equals("")) {
                    nameEditText.setError(getString(R.string.point_upload_claim_error_empty_name));
                    nameEditText.requestFocus();
                } else if (hospitalNameEditText.getText().toString().equals("")) {
                    hospitalNameEditText.setError(getString(R.string.point_upload_claim_error_empty_hospital_name));
                    hospitalNameEditText.requestFocus();
                } else if (startDate == null) {
                    startDateTextView.setError(getString(R.string.point_upload_claim_error_empty_date));
                    DialogUtils.showErrorDialog(PointUploadClaimActivity.this, getString(R.string.point_upload_claim_error_empty_date));
                } else if (endDate == null) {
                    endDateTextView.setError(getString(R.string.point_upload_claim_error_empty_date));
                    DialogUtils.showErrorDialog(PointUploadClaimActivity.this, getString(R.string.point_upload_claim_error_empty_date));
                } else if (startDate != null && endDate != null && endDate.before(startDate)) {
                    DialogUtils.showErrorDialog(PointUploadClaimActivity.this, getString(R.string.point_upload_claim_error_start_date_ealier));
                } else if (!photo1Data.set || !photo2Data.set || !photo3Data.set) {
                    DialogUtils.showErrorDialog(PointUploadClaimActivity.this, getString(R.string.point_upload_claim_error_empty_photo));
                    photoTitleTextView.setError(getString(R.string.point_upload_claim_error_empty_photo));
                } else {
                    readyToSubmit = true;
                }

                if (readyToSubmit) {
                    uploadClaim();
                }
            }
        });

        // Starts the email lookup; the form becomes visible only when that lookup succeeds.
        fetchLoggedInUserEmail();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up navigation closes the screen, and the item is still passed to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled capture (result not OK) leaves the slot untouched. Otherwise the file the
        // camera wrote is read back and scaled with 960 as the size argument, shown, then
        // recompressed as JPEG at quality 70 over the same path. Any exception clears the flag and
        // shows its message.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK && whichPhotoImageView != null) {
            final PhotoImageViewData imageViewData = (PhotoImageViewData) whichPhotoImageView.getTag();
            try {
                Bitmap bitmap = CommonUtils.scaleImage(this, Uri.fromFile(new File(imageViewData.filePath)), 960);
                whichPhotoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                whichPhotoImageView.setImageBitmap(bitmap);

                FileOutputStream out = new FileOutputStream(imageViewData.filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();

                imageViewData.set = true;
                whichPhotoImageView.setTag(imageViewData);
            } catch (Exception e) {
                imageViewData.set = false;
                whichPhotoImageView.setTag(imageViewData);
                DialogUtils.showErrorDialog(this, e.getLocalizedMessage());
            }
        } else if (requestCode == SELECT_PICTURE_REQUEST_CODE && resultCode == RESULT_OK && data != null && whichPhotoImageView != null) {
            // Whatever the image's source, the scaled copy is written to the slot's own filePath,
            // so uploads always read from the app's files and never from the gallery URI.
            Uri selectedImage = data.getData();
            final PhotoImageViewData imageViewData = (PhotoImageViewData) whichPhotoImageView.getTag();

            try {
                Bitmap bitmap = CommonUtils.scaleImage(this, selectedImage, 960);
                whichPhotoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                whichPhotoImageView.setImageBitmap(bitmap);

                FileOutputStream out = new FileOutputStream(imageViewData.filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
                out.close();

                imageViewData.set = true;
                whichPhotoImageView.setTag(imageViewData);
            } catch (Exception e) {
                imageViewData.set = false;
                whichPhotoImageView.setTag(imageViewData);
                DialogUtils.showErrorDialog(this, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Hides the form and shows the spinner, then asks the API for the email of the profile's
     * member number. The form is shown again only on the success path; every other outcome leaves
     * it hidden and shows a dialog instead.
     */
    public void fetchLoggedInUserEmail() {
        contentLinearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("MemberNo", loggedInUserProfile.getMemberNumber());

        APIClient.getClient().getEmail(this, parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception err, Response<String> response) {
                // The spinner is hidden first, so it goes away on every outcome, including errors.
                progressBar.setVisibility(View.GONE);

                if (err != null) {
                    DialogUtils.showExceptionDialog(PointUploadClaimActivity.this, err);
                    return;
                }

                // Requires HTTP 200 and a Content-Type containing application/json. String.valueOf
                // turns a missing header into the text "null", so the check fails instead of
                // throwing.
                if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The response model decides success, and the Email field is then read from
                    // the same body on its own. A missing Email raises JSONException, which is
                    // shown as an API error.
                    final APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(response.getResult());
                    if (responseModel.isSuccess()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.getResult());
                            String email = jsonObject.getString("Email");
                            emailEditText.setText(email);
                            contentLinearLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            DialogUtils.showAPIExceptionDialog(PointUploadClaimActivity.this, e.getMessage());
                        }
                    } else
                        DialogUtils.showAPIExceptionDialog(PointUploadClaimActivity.this, responseModel.getMessage());
                } else {
                    // Any non-200 or non-JSON reply is shown by passing its raw body to the API
                    // error dialog.
                    DialogUtils.showAPIExceptionDialog(PointUploadClaimActivity.this, response.getResult());
                }
            }
        });
    }

    /**
     * Called only after validation, so both dates are non-null here; SimpleDateFormat.format would
     * throw on a null date.
     */
    public void uploadClaim() {
        final ProgressDialog progressDialog =  new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.setIndeterminate(true);
        // A cancellable dialog lets the user abort the upload with back or an outside tap, which
        // triggers the cancel listener below.
        progressDialog.setCancelable (true);
        // Cancelling the progress dialog cancels every pending request on the default Ion instance
        // for this context and the claim upload, which runs on the OkHttp client.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {
                Ion.getDefault(PointUploadClaimActivity.this).cancelAll();
                APIClient.getClient().httpClient.dispatcher().cancelAll();
            }
        });
        progressDialog.show();

        // Locale.US keeps the digits ASCII on any device locale; a picked day becomes four-digit
        // year, two-digit month and two-digit day joined by dashes.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        HashMap<String, String> textData = new HashMap<String, String>();
        textData.put("name", nameEditText.getText().toString());
        textData.put("member_no", memberNumberEditText.getText().toString());
        textData.put("email", emailEditText.getText().toString());
        textData.put("hospital_name", hospitalNameEditText.getText().toString());
        textData.put("start_date", sdf.format(startDate));
        textData.put("end_date", sdf.format(endDate));

        // Files are keyed image1 to image3 by slot, and only slots whose flag is set are added.
        HashMap<String, File> fileData = new HashMap<String, File>();
        PhotoImageViewData photo1Data = (PhotoImageViewData) photo1ImageView.getTag();
        PhotoImageViewData photo2Data = (PhotoImageViewData) photo2ImageView.getTag();
        PhotoImageViewData photo3Data = (PhotoImageViewData) photo3ImageView.getTag();
        if (photo1Data.set)
            fileData.put("image1", new File(photo1Data.filePath));
        if (photo2Data.set)
            fileData.put("image2", new File(photo2Data.filePath));
        if (photo3Data.set)
            fileData.put("image3", new File(photo3Data.filePath));

        APIClient.getClient().uploadPointClaim(this, textData, fileData, new OkHttpMainThreadCallback() {
            @Override
            public void onMainThreadFailure(Call call, IOException e) {
                // The progress dialog is dismissed before the error is shown, so the two never
                // overlap.
                progressDialog.dismiss();
                DialogUtils.showExceptionDialog(PointUploadClaimActivity.this, e);
            }

            @Override
            public void onMainThreadResponse(Call call, okhttp3.Response response) throws IOException {
                progressDialog.dismiss();
                // A reply without a body gets the generic API error text.
                if (response.body() == null) {
                    DialogUtils.showErrorDialog(PointUploadClaimActivity.this, R.string.dialog_api_exception_text);
                    return;
                }

                // string() consumes the body, so it is read once here and reused for the error
                // dialog.
                String body = response.body().string();
                // Success needs only HTTP 200 and a JSON content type; the body itself is not
                // inspected. Confirming the success dialog closes the screen, while any other
                // reply keeps the form so it can be resent.
                if (response.code() == 200 && String.valueOf(response.header("Content-Type")).contains("application/json")) {
                    DialogUtils.showSuccessDialog(PointUploadClaimActivity.this, getString(R.string.point_check_redeem_success), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            PointUploadClaimActivity.this.finish();
                        }
                    });
                } else
                    DialogUtils.showAPIExceptionDialog(PointUploadClaimActivity.this, body);
            }
        });
    }
}
