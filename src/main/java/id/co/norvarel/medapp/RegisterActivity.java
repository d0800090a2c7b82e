/*
 * Registration form. The register button checks that every field is filled and that both passwords
 * match. It then sends name, email, password, a fixed application name, member number and birth
 * date to the register API. The reply is a success dialog that closes the screen on OK, or an
 * error dialog. The birth date field opens a date picker and stores the chosen Date in the view's
 * tag: the text is only for display, and the tag is what gets sent. When focus leaves the email
 * field, an empty screen name is filled with the part before '@'.
 */
package id.co.norvarel.medapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.APIUtils;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Created in register() and dismissed in the API callback, which runs later, so it must be a
     * field.
     */
    private ProgressDialog registerProgressDialog;
    private EditText memberNumberEditText;
    private EditText birthDateEditText;
    private EditText screenNameEditText;
    private EditText emailEditText;
    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private EditText cardNumberEditText;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(getString(R.string.activity_title_register));

        setContentView(R.layout.activity_register);

        // Get view.
        memberNumberEditText = (EditText) findViewById(R.id.register_member_number_edit_text);
        birthDateEditText = (EditText) findViewById(R.id.register_birth_date_edit_text);
        screenNameEditText = (EditText) findViewById(R.id.register_screen_name_edit_text);
        emailEditText = (EditText) findViewById(R.id.register_email_edit_text);
        passwordEditText = (EditText) findViewById(R.id.register_password_edit_text);
        confirmPasswordEditText = (EditText) findViewById(R.id.register_confirm_password_edit_text);
        registerButton = (Button) findViewById(R.id.register_register_button);

        // Set Birth date edit text behaviour.
        birthDateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    birthDateEditText.performClick();
                }
            }
        });
        birthDateEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today unless a date was already chosen, in which case it
                // opens on that date.
                Calendar date = Calendar.getInstance();
                if (birthDateEditText.getTag() != null) {
                    date.setTime((Date) birthDateEditText.getTag());
                }

                DatePickerDialog birthDatePickerDialog = new DatePickerDialog(RegisterActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker's month is 0-based, like GregorianCalendar's, so it passes
                        // through unchanged: picking 5 March 1990 gives month 2.
                        Date birthDate = new GregorianCalendar(year, month, day).getTime();
                        // register() reads the Date from this tag. The text set next is
                        // display-only.
                        birthDateEditText.setTag(birthDate);
                        birthDateEditText.setText(CommonUtils.formatDisplayDate(birthDate));
                    }
                }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
                birthDatePickerDialog.show();
            }
        });

        // Set email behaviour.
        emailEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Fills only an empty screen name, so a name the user typed is never
                    // overwritten.
                    if (screenNameEditText.getText().toString().equals("")) {
                        String[] emails = emailEditText.getText().toString().split("@");
                        if (emails.length >= 1) {
                            screenNameEditText.setText(emails[0]);
                        }
                    }
                }
            }
        });

        // Set register button behaviour.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks do not stop at the first failure, so every empty field shows its
                // error at the same time.
                boolean error = false;
                if (memberNumberEditText.getText().toString().equals("")) {
                    memberNumberEditText.setError(getString(R.string.login_error_empty_member_number));
                    error = true;
                }
                if (birthDateEditText.getText().toString().equals("")) {
                    birthDateEditText.setError(getString(R.string.register_error_empty_birth_date));
                    error = true;
                }
                if (screenNameEditText.getText().toString().equals("")) {
                    screenNameEditText.setError(getString(R.string.register_error_empty_screen_name));
                    error = true;
                }
                if (emailEditText.getText().toString().equals("")) {
                    emailEditText.setError(getString(R.string.register_error_empty_email));
                    error = true;
                }
                if (passwordEditText.getText().toString().equals("")) {
                    passwordEditText.setError(getString(R.string.register_error_empty_password));
                    error = true;
                }
                if (confirmPasswordEditText.getText().toString().equals("")) {
                    confirmPasswordEditText.setError(getString(R.string.register_error_empty_confirm_password));
                    error = true;
                }
                // Two empty passwords count as equal here; the empty checks above catch that case.
                // A mismatch is reported on the password field, not the confirm field.
                if (!passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString())) {
                    passwordEditText.setError(getString(R.string.register_error_empty_confirm_password_not_equal));
                    error = true;
                }

                if (!error) {
                    register();
                }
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

    public void register() {
        // Show progress dialog.
        registerProgressDialog = ProgressDialog.show(this, getString(R.string.progress_loading), getString(R.string.progress_loading), true);
        // Cancelling calls cancelAll on the default Ion instance for this activity, which stops
        // every request on that instance, not only this one.
        registerProgressDialog.setCancelable(true);
        registerProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Ion.getDefault(RegisterActivity.this).cancelAll();
            }
        });

        // Init parameters.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("Name", screenNameEditText.getText().toString());
        parameters.put("Email", emailEditText.getText().toString());
        parameters.put("Password", passwordEditText.getText().toString());
        parameters.put("Application", "Medicillin");
        parameters.put("MemberNo", memberNumberEditText.getText().toString());
        // The tag is set together with the text in onDateSet, and the text being non-empty is what
        // validation checked.
        parameters.put("BirthDate", APIUtils.formatDateToAPI((Date) birthDateEditText.getTag()));

        // Call API.
        APIClient.getClient().register(RegisterActivity.this, parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Dismissed first so the dialog closes on every outcome, including errors.
                registerProgressDialog.dismiss();

                if (e != null) {
                    DialogUtils.showExceptionDialog(RegisterActivity.this, e);
                } else if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // JSON format message.
                    APIInsuranceCheckResponseModel insuranceCheckResponse = new APIInsuranceCheckResponseModel(result.getResult());

                    if (insuranceCheckResponse.isSuccess()) {
                        AlertDialog.Builder successAlertBuilder = new AlertDialog.Builder(RegisterActivity.this);
                        successAlertBuilder.setTitle(R.string.dialog_success_text);

                        successAlertBuilder.setPositiveButton(getString(R.string.dialog_ok_button_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming success closes the register screen.
                                finish();
                            }
                        });

                        successAlertBuilder.setView(getLayoutInflater().inflate(R.layout.layout_register_valid, null));
                        successAlertBuilder.show();
                    } else {
                        DialogUtils.showErrorDialog(RegisterActivity.this, insuranceCheckResponse.getMessage());
                    }
                } else {
                    // Any other status, or a non-JSON body, is handed unparsed to the API
                    // exception dialog.
                    DialogUtils.showAPIExceptionDialog(RegisterActivity.this, result.getResult());
                }
            }
        });
    }

}
