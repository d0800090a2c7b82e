/*
 * Checks the two fields on the device, then posts them through APIClient while a cancellable
 * progress dialog shows. The callback sends each reply down one of three paths: a transport error
 * dialog, then for a well-formed JSON reply either the OTP screen or the server's message, and an
 * API error dialog for anything else. The credentials are read into final locals before the
 * request, so the OTP screen gets exactly what was sent even if the fields change while the
 * request runs.
 */
package id.co.norvarel.medapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;

import java.util.HashMap;

/**
 * Sends the username and password to the login endpoint, which mails an OTP. On success the OTP
 * screen takes over with the same credentials. Also leads to registration and password reset.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Both fields are read by the click check and again by logIn, so they are kept as fields
     * rather than locals.
     */
    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * A field so the request callback can dismiss it; each logIn call replaces it with a new
     * dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_login);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_login);

        usernameEditText = (EditText) findViewById(R.id.login_username_edit_text);
        passwordEditText = (EditText) findViewById(R.id.login_password_edit_text);
        Button logInButton = (Button) findViewById(R.id.login_log_in_button);
        Button registerButton = (Button) findViewById(R.id.login_register_button);
        TextView forgotPasswordTextView = (TextView) findViewById(R.id.login_forgot_password_text_view);

        // The request goes out only when both fields are non-empty. The text is compared to ""
        // without trimming, so a field holding only spaces counts as filled.
        logInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty field gets the error, as in the member pop-up of OTPActivity.
                if (usernameEditText.getText().toString().equals("")) {
                    usernameEditText.setError(getString(R.string.login_error_empty_username));
                    usernameEditText.requestFocus();
                } else if (passwordEditText.getText().toString().equals("")) {
                    passwordEditText.setError(getString(R.string.login_error_empty_password));
                    passwordEditText.requestFocus();
                } else {
                    logIn();
                }
            }
        });

        // Registration and password reset open on top of this screen without finishing it, so Back
        // returns here.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        forgotPasswordTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen and returns to whatever opened it; the item still goes on to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts Username and Password (the keys verify_otp takes too). A success opens OTPActivity,
     * which needs both again to verify the code.
     */
    public void logIn() {
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // The dialog is indeterminate and cancelable. Cancelling it cancels every pending request
        // on Ion's default instance, not only this login.
        progressDialog = ProgressDialog.show(LoginActivity.this,
                getString(R.string.progress_loading),
                getString(R.string.progress_loading),
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Ion.getDefault(LoginActivity.this).cancelAll();
                    }
                });

        HashMap<String, String> data = new HashMap<>();
        data.put("Username", username);
        data.put("Password", password);

        APIClient.getClient().getLogin(LoginActivity.this, data, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The dialog is dismissed first, so it never outlives the request, whichever
                // branch follows.
                progressDialog.dismiss();
                if (e != null) {
                    DialogUtils.showExceptionDialog(LoginActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The body is parsed into a model that reports a success flag and a message;
                    // when the flag is false, the server's message is shown.
                    APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                    if (responseModel.isSuccess()) {
                        // OTPActivity needs the username and password again to send them along
                        // with the code.
                        Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                        intent.putExtra("username", username);
                        intent.putExtra("password", password);
                        startActivity(intent);
                    } else {
                        DialogUtils.showErrorDialog(LoginActivity.this, responseModel.getMessage());
                    }
                } else {
                    // A non-200 status or a body that is not JSON is passed raw to the API error
                    // dialog.
                    DialogUtils.showAPIExceptionDialog(LoginActivity.this, result.getResult());
                }
            }
        });
    }
}
