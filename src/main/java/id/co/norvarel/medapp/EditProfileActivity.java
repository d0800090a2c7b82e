/*
 * Lets the logged-in user replace their profile photo, resubmit their profile and then reload it
 * from the server. A photo comes either from the camera, which writes straight into a fixed file
 * through a FileProvider URI, or from the gallery. The gallery uses the system photo picker on
 * Android 13 and later, and ACTION_PICK after a storage-permission check on older versions. Each
 * source ends the same way: scale the image, show it rounded, recompress it into the fixed file
 * and mark the PhotoImageViewData in the image view's tag as set. Save uploads the stored profile
 * fields with OkHttp, adding the file only when set, and on success fetchUserProfile pulls the
 * fresh profile through Ion, stores it and returns RESULT_OK.
 */
package id.co.norvarel.medapp;

import android.Manifest;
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
import android.widget.ImageView;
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
import okhttp3.Response;

public class EditProfileActivity extends AppCompatActivity {

    /**
     * The two request codes tell camera results from gallery results in onActivityResult, so they
     * only need to differ.
     */
    private static final int CAMERA_REQUEST_CODE = 1000;
    private static final int SELECT_PICTURE_REQUEST_CODE = 2000;
    /**
     * FileProvider.getUriForFile throws unless this authority matches a provider declared for the
     * app whose paths cover the photo file.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";

    /**
     * Launcher for the system photo picker, used on Android 13 and later; it is registered at the
     * end of onCreate.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> pickMedia;
    private ActivityResultCallback<Uri> photoPickerCallback;
    /**
     * Profile taken from the store. Save sends its fields, and fetchUserProfile replaces it with
     * the server's fresh version.
     */
    private ProfileModel loggedInUserProfile;

    private Button saveButton;
    private Button cancelButton;

    /**
     * Kept in a field because the OkHttp callback created in the save click handler dismisses it.
     * A new dialog is made for each save.
     */
    private ProgressDialog progressDialog;

    private ImageView photoImageView;
    private TextView initialNameTextView;

    /**
     * Photo state kept as the image view's tag, so the click handler, the result callbacks and
     * save all reach the same object. filePath is the single file that the camera writes to and
     * that every chosen photo is recompressed into. set is true only after a photo was written
     * there successfully on this screen.
     */
    public static class PhotoImageViewData
    {
        public String filePath;
        public boolean set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Bind views and initialize required data
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(R.string.activity_title_edit_profile);

        // Without a logged-in user there is nothing to edit, so the screen closes before its
        // layout is set. photoImageView then stays null, which onActivityResult checks for.
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_edit_profile);

        photoImageView = (ImageView) findViewById(R.id.edit_profile_profile_picture_image_view);
        initialNameTextView = (TextView) findViewById(R.id.edit_profile_initial_name_text_view);

