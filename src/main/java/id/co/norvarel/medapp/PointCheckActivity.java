/*
 * Shows the logged-in member's point balance for one points program and lets the member redeem a
 * prize from a server-supplied list. onCreate decodes the program from the launching intent and
 * reads the stored profile, wires the prize picker and submit button, then fires three independent
 * requests for the email, the prize list and the balance. Each callback sets its own completed and
 * success flags: the progress bar clears once all three have completed, and the content appears
 * only once all three have succeeded, in whatever order they return. Redeeming needs a chosen
 * prize the balance covers, and on success the screen closes after a confirmation dialog.
 */
package id.co.norvarel.medapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.PointInformationModel;
import id.co.norvarel.medapp.models.PointRedeemPrize;
import id.co.norvarel.medapp.models.ProfileModel;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PointCheckActivity extends AppCompatActivity {

    /**
     * Program details decoded from the intent extra; only the banner image URL and title are used
     * here.
     */
    private PointInformationModel pointInformation;
    private ProfileModel loggedInUserProfile;

    private ProgressBar progressBar;
    private LinearLayout contentLinearLayout;
    private ImageView bannerImageView;
    private TextView titleTextView;
    private TextView memberNumberTextView;
    private TextView nameTextView;
    private TextView emailTextView;
    private TextView totalPointsTextView;
    private TextView selectRedeemPrizeTextView;
    private Button submitButton;

    /**
     * Backs the prize picker, and a dialog row index maps straight to the same index here. It is
     * empty until the prize request succeeds, then replaced wholesale.
     */
    private ArrayList<PointRedeemPrize> prizes;
    /**
     * Null until the member picks a row; submit refuses to redeem while it is null.
     */
    private PointRedeemPrize selectedPrize;
    /**
     * Balance from the server, shown in totalPointsTextView and lowered locally after a successful
     * redeem.
     */
    private int memberPoint;
    /**
     * Each request has a Completed flag, set when its callback runs whatever the outcome, and a
     * Success flag, set only on a usable response. The three Completed flags gate hiding the
     * progress bar, and the three Success flags gate showing the content.
     */
    private boolean fetchLoggedInUserEmailCompleted;
    private boolean fetchLoggedInUserEmailSuccess;
    private boolean fetchRedeemPrizesCompleted;
    private boolean fetchRedeemPrizesSuccess;
    private boolean fetchMemberPointCompleted;
    private boolean fetchMemberPointSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is no program to show, so the screen closes at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        String pointInformationJson = bundle.getString("point_information");
        pointInformation = StoreManager.getManager().getGson().fromJson(pointInformationJson, PointInformationModel.class);

        // The profile supplies the member number and name used by every request below, so the
        // screen cannot work without it.
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        if (loggedInUserProfile == null) {
            finish();
            return;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(R.string.activity_title_check_point);
        setContentView(R.layout.activity_point_check);

        contentLinearLayout = (LinearLayout) findViewById(R.id.activity_point_check_content_linear_layout);
        progressBar = (ProgressBar) findViewById(R.id.activity_point_check_progress_bar);
        bannerImageView = (ImageView) findViewById(R.id.activity_point_check_banner_image_view);
        titleTextView = (TextView) findViewById(R.id.activity_point_check_title_text_view);
        memberNumberTextView = (TextView) findViewById(R.id.activity_point_check_member_number_text_view);
        nameTextView = (TextView) findViewById(R.id.activity_point_check_name_text_view);
        emailTextView = (TextView) findViewById(R.id.activity_point_check_email_text_view);
        totalPointsTextView = (TextView) findViewById(R.id.activity_point_check_total_points_text_view);
        selectRedeemPrizeTextView = (TextView) findViewById(R.id.activity_point_check_select_redeem_prize_text_view);
        submitButton = (Button) findViewById(R.id.activity_point_check_submit_button);

        selectRedeemPrizeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are built in the same order as prizes, so the which index in the item
                // click picks the matching prize.
                List<CharSequence> dialogOptions = new ArrayList<>();
                for (PointRedeemPrize prize : prizes) {
                    dialogOptions.add(getString(R.string.point_check_redeem_option_text, prize.getPrize(), prize.getPoint()));
                }

                AlertDialogWrapper.Builder dialogBuilder = new AlertDialogWrapper.Builder(PointCheckActivity.this)
                        .setTitle(R.string.point_check_select_redeem_prize_title)
                        .setItems(dialogOptions.toArray(new CharSequence[dialogOptions.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the choice and echoes it on the selector with the same
                                // label format used in the list.
                                selectedPrize = prizes.get(which);
                                selectRedeemPrizeTextView.setText(getString(R.string.point_check_redeem_option_text, selectedPrize.getPrize(), selectedPrize.getPoint()));
                                dialog.dismiss();
                            }
                        });
                Dialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a prize must be chosen, then the balance must cover it. For
                // example, a balance of 120 with a prize costing 150 shows the not-enough error,
                // while a prize costing 100 goes on to redeemPrize.
                if (selectedPrize == null) {
                    DialogUtils.showErrorDialog(PointCheckActivity.this, getString(R.string.point_check_error_empty_redeem_prize));
                } else {
                    if (memberPoint < selectedPrize.getPoint()) {
                        DialogUtils.showErrorDialog(PointCheckActivity.this, getString(R.string.point_check_error_point_not_enough));
                    } else {
                        redeemPrize();
                    }
                }
            }
        });

        // Ion loads the banner asynchronously, so the rest of the setup does not wait for the
        // image.
        Ion.with(this)
                .load(pointInformation.getImageUrl())
                .intoImageView(bannerImageView);

        titleTextView.setText(pointInformation.getTitle());
        memberNumberTextView.setText(loggedInUserProfile.getMemberNumber());
        nameTextView.setText(loggedInUserProfile.getName());

        // Puts the balance and prize state at their starting values before the requests can call
        // back.
        fetchRedeemPrizesSuccess = false;
        fetchMemberPointSuccess = false;
        memberPoint = 0;
        selectedPrize = null;
        prizes = new ArrayList<>();
        // All three requests start without waiting on each other, and each one hides the content
        // and shows the progress bar until the flags say otherwise.
        fetchLoggedInUserEmail();
        fetchRedeemPrizes();
        fetchMemberPoint();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the member number under MemberNo. The reply must be HTTP 200 with a JSON content type,
     * then pass the success flag read by APIInsuranceCheckResponseModel, before its Email field is
     * shown. redeemPrize later reads the email back from emailTextView.
     */
    public void fetchLoggedInUserEmail() {
        contentLinearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("MemberNo", loggedInUserProfile.getMemberNumber());

        APIClient.getClient().getEmail(this, requestParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Marked complete before the outcome is checked, so a failed request still counts
                // toward clearing the progress bar.
                fetchLoggedInUserEmailCompleted = true;
                if (fetchLoggedInUserEmailCompleted && fetchMemberPointCompleted && fetchRedeemPrizesCompleted) {
                    progressBar.setVisibility(View.GONE);
                }

                if (e != null) {
                    DialogUtils.showExceptionDialog(PointCheckActivity.this, e);
                } else {
                    // String.valueOf turns a missing Content-Type header into the text "null",
                    // which fails the JSON check instead of throwing.
                    if (result.getHeaders().code() == HttpURLConnection.HTTP_OK
                            && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                        if (responseModel.isSuccess()) {
                            try {
                                JSONObject responseObject = new JSONObject(result.getResult());
                                String email = responseObject.getString("Email");
                                emailTextView.setText(email);
                                fetchLoggedInUserEmailSuccess = true;
                                if (fetchLoggedInUserEmailSuccess && fetchMemberPointSuccess && fetchRedeemPrizesSuccess) {
                                    contentLinearLayout.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException ex) {
                                // Raised when the body is not a JSON object or has no Email field,
                                // and reported with the parser's message.
                                DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, ex.getMessage());
                            }
                        } else {
                            DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, responseModel.getMessage());
                        }
                    } else {
                        // A non-200 status or non-JSON body is shown to the user as the raw
                        // response text.
                        DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Takes no parameters and decodes the JSON array reply into the prize list used by the picker.
     */
    public void fetchRedeemPrizes() {
        contentLinearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        APIClient.getClient().getRedeemPrizes(this, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                fetchRedeemPrizesCompleted = true;
                if (fetchLoggedInUserEmailCompleted && fetchMemberPointCompleted && fetchRedeemPrizesCompleted) {
                    progressBar.setVisibility(View.GONE);
                }

                if (e != null) {
                    DialogUtils.showExceptionDialog(PointCheckActivity.this, e);
                } else {
                    if (result.getHeaders().code() == HttpURLConnection.HTTP_OK
                            && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // A TypeToken is needed because Gson cannot recover the element type of a
                        // plain List at runtime.
                        Type type = new TypeToken<List<PointRedeemPrize>>(){}.getType();
                        Gson gson = StoreManager.getManager().getGson();
                        // The picker reads this field each time it opens, so a picker opened
                        // before this point lists nothing.
                        prizes = gson.fromJson(result.getResult(), type);

                        fetchRedeemPrizesSuccess = true;
                        if (fetchLoggedInUserEmailSuccess && fetchMemberPointSuccess && fetchRedeemPrizesSuccess) {
                            contentLinearLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Posts the member number under member_no and reads the balance from the integer point field
     * of the reply.
     */
    public void fetchMemberPoint() {
        contentLinearLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("member_no", loggedInUserProfile.getMemberNumber());

        APIClient.getClient().getMemberPoint(this, requestParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                fetchMemberPointCompleted = true;
                if (fetchLoggedInUserEmailCompleted && fetchMemberPointCompleted && fetchRedeemPrizesCompleted) {
                    progressBar.setVisibility(View.GONE);
                }

                if (e != null) {
                    DialogUtils.showExceptionDialog(PointCheckActivity.this, e);
                } else {
                    if (result.getHeaders().code() == HttpURLConnection.HTTP_OK
                            && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        try {
                            JSONObject responseObject = new JSONObject(result.getResult());
                            // getInt throws JSONException when point is missing or not numeric,
                            // and that case is reported through the API error dialog.
                            memberPoint = responseObject.getInt("point");
                            totalPointsTextView.setText(String.valueOf(memberPoint));

                            fetchMemberPointSuccess = true;
                            if (fetchLoggedInUserEmailSuccess && fetchMemberPointSuccess && fetchRedeemPrizesSuccess) {
                                contentLinearLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ex) {
                            DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, ex.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Shows a cancellable progress dialog, then posts name, email, member number and the selected
     * prize id. Cancelling calls cancelAll on the default Ion instance, which stops every pending
     * request of that instance, not only this one.
     */
    public void redeemPrize() {
        final ProgressDialog progressDialog = new ProgressDialog(PointCheckActivity.this);
        progressDialog.setMessage(getString(R.string.progress_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Ion.getDefault(PointCheckActivity.this).cancelAll();
            }
        });
        progressDialog.show();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("name", loggedInUserProfile.getName());
        // The email sent is whatever fetchLoggedInUserEmail put into the text view.
        requestParams.put("email", emailTextView.getText().toString());
        requestParams.put("member_no", loggedInUserProfile.getMemberNumber());
        requestParams.put("point_prize_id", selectedPrize.get_id());

        APIClient.getClient().redeemPoint(this, requestParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                progressDialog.dismiss();
                if (e != null) {
                    DialogUtils.showExceptionDialog(PointCheckActivity.this, e);
                } else {
                    if (result.getHeaders().code() == HttpURLConnection.HTTP_OK
                            && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // The balance is lowered locally rather than fetched again. For example,
                        // 500 points minus a prize of 200 shows 300, and pressing the success
                        // dialog's button then closes the screen.
                        memberPoint -= selectedPrize.getPoint();
                        totalPointsTextView.setText(String.valueOf(memberPoint));
                        DialogUtils.showSuccessDialog(PointCheckActivity.this, getString(R.string.point_check_redeem_success), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                    } else {
                        DialogUtils.showAPIExceptionDialog(PointCheckActivity.this, result.getResult());
                    }
                }
            }
        });
    }
}
