/*
 * Shows one insurance plan's overall limit and a per-benefit breakdown for a family member. Both
 * are passed in the launching intent's extras as JSON strings under "plan" and "family_member".
 * onCreate decodes them with the shared Gson, sets up the action bar and layout, prints the plan
 * limit, then calls fetchBenefit. fetchBenefit asks the API for the member's benefits, and its
 * callback inflates one row per benefit into the detail layout; it also calls showRating, which
 * may offer a dialog leading to the store listing. Views must be looked up after setContentView
 * and before fetchBenefit, since the callback writes to them.
 */
package id.co.norvarel.medapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.BenefitModel;
import id.co.norvarel.medapp.models.PlanModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;

public class BenefitActivity extends AppCompatActivity {

    /**
     * These hold the decoded models: the member supplies the member and policy numbers and the
     * plan supplies the pPlan value for the benefit request.
     */
    private PlanModel plan;
    private ProfileModel familyMember;
    private TextView limitTextView;
    private LinearLayout benefitDetailLinearLayout;
    private ProgressBar benefitDetailProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no plan to show, so the activity finishes and returns before any
        // layout is set.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        String planString = extras.getString("plan");
        String familyMemberString = extras.getString("family_member");
        Gson gson = StoreManager.getManager().getGson();
        plan = gson.fromJson(planString, PlanModel.class);
        familyMember = gson.fromJson(familyMemberString,ProfileModel.class);

        setTitle(plan.getPlanName());

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        setContentView(R.layout.activity_benefit);

        limitTextView = (TextView) findViewById(R.id.activity_benefit_limit_content_text_view);
        benefitDetailLinearLayout = (LinearLayout) findViewById(R.id.activity_benefit_detail_linear_layout);
        benefitDetailProgressBar = (ProgressBar) findViewById(R.id.activity_benefit_detail_progress_bar);

        // Limits at or above 999999999 are shown as the unlimited text instead of a number; for
        // example 1000000000 prints that text, while 2500000 goes through thousandNumberFormat as
        // the string "2500000.0".
        double fPlaf = plan.getLimit();
        String limit = CommonUtils.thousandNumberFormat(Double.toString(fPlaf));
        if (fPlaf >= 999999999) {
            limit = getString(R.string.plafond_detail_unlimited_text);
        }

        limitTextView.setText(limit);

