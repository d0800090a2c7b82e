/*
 * Collects a name, an email and a message, and posts them through APIClient.postFeedback once none
 * of the three is empty. The name is prefilled from the logged-in profile that StoreManager holds,
 * if there is one. A cancelable progress dialog covers the request, and the callback turns the
 * outcome into a dialog. Only an HTTP 200 answer with a JSON content type counts as success, and
 * then the server's "message" is shown. Transport errors, bad JSON and any other response each get
 * their own error dialog.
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
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private EditText nameEditText;
    private EditText emailEditText;
    private EditText messageEditText;
    private Button sendButton;
    /**
     * Read once in onCreate. It is null when nobody is logged in, and then the name field starts
     * empty.
     */
    private ProfileModel loggedInUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.activity_title_feedback);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_feedback);
        this.nameEditText = this.findViewById(R.id.feedback_name_edit_text);
        this.emailEditText = this.findViewById(R.id.feedback_email_edit_text);
        this.messageEditText = this.findViewById(R.id.feedback_message_edit_text);
        this.sendButton = this.findViewById(R.id.feedback_send_button);

        this.loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Only the name is prefilled, and the user can still edit it; the email is always typed by
        // hand.
        if (this.loggedInUserProfile != null) {
            this.nameEditText.setText(this.loggedInUserProfile.getName());
        }

        this.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, so only the first empty field is reported. Text made
                // only of spaces is not equal to "" and passes.
                if (nameEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(FeedbackActivity.this, R.string.feedback_error_empty_name);
                } else if (emailEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(FeedbackActivity.this, R.string.feedback_error_empty_email);
                } else if (messageEditText.getText().toString().equals("")) {
                    DialogUtils.showErrorDialog(FeedbackActivity.this, R.string.feedback_error_empty_message);
                } else {
                    // The last argument makes the spinner indeterminate. The dialog is kept in a
                    // field so the callback can dismiss it.
                    progressDialog = ProgressDialog.show(FeedbackActivity.this,
                            getString(R.string.progress_loading),
                            getString(R.string.progress_loading),
                            true);
                    progressDialog.setCancelable(true);
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // cancelAll on the default Ion instance stops every request on that
                            // instance, not only this post.
                            Ion.getDefault(FeedbackActivity.this).cancelAll();
                        }
                    });
                    // The endpoint receives the lower-case keys "name", "email" and "message"; how
                    // they are encoded is left to postFeedback.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("name", nameEditText.getText().toString());
                    params.put("email", emailEditText.getText().toString());
                    params.put("message", messageEditText.getText().toString());
                    APIClient.getClient().postFeedback(FeedbackActivity.this, params, new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {
                            // The dialog is dismissed before any branch, so a result dialog never
                            // sits under the spinner.
                            progressDialog.dismiss();
                            if (e != null) {
                                DialogUtils.showExceptionDialog(FeedbackActivity.this, e);
                            } else {
                                // String.valueOf turns a missing header into the text "null",
                                // which fails the check instead of throwing. contains lets a value
                                // such as "application/json; charset=utf-8" pass.
                                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                                    try {
                                        // A JSON body without a "message" string throws
                                        // JSONException, and that exception's text is shown as the
                                        // error.
                                        JSONObject jsonObject = new JSONObject(result.getResult());
                                        DialogUtils.showSuccessDialog(FeedbackActivity.this,
                                                jsonObject.getString("message"));
                                    } catch (JSONException e2) {
                                        DialogUtils.showErrorDialog(FeedbackActivity.this, e2.getMessage());
                                    }
                                } else {
                                    // Non-200 statuses and non-JSON bodies both end here, and the
                                    // raw body is passed to the dialog.
                                    DialogUtils.showAPIExceptionDialog(FeedbackActivity.this, result.getResult());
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
        // Home is the only case, so the missing break does no harm; super is still called after
        // finish.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