        saveButton = (Button) findViewById(R.id.edit_profile_save_button);
        cancelButton = (Button) findViewById(R.id.edit_profile_cancel_button);

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // A stored image URL is loaded rounded in place of the initial; an empty one shows the
        // first character of the name instead.
        if (!loggedInUserProfile.getImageUrl().equals("")) {
            Ion.with(this)
            .load(loggedInUserProfile.getImageUrl())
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
                    // Same transform key as EditPolicyActivity, so Ion caches the rounded bitmap
                    // for each URL under it. fetchUserProfile clears that cache after a new photo
                    // is saved.
                    return "UserImageIon";
                }
            })
            .intoImageView(photoImageView);

            initialNameTextView.setVisibility(View.GONE);
        }
        else {
            initialNameTextView.setText(loggedInUserProfile.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }

        final PhotoImageViewData photoImageViewData = new PhotoImageViewData();
        // Starts unset, so a save without a picked photo uploads no file.
        photoImageViewData.set = false;
        // A fixed name in the app's document directory, so each new photo overwrites the previous
        // one.
        photoImageViewData.filePath = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/profile_photo.jpg";
        photoImageView.setTag(photoImageViewData);

        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Customize alert dialog
                AlertDialog alert = new AlertDialog.Builder(EditProfileActivity.this)
                        .setItems(R.array.edit_profile_choose_photo_options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 runs the camera path and index 1 the gallery path; any
                                // other index does nothing.
                                if (which == 0)
                                {
                                    // Run taking picture from camera code
                                    Permissions.check(EditProfileActivity.this, Manifest.permission.CAMERA, null, new PermissionHandler() {

                                        @Override
                                        public void onGranted() {

                                            // With EXTRA_OUTPUT, the camera app writes the full
                                            // image to this URI instead of returning it in the
                                            // result intent. That is why onActivityResult reads
                                            // the photo back from filePath.
                                            Uri imageUri = FileProvider.getUriForFile(EditProfileActivity.this, IMAGE_FILE_PROVIDER, new File(photoImageViewData.filePath));

                                            // Launch camera intent for result
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            startActivityForResult(intent, CAMERA_REQUEST_CODE);
                                        }

                                        @Override
                                        public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                                            Toast.makeText(context, R.string.permission_camera_text, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                else if (which == 1)
                                {
                                    // Run browsing picture from gallery code
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                        pickMedia.launch(new PickVisualMediaRequest.Builder()
                                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                            .build());
                                    }
                                    else {
                                        Permissions.check(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, new PermissionHandler() {

                                            @Override
                                            public void onGranted() {

                                                // Launch gallery picker intent for result
                                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                // The result arrives in onActivityResult under
                                                // SELECT_PICTURE_REQUEST_CODE, carrying the chosen
                                                // image's URI in the result data.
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

                alert.show();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Show loading indicator
                progressDialog = ProgressDialog.show(EditProfileActivity.this, getString(R.string.progress_loading), getString(R.string.progress_loading), true);
                // Cancelling the dialog calls cancelAll on the default Ion instance for this
                // activity, and on the OkHttp calls, which carry the upload.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Ion.getDefault(EditProfileActivity.this).cancelAll();
                        APIClient.getClient().httpClient.dispatcher().cancelAll();
                    }
                });

                // Read at click time, so the upload reflects whatever state the last photo
                // callback left in the tag.
                PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();

                // Bind URL parameters to hashmap
                HashMap<String, String> params = new HashMap<String, String>();
                // These values come unchanged from the stored profile, so this screen changes only
                // the photo while the server receives the current name and identifiers again.
                params.put("MemberNo", loggedInUserProfile.getMemberNumber());
                params.put("PolicyNo", loggedInUserProfile.getPolicyNumber());
                params.put("Name", loggedInUserProfile.getName());
                params.put("CardNo", loggedInUserProfile.getCardNumber());
                params.put("Membership", loggedInUserProfile.getRelationship());

                HashMap<String, File> files = new HashMap<String, File>();
                // Uploads the fixed filePath as PhotoFile only when a photo was written there on
                // this screen; otherwise the file may be missing, partial or an old one.
                if (photoImageViewData.set) {
                    files.put("PhotoFile", new File(photoImageViewData.filePath));
                }

                // Transport failures go to onMainThreadFailure. Any reply, including HTTP errors,
                // goes to onMainThreadResponse, which sorts the cases out.
                APIClient.getClient().editMemberProfile(EditProfileActivity.this, params, files, new OkHttpMainThreadCallback() {
                    @Override
                    public void onMainThreadFailure(Call call, IOException e) {

                        // Dismiss loading indicator
                        progressDialog.dismiss();

                        // Show error message
                        DialogUtils.showExceptionDialog(EditProfileActivity.this, e);
                    }

                    @Override
                    public void onMainThreadResponse(Call call, Response response) throws IOException {

                        // Dismiss loading indicator
                        progressDialog.dismiss();

                        // A missing body gets the generic API error text, since the server gave
                        // nothing to show.
                        if (response.body() != null) {

                            // The body can only be read once, so keep it in a variable
                            String resultString = response.body().string();
                            // String.valueOf turns a missing Content-Type header into "null",
                            // which fails the JSON check instead of throwing.
                            if (response.code() == 200 && String.valueOf(response.header("Content-Type")).contains("application/json")) {

                                APIInsuranceCheckResponseModel apiInfoResponse = new APIInsuranceCheckResponseModel(resultString);
                                // Success here only means the upload was accepted. The screen
                                // stays open until fetchUserProfile has stored the refreshed
                                // profile.
                                if (apiInfoResponse.isSuccess()) {

                                    // Initiate operation to fetch loggedin user profile
                                    fetchUserProfile();
                                }
                                else {
                                    // In case of request rejection
                                    DialogUtils.showErrorDialog(EditProfileActivity.this, apiInfoResponse.getMessage());
                                }
                            }
                            else {
                                // In case of error
                                DialogUtils.showAPIExceptionDialog(EditProfileActivity.this, resultString);
                            }
                        }
                        else {
                            DialogUtils.showErrorDialog(EditProfileActivity.this, R.string.dialog_api_exception_text);
                        }
                    }
                });
            }
        });

        // pickMedia calls this with the chosen image URI, or with null when the user closed the
        // picker. It is built and registered inside onCreate because activity result launchers
        // must be registered before the activity starts.
        photoPickerCallback = new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri uri) {

                // Callback is invoked after the user selects a media item or closes the
                // photo picker.
                if (uri != null) {

                    PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();

                    try {
                        // The rounded copy is only for display; the unrounded scaled bitmap is
                        // what gets written to the upload file.
                        Bitmap bitmap = CommonUtils.scaleImage(EditProfileActivity.this, uri, 960);
                        photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                        initialNameTextView.setVisibility(View.GONE);

                        // Overwrites filePath with the scaled image as JPEG at quality 70. set
                        // turns true only after the stream closes without error, so a failed write
                        // is never uploaded.
                        FileOutputStream out = new FileOutputStream(photoImageViewData.filePath);
                        bitmap.compress(Bitmap.CompressFormat.JPEG,70,out);
                        out.close();

                        photoImageViewData.set = true;
                        photoImageView.setTag(photoImageViewData);
                    }
                    catch (Exception e) {

                        // Resource id 0 clears the image view. The initial is shown again and set
                        // returns to false, so a failed decode or write leaves no photo to upload.
                        photoImageView.setImageResource(0);
                        initialNameTextView.setVisibility(View.VISIBLE);

                        photoImageViewData.set = false;
                        photoImageView.setTag(photoImageViewData);

                        DialogUtils.showErrorDialog(EditProfileActivity.this, e.getLocalizedMessage());
                    }
                }
                else {
                    // Closing the picker without a choice keeps any earlier photo and its set flag
                    // unchanged.
                    Log.d("PhotoPicker", "No media selected");
                }
            }
        };

        // Registers a photo picker activity launcher in single-select mode.
        pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), photoPickerCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed camera and gallery results fall through untouched, leaving the
        // previous photo state in place.
        if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Decode the captured photo from the target file
            if (photoImageView != null) {

                PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();
                try {
                    // Retrieve scaled image from result
                    Bitmap bitmap = CommonUtils.scaleImage(EditProfileActivity.this, Uri.fromFile(new File(photoImageViewData.filePath)), 960);
                    photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                    initialNameTextView.setVisibility(View.GONE);

                    FileOutputStream fout = new FileOutputStream(photoImageViewData.filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,70,fout);
                    fout.close();

                    // Same steps as the photo picker callback: the scaled JPEG replaces the
                    // camera's original file, and set is raised only after that write succeeds.
                    photoImageViewData.set = true;
                    photoImageView.setTag(photoImageViewData);
                }
                catch (Exception e) {

                    photoImageView.setImageResource(0);
                    initialNameTextView.setVisibility(View.VISIBLE);

                    photoImageViewData.set = false;
                    photoImageView.setTag(photoImageViewData);

                    DialogUtils.showErrorDialog(EditProfileActivity.this, e.getLocalizedMessage());
                }
            }
        }
        else if (requestCode == SELECT_PICTURE_REQUEST_CODE && resultCode == RESULT_OK)
        {
            // Decode the picked image from the returned URI
            if (data != null && photoImageView != null) {

                // The picked image stays where it is; only a scaled copy is written into filePath.
                Uri originalUri = data.getData();
                PhotoImageViewData photoImageViewData = (PhotoImageViewData) photoImageView.getTag();
                try {
                    Bitmap bitmap = CommonUtils.scaleImage(EditProfileActivity.this, originalUri, 960);
                    photoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    photoImageView.setImageBitmap(PictureManager.getRoundedCornerBitmap(bitmap));
                    initialNameTextView.setVisibility(View.GONE);

                    FileOutputStream fout = new FileOutputStream(photoImageViewData.filePath);
                    bitmap.compress(Bitmap.CompressFormat.JPEG,70,fout);
                    fout.close();

                    photoImageViewData.set = true;
                    photoImageView.setTag(photoImageViewData);
                }
                catch (Exception e) {

                    photoImageView.setImageResource(0);
                    initialNameTextView.setVisibility(View.VISIBLE);

                    photoImageViewData.set = false;
                    photoImageView.setTag(photoImageViewData);

                    DialogUtils.showErrorDialog(EditProfileActivity.this, e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Reloads the profile after a successful save, keyed by member number and birth date, and
     * makes it the stored logged-in profile. Any failure shows a dialog and keeps the screen open.
     */
    public void fetchUserProfile() {

        // Bind loggedin user's MemberNumber and BirthDate
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());
        // The birth date goes through formatSystemDate, and "android" is sent as Platform.
        params.put("BirthDate", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
        params.put("Platform", "android");

        APIClient.getClient().getMemberProfile(this, params, new FutureCallback<com.koushikdutta.ion.Response<String>>() {
            @Override
            public void onCompleted(final Exception e, com.koushikdutta.ion.Response<String> result) {

                if (e != null) {
                    // In case of error
                    DialogUtils.showExceptionDialog(EditProfileActivity.this, e);
                }
                else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // A simple check for broken calls
                    APIInsuranceCheckResponseModel apiInfoResponse = new APIInsuranceCheckResponseModel(result.getResult());
                    // A well-formed reply can still report failure through its own success flag,
                    // so that flag is checked before the body is parsed as a profile.
                    if (!apiInfoResponse.isSuccess()) {
                        // Show message to user
                        DialogUtils.showErrorDialog(EditProfileActivity.this, apiInfoResponse.getMessage());
                    }
                    else {
                        // Parse data JObject into profile model
                        loggedInUserProfile = new ProfileModel(result.getResult());

                        // Clear any previous caches made to profile picture
                        Ion.getDefault(EditProfileActivity.this).getBitmapCache().clear();

                        // Save payload to the store
                        StoreManager.getManager().setLoggedInUserProfile(loggedInUserProfile);
                        // The store is updated first and then saved, so screens that read
                        // StoreManager, as this one does in onCreate, see the new profile.
                        StoreManager.getManager().save(EditProfileActivity.this);

                        // Show success message and close the screen
                        DialogUtils.showSuccessDialog(EditProfileActivity.this, getString(R.string.edit_profile_save_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // RESULT_OK is set only on this path, so a caller waiting for a
                                // result can tell a completed save from a cancel or a back press.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }
                else {
                    // Show custom error message
                    DialogUtils.showAPIExceptionDialog(EditProfileActivity.this, result.getResult());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow closes the screen like the cancel button does, and the event still goes to
        // super.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