        // Runs last because its callback writes into the views found just above.
        fetchBenefit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (Up) button closes this screen, and the item is still passed to the superclass
        // afterward.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the request from member number, policy number and pPlan, shows the progress bar and
     * fires the call asynchronously. The rating prompt at the end runs at once, not after the
     * response arrives.
     */
    private void fetchBenefit() {

        benefitDetailProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", familyMember.getMemberNumber());
        params.put("PolicyNo", familyMember.getPolicyNumber());
        params.put("PPlan", plan.getpPlan());

        APIClient.getClient().getMemberBenefits(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Hidden first so it disappears on every outcome: exception, API failure or
                // success.
                benefitDetailProgressBar.setVisibility(View.GONE);
                if (e != null) {
                    DialogUtils.showExceptionDialog(BenefitActivity.this, e);
                } else {
                    int responseCode = result.getHeaders().code();
                    // Needs both status 200 and a JSON Content-Type. String.valueOf turns a
                    // missing header into "null", which fails the check and routes to the API
                    // exception dialog.
                    if (responseCode == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // The same body is read twice: first for the success flag and message,
                        // then as a JSON array of benefits.
                        APIInsuranceCheckResponseModel response = new APIInsuranceCheckResponseModel(result.getResult());
                        if (response.isSuccess()) {
                            // Empty any previous view
                            benefitDetailLinearLayout.removeAllViews();
                            // Any exception while parsing or building rows, including a body that
                            // is not an array or a null unit, shows the generic fetch error. Rows
                            // added before the failure stay on screen.
                            try {
                                JSONArray jsonArray = new JSONArray(result.getResult());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BenefitModel benefitModel = new BenefitModel(jsonArray.get(i).toString());

                                    LinearLayout newRow = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_benefit_detail_row_content, null);
                                    TextView newBenefitNameTextView = (TextView) newRow.findViewById(R.id.layout_benefit_detail_row_content_benefit_name_text_view);
                                    TextView newUnitTextView = (TextView) newRow.findViewById(R.id.layout_benefit_detail_row_content_unit_text_view);
                                    TextView newProviderLimitTextView = (TextView) newRow.findViewById(R.id.layout_benefit_detail_row_content_provider_limit_text_view);
                                    TextView newNonProviderLimitTextView = (TextView) newRow.findViewById(R.id.layout_benefit_detail_row_content_non_provider_limit_text_view);

                                    String newProviderLimit;
                                    // Flag 0 means an amount, subject to the same unlimited cutoff
                                    // as the plan limit. Any other flag formats the value with a
                                    // trailing "%" and skips the cutoff, so 80 with flag 1 prints
                                    // as the formatted 80 followed by "%".
                                    if (benefitModel.getProviderLimitFlag() == 0) {
                                        newProviderLimit =  CommonUtils.thousandNumberFormat(Double.toString(benefitModel.getProviderLimit()));
                                        if (benefitModel.getProviderLimit() >= 999999999) {
                                            newProviderLimit = getString(R.string.plafond_detail_unlimited_text);
                                        }
                                    } else {
                                        newProviderLimit = CommonUtils.thousandNumberFormat(Double.toString(benefitModel.getProviderLimit())) + "%";
                                    }

                                    String newNonProviderLimit;
                                    if (benefitModel.getNonProviderLimitFlag() == 0) {
                                        newNonProviderLimit =  CommonUtils.thousandNumberFormat(Double.toString(benefitModel.getNonProviderLimit()));
                                        if (benefitModel.getNonProviderLimit() >= 999999999) {
                                            newNonProviderLimit = getString(R.string.plafond_detail_unlimited_text);
                                        }
                                    } else {
                                        newNonProviderLimit =  CommonUtils.thousandNumberFormat(Double.toString(benefitModel.getNonProviderLimit())) + "%";
                                    }

                                    // "Annual", "Occ" and "Con" are matched without regard to case
                                    // and replaced by localized labels; any other unit is shown
                                    // exactly as received.
                                    String unitShortCode = benefitModel.getUnit();
                                    if (benefitModel.getUnit().equalsIgnoreCase("Annual")) {
                                        unitShortCode = getString(R.string.benefit_detail_limit_unit_annual);
                                    } else if (benefitModel.getUnit().equalsIgnoreCase("Occ")) {
                                        unitShortCode = getString(R.string.benefit_detail_limit_unit_occurrence);
                                    } else if (benefitModel.getUnit().equalsIgnoreCase("Con")) {
                                        unitShortCode = getString(R.string.benefit_detail_limit_unit_confinement);
                                    }

                                    newBenefitNameTextView.setText(benefitModel.getBenefit());
                                    newUnitTextView.setText(unitShortCode);
                                    newProviderLimitTextView.setText(newProviderLimit);
                                    newNonProviderLimitTextView.setText(newNonProviderLimit);
                                    // Rows are appended in the order of the JSON array.
                                    benefitDetailLinearLayout.addView(newRow);
                                }
                            } catch (Exception ex) {
                                DialogUtils.showErrorDialog(BenefitActivity.this, R.string.dialog_error_fetch_text);
                            }
                        } else {
                            DialogUtils.showErrorDialog(BenefitActivity.this, response.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(BenefitActivity.this, result.getResult());
                    }
                }
            }
        });

        // 20% rate this app
        showRating();
    }

    /**
     * Requests review info from the manager and, only when that task succeeds, launches the review
     * flow with it on this activity; a failed request does nothing further.
     */
    public void showRatingDialog() {
        final ReviewManager manager = new FakeReviewManager(getApplicationContext());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Log.d("Review info", reviewInfo.toString());
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // Nothing to do once the review flow has finished
                });
            }
        });
    }

    /**
     * Opens the store listing with ACTION_VIEW in a new task.
     */
    public void showPlayStore() {
        Uri uri = Uri.parse("https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=id.co.norvarel.medapp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * nextInt(100) returns 0 to 99, and values below 20 show the dialog, so about one call in five
     * shows it: 19 shows it, 20 does not. OK leads to showPlayStore, and cancel just closes the
     * dialog.
     */
    public void showRating() {
        Random r = new Random();
        int randomPercent = r.nextInt(100);
        if(randomPercent < 20) {
            new AlertDialogWrapper.Builder(BenefitActivity.this)
                    .setTitle(R.string.dialog_rate_text)
                    .setMessage(R.string.dialog_please_rate_text)
                    .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPlayStore();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel_button_text, null)
                    .create()
                    .show();
        }
    }
}
