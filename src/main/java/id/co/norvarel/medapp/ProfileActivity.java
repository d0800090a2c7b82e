/*
 * Shows the logged-in member's profile and lets the user replace the profile photo, uploading each
 * new photo at once. onCreate reads the cached profile from StoreManager and closes the screen if
 * there is none. It binds the views, draws the cached data, then asks the server for a fresh copy,
 * which is stored and drawn again. A tap on the photo frame offers camera or gallery; each result
 * handler scales the image, overwrites one shared JPEG file and calls updateProfilePhoto, whose
 * success triggers another fetch. The file path travels through a PhotoImageViewData object kept
 * as the photo view's tag.
 */
package id.co.norvarel.medapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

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
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

public class ProfileActivity extends AppCompatActivity {

    /**
     * The three request codes differ, so onActivityResult can tell which started screen is
     * reporting back; the photo picker on Android 13+ needs none because it returns through its
     * own launcher.
     */
    private final int EDIT_REQUEST_CODE = 1;
    private static final int CAMERA_REQUEST_CODE = 1000;
    private static final int SELECT_PICTURE_REQUEST_CODE = 2000;
    /**
     * Must match the authority of the FileProvider registered for the app, or
     * FileProvider.getUriForFile throws IllegalArgumentException when the camera is chosen.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";

    /**
     * The profile being drawn. It is replaced after each successful fetch and after a successful
     * edit, and updateUIViews reads every field from it.
     */
    private ProfileModel loggedInUserProfile;
    private Button editButton;
    private FrameLayout profilePictureFrameLayout;
    private TextView nameTextView, initialNameTextView, ageTextView, birthDateTextView, bornPlaceTextView, genderTextView, maritalStatusTextView, addressTextView, phoneTextView, mobileTextView;
    private TextView bankNameTextView, bankAccountNumberTextView, bankAccountNameTextView;
    private LinearLayout birthDateRowLinearLayout, bornPlaceRowLinearLayout, genderRowLinearLayout, maritalStatusRowLinearLayout, addressRowLinearLayout, phoneRowLinearLayout, mobileRowLinearLayout, bankNameRowLinearLayout, bankAccountNumberRowLinearLayout, bankAccountNameRowLinearLayout;
    private ImageView photoImageView;
    /**
     * Used only on Android 13 and above; older versions go through READ_EXTERNAL_STORAGE and an
     * ACTION_PICK intent instead.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private ActivityResultCallback<Uri> photoPickerCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The profile cached by StoreManager lets the screen show data before the network fetch
        // returns; the fetch also needs its member number and birth date.
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Returning before setContentView leaves no views bound, and every later step would read
        // this null profile.
        if(loggedInUserProfile == null) {
            finish();
            return;
        }

        setTitle(R.string.activity_title_profile);

        // The Up arrow arrives in onOptionsItemSelected as android.R.id.home and finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_profile);

        editButton = (Button)findViewById(R.id.activity_profile_edit_button);
        profilePictureFrameLayout = (FrameLayout)findViewById(R.id.activity_profile_profile_picture_frame_layout);
        photoImageView = (ImageView)findViewById(R.id.activity_profile_profile_picture_image_view);
        nameTextView = (TextView)findViewById(R.id.activity_profile_name_text_view);
        initialNameTextView = (TextView)findViewById(R.id.activity_profile_initial_name_text_view);
        ageTextView = (TextView)findViewById(R.id.activity_profile_age_text_view);
        birthDateTextView = (TextView)findViewById(R.id.activity_profile_birth_date_content_text_view);
        bornPlaceTextView = (TextView)findViewById(R.id.activity_profile_born_place_content_text_view);
        genderTextView = (TextView)findViewById(R.id.activity_profile_gender_content_text_view);
        maritalStatusTextView = (TextView)findViewById(R.id.activity_profile_marital_status_content_text_view);
        addressTextView = (TextView)findViewById(R.id.activity_profile_address_content_text_view);
        phoneTextView = (TextView)findViewById(R.id.activity_profile_phone_content_text_view);
        mobileTextView = (TextView)findViewById(R.id.activity_profile_mobile_content_text_view);
        bankNameTextView = (TextView)findViewById(R.id.activity_profile_bank_content_text_view);
        bankAccountNumberTextView = (TextView)findViewById(R.id.activity_profile_rek_no_content_text_view);
        bankAccountNameTextView = (TextView)findViewById(R.id.activity_profile_account_name_content_text_view);
        // Each optional field has its whole row, label included, hidden by updateUIViews when the
        // value is null or empty.
        birthDateRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_birth_date_row_linear_layout);
        bornPlaceRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_born_place_row_linear_layout);
        genderRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_gender_row_linear_layout);
        maritalStatusRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_marital_status_row_linear_layout);
        addressRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_address_row_linear_layout);
        phoneRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_phone_row_linear_layout);
        mobileRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_mobile_row_linear_layout);
        bankNameRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_bank_name_row_linear_layout);
        bankAccountNumberRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_bank_account_number_row_linear_layout);
        bankAccountNameRowLinearLayout = (LinearLayout)findViewById(R.id.activity_profile_bank_account_name_row_linear_layout);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent editIntent = new Intent(ProfileActivity.this, EditProfileActivity.class);
                // With CLEAR_TOP, if an edit screen is already in the task, the activities above
                // it are removed instead of a second copy being stacked.
                editIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The result comes back to onActivityResult under EDIT_REQUEST_CODE; only
                // RESULT_OK makes this screen reload the stored profile.
                startActivityForResult(editIntent, EDIT_REQUEST_CODE);
            }
        });

        // One holder is made per onCreate and kept as the photo view's tag, so the camera output,
        // the rescaled copy and the upload all read the same path back from the view. set starts
        // false until a photo is written.
        PhotoImageViewData photoImageViewData = new PhotoImageViewData();
        photoImageViewData.set = false;
        // A fixed file name means each new photo overwrites the last one; it is the file
        // updateProfilePhoto uploads.
        photoImageViewData.filePath = CommonUtils.getApplicationDocumentDirectory(this.getApplicationContext()) + "/profile_photo.jpg";

        photoImageView.setTag(photoImageViewData);

        profilePictureFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog dialog = new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle(R.string.profile_choose_photo_title)
                        .setItems(R.array.profile_choose_photo_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Index 0 is the camera and index 1 the gallery, following the
                                // order of the entries in R.array.profile_choose_photo_options.
                                if(i == 0) {
                                    Permissions.check(ProfileActivity.this, Manifest.permission.CAMERA, null, new PermissionHandler() {
                                        @Override
                                        public void onGranted() {
                                            // The camera app writes the full-size image straight
                                            // into filePath through this content URI, so the
                                            // camera result carries no data and onActivityResult
                                            // reads the file back instead.
                                            Uri imageFileUri = FileProvider.getUriForFile(ProfileActivity.this, IMAGE_FILE_PROVIDER, new File(photoImageViewData.filePath));
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                        }

                                        @Override
                                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                            Toast.makeText(context, R.string.permission_camera_text, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if(i == 1) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Use new photo picker for Android 13 or above
                                        pickMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                                    }
                                    else {
                                        // Below Android 13 the gallery is only opened once storage
                                        // read permission is granted; a refusal just shows a toast
                                        // and nothing else happens.
                                        Permissions.check(ProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, new PermissionHandler() {
                                            @Override
                                            public void onGranted() {
                                                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                startActivityForResult(intent, SELECT_PICTURE_REQUEST_CODE);
                                            }

                                            @Override
                                            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                                Toast.makeText(context, R.string.permission_write_external_text, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // Cached data is drawn first so the screen is not blank during the request;
        // fetchUserProfile redraws only if the server reports success.
        updateUIViews();
        fetchUserProfile();

        // Registers a photo picker activity launcher in single-select mode.
        photoPickerCallback = new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {
                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {
                    PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();

                    try {
                        // Picker images are bounded by 960 and saved at JPEG quality 70, while the
                        // camera and legacy gallery paths use 240 and quality 100.
                        Bitmap bitmap = CommonUtils.scaleImage(ProfileActivity.this, uri, 960);

                        photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                        initialNameTextView.setVisibility(View.GONE);

                        // Opening the stream truncates the shared file, which is safe here because
                        // the bitmap was already decoded from the picker's own URI.
                        FileOutputStream fileOutputStream = new FileOutputStream(photoImageViewData.filePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                        // The stream is closed before the upload starts so the uploaded file holds
                        // all of the compressed bytes.
                        fileOutputStream.close();

                        photoImageViewData.set = true;
                        photoImageView.setTag(photoImageViewData);

                        // Uploaded at once, as the camera and gallery results are.
                        updateProfilePhoto();
                    }
                    catch(Exception ex) {
                        // On any failure the image is cleared with resource 0, the initial letter
                        // returns, set goes back to false and no upload is made.
                        photoImageView.setImageResource(0);
                        initialNameTextView.setVisibility(View.VISIBLE);

                        photoImageViewData.set = false;
                        photoImageView.setTag(photoImageViewData);

                        DialogUtils.showErrorDialog(ProfileActivity.this, ex.getLocalizedMessage());
                    }
                } else {
                    // A null URI means the user closed the picker without choosing anything.
                    Log.d("PhotoPicker", "No media selected");
                }
            }
        };
        pickMedia =
                registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), photoPickerCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Clears Ion's shared bitmap cache so that no bitmap cached before the edit is reused
            // on later loads.
            Ion.getDefault(this).getBitmapCache().clear();
            // The edit screen stored the profile it fetched after saving; that one is drawn.
            loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
            // Redraws from the stored profile without a network call; the server fetch in onCreate
            // is not repeated.
            updateUIViews();
        }
        else if(requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK && photoImageView != null) {
            PhotoImageViewData photoImageViewData = (PhotoImageViewData)photoImageView.getTag();

            try {
                // The camera's full image is decoded and scaled to the 240 bound before the same
                // file is opened for writing; reversing these steps would truncate the file before
                // it was read.
                Bitmap bitmap = CommonUtils.scaleImage(this, Uri.fromFile(new File(photoImageViewData.filePath)), 240);

                FileOutputStream fileOutputStream = new FileOutputStream(photoImageViewData.filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();

                photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                initialNameTextView.setVisibility(View.GONE);

                photoImageViewData.set = true;
                photoImageView.setTag(photoImageViewData);

                updateProfilePhoto();
            }
            catch(Exception ex) {
                photoImageView.setImageResource(0);
                initialNameTextView.setVisibility(View.VISIBLE);

                photoImageViewData.set = false;
                photoImageView.setTag(photoImageViewData);

                // Only the camera branch prints the stack trace; all three photo branches show the
                // localized message in a dialog.
                ex.printStackTrace();
                DialogUtils.showErrorDialog(this, ex.getLocalizedMessage());
            }
        }
        else if(requestCode == SELECT_PICTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && photoImageView != null) {
            Uri uri = data.getData();

            PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();

            try {
                // The source here is the gallery's content URI, so the shared file is only a
                // destination and can be overwritten freely.
                Bitmap bitmap = CommonUtils.scaleImage(this, uri, 240);

                FileOutputStream fileOutputStream = new FileOutputStream(photoImageViewData.filePath);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                fileOutputStream.close();

                photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                initialNameTextView.setVisibility(View.GONE);

                photoImageViewData.set = true;
                photoImageView.setTag(photoImageViewData);

                updateProfilePhoto();
            }
            catch(Exception ex) {
                photoImageView.setImageResource(0);
                initialNameTextView.setVisibility(View.VISIBLE);

                photoImageViewData.set = false;
                photoImageView.setTag(photoImageViewData);

                DialogUtils.showErrorDialog(this, ex.getLocalizedMessage());
            }
        }
    }

    /**
     * Loads the member profile from the server and, on success, replaces, persists and redraws it.
     * It is called from onCreate and again after a successful photo upload, which makes the server
     * copy the one on screen.
     */
    private void fetchUserProfile() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), getString(R.string.profile_fetch_progress_text), true);
        // Cancelling the dialog cancels every request on the default Ion instance, not only this
        // fetch, and the callback may then still run with an exception.
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Ion.getDefault(ProfileActivity.this).cancelAll();
            }
        });

        final HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("MemberNo", loggedInUserProfile.getMemberNumber());
        // The request sends the member number and the birth date from the cached profile,
        // formatted by CommonUtils.formatSystemDate.
        bodyParams.put("BirthDate", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
        bodyParams.put("Platform", "android");

        APIClient.getClient().getMemberProfile(this, bodyParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Dismissed first so the spinner goes away on every outcome, including the error
                // dialogs below.
                progressDialog.dismiss();

                if(e != null) {
                    DialogUtils.showExceptionDialog(ProfileActivity.this, e);
                    return;
                }

                // Requires HTTP 200 and a JSON content type. String.valueOf turns a missing header
                // into the text "null", so the check fails and the API error dialog shows instead
                // of an exception.
                if(result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The same body is parsed twice: once for the success flag and message, then,
                    // on success, as the profile itself.
                    APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                    if(!responseModel.isSuccess()) {
                        DialogUtils.showErrorDialog(ProfileActivity.this, responseModel.getMessage());
                    }
                    else {
                        loggedInUserProfile = new ProfileModel(result.getResult());
                        // Stored and saved so that other screens, and the edit-result path above,
                        // read this fresh copy.
                        StoreManager.getManager().setLoggedInUserProfile(loggedInUserProfile);
                        StoreManager.getManager().save(ProfileActivity.this);

                        updateUIViews();
                    }
                }
                else {
                    DialogUtils.showAPIExceptionDialog(ProfileActivity.this, result.getResult());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item falls through to the superclass; Up finishes first and still returns the
        // superclass's result.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws every field of loggedInUserProfile. Each optional row has its visibility set in both
     * branches, so calling this again after the profile changes hides rows that became empty and
     * shows rows that gained a value.
     */
    public void updateUIViews() {
        // An empty image URL means no photo, so the first letter of the name is shown in its
        // place.
        if(!loggedInUserProfile.getImageUrl().equals("")) {
            Ion.with(ProfileActivity.this)
                    .load(loggedInUserProfile.getImageUrl())
                    .noCache()
                    .withBitmap()
                    .transform(new Transform() {
                        @Override
                        public Bitmap transform(Bitmap source) {
                            return PictureManager.getRoundedCornerBitmap(source);
                        }

                        @Override
                        public String key() {
                            // The key names this transform for Ion, which uses it when caching
                            // transformed bitmaps.
                            return "UserImageIon";
                        }
                    })
                    .intoImageView(photoImageView);

            initialNameTextView.setVisibility(View.GONE);
        }
        else {
            // The initial is the first character of the name; for example "Ann" shows "A".
            initialNameTextView.setText(loggedInUserProfile.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }

        nameTextView.setText(loggedInUserProfile.getName());
        // The integer age is turned into text and placed into the profile_age_text format string.
        ageTextView.setText(getString(R.string.profile_age_text, Integer.toString(loggedInUserProfile.getAge())));
        if(loggedInUserProfile.getBirthDate() != null) {
            birthDateTextView.setText(CommonUtils.formatDisplayDate(loggedInUserProfile.getBirthDate()));
            birthDateRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            birthDateRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getBornPlace() != null && !loggedInUserProfile.getBornPlace().equals("")) {
            bornPlaceTextView.setText(loggedInUserProfile.getBornPlace());
            bornPlaceRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            bornPlaceRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getGender() != null && !loggedInUserProfile.getGender().equals("")) {
            String[] genderArrays = getResources().getStringArray(R.array.gender_arrays);
            // The stored gender code is compared, ignoring case, with the first letter of entry 1;
            // a match shows entry 1 and any other non-empty code shows entry 0. If entry 1 began
            // with "W", a stored "w" would show entry 1 and "x" entry 0.
            if(loggedInUserProfile.getGender().equalsIgnoreCase(genderArrays[1].substring(0, 1))) {
                genderTextView.setText(genderArrays[1]);
            }
            else {
                genderTextView.setText(genderArrays[0]);
            }
            genderRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            genderRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getMaritalStatus() != null && !loggedInUserProfile.getMaritalStatus().equals("")) {
            String[] maritalStatusArrays = getResources().getStringArray(R.array.marital_status_arrays);
            // Entries 1 and 2 are tried in that order by first letter, and any other non-empty
            // code falls back to entry 0; if both began with the same letter, entry 2 could not be
            // reached.
            if (loggedInUserProfile.getMaritalStatus().equalsIgnoreCase(maritalStatusArrays[1].substring(0, 1))) {
                maritalStatusTextView.setText(maritalStatusArrays[1]);
            }
            else if (loggedInUserProfile.getMaritalStatus().equalsIgnoreCase(maritalStatusArrays[2].substring(0, 1))) {
                maritalStatusTextView.setText(maritalStatusArrays[2]);
            } else {
                maritalStatusTextView.setText(maritalStatusArrays[0]);
            }
            maritalStatusRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            maritalStatusRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getAddress() != null && !loggedInUserProfile.getAddress().equals("")) {
            addressTextView.setText(loggedInUserProfile.getAddress());
            addressRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            addressRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getPhone() != null && !loggedInUserProfile.getPhone().equals("")) {
            phoneTextView.setText(loggedInUserProfile.getPhone());
            phoneRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            phoneRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getMobile() != null && !loggedInUserProfile.getMobile().equals("")) {
            mobileTextView.setText(loggedInUserProfile.getMobile());
            mobileRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            mobileRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getBank() != null && !loggedInUserProfile.getBank().equals("")) {
            bankNameTextView.setText(loggedInUserProfile.getBank());
            bankNameRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            bankNameRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getBankAccountNumber() != null && !loggedInUserProfile.getBankAccountNumber().equals("")) {
            bankAccountNumberTextView.setText(loggedInUserProfile.getBankAccountNumber());
            bankAccountNumberRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            bankAccountNumberRowLinearLayout.setVisibility(View.GONE);
        }

        if(loggedInUserProfile.getBankAccountName() != null && !loggedInUserProfile.getBankAccountName().equals("")) {
            bankAccountNameTextView.setText(loggedInUserProfile.getBankAccountName());
            bankAccountNameRowLinearLayout.setVisibility(View.VISIBLE);
        }
        else {
            bankAccountNameRowLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads the shared photo file with the member's identifying fields, and on success calls
     * fetchUserProfile so the new image URL and profile come from the server. The callers write
     * the file first, so it must already hold the new photo when this runs.
     */
    public void updateProfilePhoto() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), getString(R.string.profile_upload_progress_text), true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // As with the fetch, cancelling the dialog cancels every request on the default
                // Ion instance. The upload goes through OkHttp, so its calls are cancelled too.
                Ion.getDefault(ProfileActivity.this).cancelAll();
                // The OkHttp dispatcher belongs to the shared API client, so this cancels every
                // call it is running, not only the upload.
                APIClient.getClient().httpClient.dispatcher().cancelAll();
            }
        });

        // Reads the same holder the result handlers just updated, so the path uploaded is the file
        // they wrote.
        final PhotoImageViewData photoImageViewData = (PhotoImageViewData)photoImageView.getTag();

        final HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("MemberNo", loggedInUserProfile.getMemberNumber());
        bodyParams.put("PolicyNo", loggedInUserProfile.getPolicyNumber());
        bodyParams.put("Name", loggedInUserProfile.getName());
        bodyParams.put("CardNo", loggedInUserProfile.getCardNumber());
        // The "Membership" field is filled from the profile's relationship value.
        bodyParams.put("Membership", loggedInUserProfile.getRelationship());

        final HashMap<String, File> fileParams = new HashMap<String, File>();
        fileParams.put("PhotoFile", new File(photoImageViewData.filePath));

        // The callback methods are named for the main thread, and the views and dialogs below are
        // touched from them directly.
        APIClient.getClient().editMemberProfile(this, bodyParams, fileParams, new OkHttpMainThreadCallback() {
            @Override
            public void onMainThreadFailure(Call call, IOException e) {
                progressDialog.dismiss();
                DialogUtils.showExceptionDialog(ProfileActivity.this, e);
            }

            @Override
            public void onMainThreadResponse(Call call, okhttp3.Response response) throws IOException {
                progressDialog.dismiss();

                // A missing body is reported with the generic API exception text.
                if(response.body() == null) {
                    DialogUtils.showErrorDialog(ProfileActivity.this, R.string.dialog_api_exception_text);
                    return;
                }

                // An OkHttp response body can be read only once, so it is read into a string here
                // and reused by both branches below.
                String result = response.body().string();

                // Same acceptance test as the fetch: status 200 and a Content-Type containing
                // application/json, with a missing header becoming the text "null".
                if(response.code() == 200 && String.valueOf(response.header("Content-Type")).contains("application/json")) {
                    APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result);
                    if(!responseModel.isSuccess()) {
                        DialogUtils.showErrorDialog(ProfileActivity.this, responseModel.getMessage());
                    }
                    else {
                        // The upload response is used only for its success flag; the fetch opens
                        // its own progress dialog and redraws the screen.
                        fetchUserProfile();
                    }
                }
                else {
                    DialogUtils.showAPIExceptionDialog(ProfileActivity.this, result);
                }
            }
        });
    }

    /**
     * Mutable holder kept as the photo view's tag; the handlers change its fields and set the same
     * instance back as the tag.
     */
    public static class PhotoImageViewData {
        /**
         * Absolute path of profile_photo.jpg under the app's document directory, fixed in
         * onCreate.
         */
        public String filePath;
        /**
         * True after a photo was scaled and written successfully; false at start and after any
         * failed attempt.
         */
        public boolean set;
    }
}
