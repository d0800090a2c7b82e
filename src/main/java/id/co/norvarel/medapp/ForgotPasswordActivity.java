/*
 * Sends a password-reset request for a username and shows the outcome. An empty field is flagged
 * on the field itself instead of in a dialog. Otherwise a map holding the username goes to
 * APIClient.forgotPassword, under a progress dialog whose cancel stops all pending Ion requests. A
 * JSON 200 answer is read into APIInsuranceCheckResponseModel, and its success flag decides the
 * result. On success a dialog closes the screen when the user responds to it; on failure an error
 * dialog leaves the screen open.
 */
package id.co.norvarel.medapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;

import java.util.HashMap;

public class ForgotPasswordActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private EditText usernameEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.activity_title_forgot_password);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_forgot_password);

        this.usernameEditText = (EditText) this.findViewById(R.id.forgot_password_username_edit_text);
        this.submitButton = (Button) this.findViewById(R.id.forgot_password_submit_button);

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty string is rejected; whitespace is sent as typed.
                if (usernameEditText.getText().toString().equals("")) {
                    usernameEditText.setError(getString(R.string.forgot_password_error_empty_username));
                } else {
                    // This overload sets indeterminate, cancelable and the cancel listener in one
                    // call. FeedbackActivity instead sets them one at a time after show.
                    progressDialog = ProgressDialog.show(ForgotPasswordActivity.this,
                            getString(R.string.progress_loading),
                            getString(R.string.progress_loading),
                            true,
                            true,
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    Ion.getDefault(ForgotPasswordActivity.this).cancelAll();
                                }
                            });

                    HashMap<String, String> data = new HashMap<>();
                    // The key is sent with a capital U, exactly as written here.
                    data.put("Username", usernameEditText.getText().toString());

                    APIClient.getClient().forgotPassword(ForgotPasswordActivity.this, data, new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // The dialog is dismissed on every path before the result is shown.
                            progressDialog.dismiss();
                            if (e != null) {
                                DialogUtils.showExceptionDialog(ForgotPasswordActivity.this, e);
                            } else {
                                // A missing Content-Type becomes the text "null" and falls to the
                                // API-exception branch.
                                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                                    // Only the success flag and the message of the parsed model
                                    // are read here.
                                    APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                                    if (responseModel.isSuccess()) {
                                        DialogUtils.showSuccessDialog(ForgotPasswordActivity.this,
                                                responseModel.getMessage(),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The activity closes only through this listener, so
                                                        // the success message stays visible until the user
                                                        // responds.
                                                        finish();
                                                    }
                                                });
                                    } else {
                                        // On failure the screen stays open with the username still
                                        // filled in, so the user can correct it and send again.
                                        DialogUtils.showErrorDialog(ForgotPasswordActivity.this, responseModel.getMessage());
                                    }

                                } else {
                                    DialogUtils.showAPIExceptionDialog(ForgotPasswordActivity.this, result.getResult());
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
