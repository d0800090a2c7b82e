/*
 * Screen where a user confirms a login with a one-time code. Submitting sends the stored username,
 * password and entered code for verification; on acceptance the user is saved, then the member
 * profile is fetched directly or after a popup collects member number, card number and birth date
 * and sends them to the server. A fetched profile is saved, announced by a local "UserLoggedIn"
 * broadcast and followed by opening MainActivity. A 90-second countdown shares timeLeftInMillis
 * with the resend handler, which stays shut until it drops below a second. Rejected attempts add
 * to a counter carried in from the launching intent, and the screen closes when it reaches exactly
 * five.
 */
package id.co.norvarel.medapp;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.chaos.view.PinView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.APIUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;
import id.co.norvarel.medapp.models.UserModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    PinView pinView;
    TextView resendCounterView;
    TextView messageView;
    TextView clearButton;
    Button submitButton;
    /**
     * Shared by the submit and resend handlers; each callback dismisses it first, before any
     * branching, so every outcome clears the blocking dialog.
     */
    private ProgressDialog otpProgressDialog;
    /**
     * Reassigned on each startTimer call, so onDestroy cancels only the most recently started
     * countdown.
     */
    private CountDownTimer countDownTimer;
    /**
     * Doubles as the resend gate. Ticks keep it current, the finish clears it, the resend
     * handler checks it, and startTimer uses it as the countdown length.
     */
    private long timeLeftInMillis = 90000; //90 sec * 1000 milliseconds
    /**
     * Seeded from the "otpFailedCount" extra. Only rejected or non-JSON verification replies
     * increment it, while parse errors and resend failures do not. Reaching five also freezes the
     * countdown's tick updates.
     */
    private int failedCounter = 0;

    /**
     * These four views are reassigned each time the popup is built, so updateMemberNumber always
     * reads the newest popup's fields.
     */
    private EditText memberNumberEditText;
    private EditText cardNoEditText;
    private EditText birthDateEditText;
    private Button popUpLoginButton;
    private ProgressDialog loginProgressDialog;

    /**
     * Username is reused as "Email" in updateMemberNumber and as the saved profile's email;
     * password is only sent with the code.
     */
    private String username, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(getString(R.string.activity_title_otp));
        setContentView(R.layout.activity_otp);

        pinView = findViewById(R.id.pinview);
        resendCounterView = findViewById(R.id.resend_counter);
        messageView = findViewById(R.id.message_view);
        submitButton = findViewById(R.id.submit_otp);
        clearButton = findViewById(R.id.clear_button);

        // Without extras, username and password stay null and the counter stays at zero.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            password = extras.getString("password");
            failedCounter = extras.getInt("otpFailedCount");
        }

        // Started before any listener is set, so resending is blocked for the first 90 seconds.
        startTimer();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = pinView.getText().toString();
                // Not cancelable, so the user cannot leave it until the verify callback runs.
                otpProgressDialog = ProgressDialog.show(OTPActivity.this, getString(R.string.progress_loading), getString(R.string.progress_loading), true, false);
                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("Username", username);
                parameter.put("Password", password);
                parameter.put("OTP", otp);
                APIClient.getClient().verifyOTP(OTPActivity.this, parameter, new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        otpProgressDialog.dismiss();
                        if (e != null) {
                            DialogUtils.showExceptionDialog(OTPActivity.this, e);
                        } else {
                            // Only a 200 reply with a JSON content type is parsed; anything else
                            // is shown raw and counts as a failed attempt.
                            int statusCode = result.getHeaders().code();
                            String contentType = result.getHeaders().getHeaders().get("Content-Type");
                            if (statusCode == 200 && contentType != null && contentType.contains("application/json")) {
                                try {
                                    JSONObject response = new JSONObject(result.getResult());
                                    // getString throws JSONException if either key is missing,
                                    // landing in the catch below without touching the counter.
                                    String status = response.getString("status");
                                    String message = response.getString("message");
                                    // Two gates must pass: the raw "status" field must equal
                                    // "success" ignoring case, and the parsed model must also
                                    // report success.
                                    if (status.equalsIgnoreCase("success")) {
                                        APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                                        if (responseModel.isSuccess()) {
                                            Gson gson = StoreManager.getManager().getGson();
                                            // The data payload is read as rows of string pairs,
                                            // taking the second entry of row 2 as member number
                                            // and of row 4 as birth date; e.g.
                                            // [[a,x],[b,y],[c,"M1"],[d,z],[e,"B1"]] yields "M1"
                                            // and "B1".
                                            Type collectionType = new TypeToken<List<ArrayList<String>>>() {
                                            }.getType();
                                            List<ArrayList<String>> dataArray = gson.fromJson(responseModel.getData(), collectionType);
                                            String memberNo = dataArray.get(2).get(1);
                                            String birthDate = dataArray.get(4).get(1);

                                            // Saved before the profile step, so the logged-in user
                                            // persists even if the profile fetch later fails.
                                            UserModel userModel = new UserModel(result.getResult());
                                            StoreManager.getManager().setLoggedInUser(userModel);
                                            StoreManager.getManager().save(OTPActivity.this);

                                            // Both values present go straight to the profile
                                            // fetch; if either is null or empty the popup opens,
                                            // prefilled with the member number when one exists.
                                            if (memberNo != null && !memberNo.equals("") && birthDate != null && !birthDate.equals("")) {
                                                fetchUserProfile(memberNo, birthDate);
                                            } else {
                                                showAskMemberNumberDialog(memberNo);
                                            }
                                        } else {
                                            DialogUtils.showErrorDialog(OTPActivity.this, responseModel.getMessage());
                                            failedCounter += 1;
                                            // Equality test: with 3 carried in from the intent,
                                            // two more rejections reach 5 and close the screen
                                            // right after the message is set.
                                            if (failedCounter == 5) {
                                                messageView.setText("Please wait 30 minutes before requesting a new email");
                                                resendCounterView.setText("");
                                                finish();
                                            }
                                        }
                                    } else {
                                        // Uses the server's own message when its status is not
                                        // "success".
                                        DialogUtils.showErrorDialog(OTPActivity.this, message);
                                        failedCounter += 1;
                                        if (failedCounter == 5) {
                                            messageView.setText("Please wait 30 minutes before requesting a new email");
                                            resendCounterView.setText("");
                                            finish();
                                        }
                                    }
                                } catch (JSONException exc) {
                                    DialogUtils.showErrorDialog(OTPActivity.this, exc.getMessage());
                                }
                            } else {
                                DialogUtils.showAPIExceptionDialog(OTPActivity.this, result.getResult());
                                failedCounter += 1;
                                if (failedCounter == 5) {
                                    messageView.setText("Please wait 30 minutes before requesting a new email");
                                    resendCounterView.setText("");
                                    finish();
                                }
                            }
                        }
                    }
                });
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pinView.setText("");
            }
        });

        resendCounterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Integer division makes any remainder under one second count as expired, e.g. 999
                // ms gives 0 and lets the resend go through.
                long time = timeLeftInMillis / 1000;
                if (time > 0) return;
                // Resend failures only show a dialog and never add to the failure counter.
                otpProgressDialog = ProgressDialog.show(OTPActivity.this, getString(R.string.progress_loading), getString(R.string.progress_loading), true, false);
                HashMap<String, String> parameter = new HashMap<String, String>();
                parameter.put("Username", username);
                APIClient.getClient().resendOTP(OTPActivity.this, parameter, new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        otpProgressDialog.dismiss();
                        if (e != null) {
                            DialogUtils.showExceptionDialog(OTPActivity.this, e);
                        } else {
                            int statusCode = result.getHeaders().code();
                            String contentType = result.getHeaders().getHeaders().get("Content-Type");
                            if (statusCode == 200 && contentType != null && contentType.contains("application/json")) {
                                APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                                if (responseModel.isSuccess()) {
                                    // Reset first because startTimer takes its countdown length
                                    // from this field, which is zero or under a second at this
                                    // point.
                                    timeLeftInMillis = 90000;
                                    startTimer();
                                } else {
                                    DialogUtils.showErrorDialog(OTPActivity.this, responseModel.getMessage());
                                }
                            } else {
                                DialogUtils.showAPIExceptionDialog(OTPActivity.this, result.getResult());
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; MainActivity is then started with
        // CLEAR_TOP so an existing instance is brought forward and the screens above it removed.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * The up arrow only finishes this screen, without routing through MainActivity as back does;
     * the single case needs no break.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called after verification supplies both values and after a successful member-number update.
     * No progress dialog is shown here, and this screen is not finished after MainActivity opens.
     */
    public void fetchUserProfile(final String memberNo, String birthDate) {
        final HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("MemberNo", memberNo);
        parameter.put("BirthDate", birthDate);
        // Platform is always sent as "android" alongside member number and birth date.
        parameter.put("Platform", "android");
        APIClient.getClient().getMemberProfile(OTPActivity.this, parameter, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(OTPActivity.this, e);
                } else {
                    String contentType = result.getHeaders().getHeaders().get("Content-Type");
                    int statusCode = result.getHeaders().code();
                    if (statusCode == 200 && contentType != null && contentType.contains("application/json")) {
                        String responseResult = result.getResult();
                        APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(responseResult);
                        if (responseModel.isSuccess()) {
                            responseResult = result.getResult();
                            ProfileModel profileModel = new ProfileModel(responseResult);
                            // The profile's email is overwritten with the username before saving.
                            profileModel.setEmail(username);
                            StoreManager.getManager().setLoggedInUserProfile(profileModel);
                            StoreManager.getManager().save(OTPActivity.this);
                            broadcastUserLoggedIn();

                            Toast.makeText(OTPActivity.this, getString(R.string.login_success_text), Toast.LENGTH_LONG).show();

                            Intent i = new Intent(OTPActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TOP brings an existing MainActivity forward and
                            // clears activities above it, including this one.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        } else {
                            String message = responseModel.getMessage();
                            // Dismissing the error reopens the popup with the same member number
                            // so the user can correct details and retry.
                            DialogUtils.showErrorDialog(OTPActivity.this, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    showAskMemberNumberDialog(memberNo);
                                }
                            });
                        }
                    } else {
                        String data = result.getResult();
                        DialogUtils.showAPIExceptionDialog(OTPActivity.this, data);
                    }
                }
            }
        });
    }

    /**
     * Inflates a fresh popup on each call and rebinds the shared fields to its views; the member
     * number is prefilled only when non-empty.
     */
    public void showAskMemberNumberDialog(String memberNo) {
        LayoutInflater inflater = getLayoutInflater();
        View popUpLayout = inflater.inflate(R.layout.layout_login_pop_up, null);

        AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(this);
        dialogBuilder.setTitle(R.string.login_popup_title);
        dialogBuilder.setView(popUpLayout);

        memberNumberEditText = (EditText) popUpLayout.findViewById(R.id.login_pop_up_member_no_edit_text);
        cardNoEditText = (EditText) popUpLayout.findViewById(R.id.login_pop_up_card_no_edit_text);
        birthDateEditText = (EditText) popUpLayout.findViewById(R.id.login_pop_up_birth_date_edit_text);
        popUpLoginButton = (Button) popUpLayout.findViewById(R.id.login_pop_up_log_in_button);

        if (memberNo != null && !memberNo.isEmpty()) memberNumberEditText.setText(memberNo);

        // Routing focus to a click makes reaching the field by keyboard or focus open the date
        // picker too.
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
                Calendar calendar = Calendar.getInstance();
                // The tag holds the last picked Date, so the picker reopens on it; without one it
                // starts on today.
                if (birthDateEditText.getTag() != null) {
                    calendar.setTime((Date) birthDateEditText.getTag());
                }
                DatePickerDialog dpd = new DatePickerDialog(OTPActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, matching GregorianCalendar's month
                        // argument, so no offset is needed.
                        Date date = new GregorianCalendar(year, month, dayOfMonth).getTime();
                        // The tag keeps the Date for the API while the text shows the display
                        // format; updateMemberNumber reads the tag, not the text.
                        birthDateEditText.setTag(date);
                        String formattedDate = CommonUtils.formatDisplayDate(date);
                        birthDateEditText.setText(formattedDate);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        popUpLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order (member number, card number, birth date); the first empty
                // one gets an error and focus, and only a fully filled form is submitted.
                if (memberNumberEditText.getText().toString().equals("")) {
                    memberNumberEditText.setError(getString(R.string.login_error_empty_member_number));
                    memberNumberEditText.requestFocus();
                } else if (cardNoEditText.getText().toString().equals("")) {
                    cardNoEditText.setError(getString(R.string.login_error_empty_card_number));
                    cardNoEditText.requestFocus();
                } else if (birthDateEditText.getText().toString().equals("")) {
                    birthDateEditText.setError(getString(R.string.login_error_empty_birth_date));
                    birthDateEditText.requestFocus();
                } else {
                    updateMemberNumber();
                }
            }
        });

        dialogBuilder.show();
    }

    /**
     * Counts down from timeLeftInMillis in one-second ticks, keeping the field current so the
     * resend gate reads the remaining time.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(timeLeftInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // After five failures ticks leave both the field and the label untouched.
                if (failedCounter == 5) return;
                timeLeftInMillis = millisUntilFinished;
                // The label shows whole seconds left, e.g. 45300 ms displays 45.
                String text = "Kirim ulang dalam " + timeLeftInMillis / 1000 + "";
                resendCounterView.setText(text);
                // When under a second remains, the label switches to the plain resend text before
                // onFinish runs.
                if (timeLeftInMillis / 1000 == 0) resendCounterView.setText("Kirim ulang");
            }

            @Override
            public void onFinish() {
                // Runs even after five failures, so the resend label reappears once the countdown
                // ends. The remaining time is cleared with it, since the last tick may have left it
                // at a second or more (or ticks stopped), which would keep the resend gate shut.
                timeLeftInMillis = 0;
                resendCounterView.setText("Kirim ulang");
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise keep running and updating this screen after it closes.
        countDownTimer.cancel();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this app's process for
     * "UserLoggedIn" see it.
     */
    public void broadcastUserLoggedIn() {
        Intent intent = new Intent("UserLoggedIn");
        LocalBroadcastManager.getInstance(OTPActivity.this).sendBroadcast(intent);
    }

    public void updateMemberNumber() {
        // Unlike the code dialog this one is cancelable; cancelling calls cancelAll on the default
        // Ion instance for this context.
        loginProgressDialog = ProgressDialog.show(OTPActivity.this, getString(R.string.progress_loading), getString(R.string.progress_loading), true, true);
        loginProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                Ion.getDefault(OTPActivity.this).cancelAll();
            }
        });

        // The birth date comes from the tag set by the picker, converted to the API format, and is
        // reused for the profile fetch.
        final String birthDate = APIUtils.formatDateToAPI((Date) birthDateEditText.getTag());

        HashMap<String, String> parameter = new HashMap<String, String>();
        parameter.put("Email", username);
        parameter.put("MemberNo", memberNumberEditText.getText().toString());
        parameter.put("BirthDate", birthDate);
        parameter.put("CardNo", cardNoEditText.getText().toString());
        // Sends email, member number, birth date and card number; success moves on to the profile
        // fetch, failure shows the server message and leaves the popup for another try.
        APIClient.getClient().updateMemberNo(OTPActivity.this, parameter, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                loginProgressDialog.dismiss();
                if (e != null) {
                    DialogUtils.showExceptionDialog(OTPActivity.this, e);
                } else {
                    String contentType = result.getHeaders().getHeaders().get("Content-Type");
                    int statusCode = result.getHeaders().code();
                    if (statusCode == 200 && contentType != null && contentType.contains("application/json")) {
                        APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                        if (responseModel.isSuccess()) {
                            // The member number is read again from the popup field, so it matches
                            // what was just submitted.
                            fetchUserProfile(memberNumberEditText.getText().toString(), birthDate);
                        } else {
                            String message = responseModel.getMessage();
                            DialogUtils.showErrorDialog(OTPActivity.this, message);
                        }
                    } else {
                        String data = result.getResult();
                        DialogUtils.showAPIExceptionDialog(OTPActivity.this, data);
                    }
                }
            }
        });
    }
}
