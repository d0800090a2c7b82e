/*
 * Lets the logged-in member change their password. onCreate requires a profile from StoreManager
 * and finishes otherwise, then wires the submit button and calls fetchLoggedInUserEmail. That
 * method hides the form, looks up the member's email by member number and stores it in email
 * before showing the form. Submitting validates the three fields locally, and if all pass,
 * changePassword sends email, current and new password under a cancelable progress dialog, closing
 * the screen once the success dialog is acknowledged.
 */
package id.co.norvarel.medapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    private ProfileModel loggedInUserProfile;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    private ScrollView mainScrollView;
    private EditText currentPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private Button submitButton;

    /**
     * Filled only by a successful email lookup and sent as the username in changePassword.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StoreManager storeManager = StoreManager.getManager();
        loggedInUserProfile = storeManager.getLoggedInUserProfile();

        // The member number for the email lookup comes from this profile, so without one the
        // screen closes before any layout is set.
        if (loggedInUserProfile == null) {
            finish();
            return;
        }

        // Show the title in the action bar
        setTitle(R.string.activity_title_change_password);

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        setContentView(R.layout.activity_change_password);

        progressBar = (ProgressBar) findViewById(R.id.activity_change_password_progress_bar);
        mainScrollView = (ScrollView) findViewById(R.id.activity_change_password_main_scroll_view);
        currentPasswordEditText = (EditText) findViewById(R.id.activity_change_password_current_password_edit_text);
        newPasswordEditText = (EditText) findViewById(R.id.activity_change_password_new_password_edit_text);
        confirmPasswordEditText = (EditText) findViewById(R.id.activity_change_password_confirm_password_edit_text);
        submitButton = (Button) findViewById(R.id.activity_change_password_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four checks run so every field shows its error at once. Mismatch is checked
                // last, so its message replaces the empty-confirm one: new "abc" with an empty
                // confirm field ends with the mismatch error. Two empty fields are equal and get
                // only their empty errors.
                boolean isValidateData = true;
                if (currentPasswordEditText.getText().toString().equals("")) {
                    currentPasswordEditText.setError(getString(R.string.change_password_error_empty_current_password));
                    isValidateData = false;
                }
                if (newPasswordEditText.getText().toString().equals("")) {
                    newPasswordEditText.setError(getString(R.string.change_password_error_empty_new_password));
                    isValidateData = false;
                }
                if (confirmPasswordEditText.getText().toString().equals("")) {
                    confirmPasswordEditText.setError(getString(R.string.change_password_error_empty_confirm_password));
                    isValidateData = false;
                }
                if (!newPasswordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    confirmPasswordEditText.setError(getString(R.string.change_password_error_confirm_password_not_equal));
                    isValidateData = false;
                }
                if (isValidateData) {
                    changePassword();
                }
            }
        });

        fetchLoggedInUserEmail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button finishes the screen; the item still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void fetchLoggedInUserEmail() {
        // The form stays hidden until the email arrives; on every failure path in the callback it
        // remains hidden and only a dialog is shown.
        mainScrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());

        APIClient.getClient().getEmail(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    DialogUtils.showExceptionDialog(ChangePasswordActivity.this, e);
                } else {
                    int responseCode = result.getHeaders().code();
                    // Requires status 200 and a JSON Content-Type; a missing header becomes the
                    // string "null" and fails the check.
                    if (responseCode == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(result.getResult());
                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result.getResult());
                                // getString throws JSONException if "Email" is absent, which shows
                                // the API exception dialog with the parse message.
                                email = jsonObject.getString("Email");
                                mainScrollView.setVisibility(View.VISIBLE);
                            } catch (JSONException e1) {
                                DialogUtils.showAPIExceptionDialog(ChangePasswordActivity.this, e1.getMessage());
                            }
                        } else {
                            DialogUtils.showErrorDialog(ChangePasswordActivity.this, apiInsuranceCheckResponseModel.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(ChangePasswordActivity.this, result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Shows an indeterminate, cancelable progress dialog. Cancelling it cancels every pending
     * request on the default Ion instance for this context, not only this one.
     */
    private void changePassword() {
        /* Prepare progress dialog */
        progressDialog = ProgressDialog.show(ChangePasswordActivity.this,
                getString(R.string.progress_loading),
                getString(R.string.progress_loading),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Ion.getDefault(ChangePasswordActivity.this).cancelAll();
                    }
                });

        HashMap<String, String> params = new HashMap<>();
        // The username sent is the looked-up email, not the member number.
        params.put("Username", email);
        params.put("Password", currentPasswordEditText.getText().toString());
        params.put("NewPassword", newPasswordEditText.getText().toString());

        APIClient.getClient().changePassword(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Dismissed first so the dialog closes on any outcome.
                progressDialog.dismiss();
                if (e != null) {
                    DialogUtils.showExceptionDialog(ChangePasswordActivity.this, e);
                } else {
                    int responseCode = result.getHeaders().code();
                    if (responseCode == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(result.getResult());
                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            // The screen closes only when the success dialog's button is pressed;
                            // on error the user stays on the form and can try again.
                            DialogUtils.showSuccessDialog(ChangePasswordActivity.this, apiInsuranceCheckResponseModel.getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        } else {
                            DialogUtils.showErrorDialog(ChangePasswordActivity.this, apiInsuranceCheckResponseModel.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(ChangePasswordActivity.this, result.getResult());
                    }
                }
            }
        });
    }
}
