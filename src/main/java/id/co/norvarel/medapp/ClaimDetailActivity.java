/*
 * Shows the details of one claim. The claim arrives as a JSON string in the claim_history intent
 * extra and becomes a ClaimHistoryModel, whose member and claim numbers fetchClaimDetails posts to
 * the API. The reply body, a JSON array of detail rows, fills the header views together with the
 * stored claim, and for Reimburse claims its last row adds a payment information row. Errors from
 * the request, the HTTP status or content type, the API success flag and row parsing each end in a
 * dialog.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ClaimDetailModel;
import id.co.norvarel.medapp.models.ClaimHistoryModel;

import java.util.HashMap;

import org.json.JSONArray;

public class ClaimDetailActivity extends AppCompatActivity {

    private TextView nameTextView;
    private TextView hospitalTextView;
    private TextView diagnoseTextView;
    private TextView planTextView;
    private TextView incurredTextView;
    private TextView acceptedTextView;
    private TextView statusTextView;
    private TextView reasonTextView;

    private LinearLayout headerLinearLayout;
    private LinearLayout rowContainerLinearLayout;

    private ProgressBar progressBar;

    /**
     * The claim chosen before this screen opened. It supplies the request keys and most header
     * text, while the API rows supply diagnosis, reason and payment details.
     */
    private ClaimHistoryModel claimHistory;

    /**
     * Running sums of the claim's billed and paid amounts, added to only while handling the first
     * row of each successful reply.
     */
    private int totalBilled= 0;
    private int totalAccepted = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get bundle intent extra
        Bundle bundle = getIntent().getExtras();

        // Without extras there is no claim to show, so the screen closes and returns before any
        // view or request is set up.
        if(bundle == null){
            finish();
            return;
        }

        String claimHistoryJSONString = bundle.getString("claim_history");
        this.claimHistory = StoreManager.getManager().getGson().fromJson(claimHistoryJSONString,ClaimHistoryModel.class);

        // The title is a formatted string with the claim number filled in, so the claim must be
        // parsed before this point.
        setTitle(getString(R.string.claim_detail_title,this.claimHistory.getClaimNumber()));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        setContentView(R.layout.activity_claim_detail);

        this.headerLinearLayout = (LinearLayout) this.findViewById(R.id.activity_claim_detail_header_linear_layout);
        this.nameTextView = (TextView) this.findViewById(R.id.activity_claim_detail_name_text_view);
        this.hospitalTextView = (TextView) this.findViewById(R.id.activity_claim_detail_hospital_text_view);
        this.diagnoseTextView = (TextView) this.findViewById(R.id.activity_claim_detail_diganose_text_view);
        this.planTextView = (TextView) this.findViewById(R.id.activity_claim_detail_plan_text_view);
        this.incurredTextView = (TextView) this.findViewById(R.id.activity_claim_detail_incurred_text_view);
        this.acceptedTextView = (TextView) this.findViewById(R.id.activity_claim_detail_accepted_text_view);
        this.statusTextView = (TextView) this.findViewById(R.id.activity_claim_detail_status_text_view);
        this.reasonTextView = (TextView) this.findViewById(R.id.activity_claim_detail_reason_text_view);

        this.progressBar = (ProgressBar) this.findViewById(R.id.activity_claim_detail_progress_bar);
        this.rowContainerLinearLayout = (LinearLayout) this.findViewById(R.id.activity_claim_detail_row_container_linear_layout);

        // fetch claim details
        this.fetchClaimDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow closes the screen, and the item is still passed to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the progress bar, posts the member number and claim number, and in the callback
     * rebuilds the header and payment row from the reply. Only a 200 status whose Content-Type
     * header contains application/json is read as data. Anything else goes to the API exception
     * dialog along with the raw body.
     */
    private void fetchClaimDetails(){
        final int JSON_HTTP_CODE = 200;
        final String CONTENT_TYPE = "Content-Type";

        // show progress bar
        this.progressBar.setVisibility(View.VISIBLE);

        // MemberNo and ClaimNo are the two fields this request sends, both taken from the stored
        // claim.
        HashMap<String,String> postMap = new HashMap<>();

        postMap.put("MemberNo",claimHistory.getMemberNumber());
        postMap.put("ClaimNo",claimHistory.getClaimNumber());

        APIClient.getClient().getClaimDetails(this, postMap, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {

                // Hidden before any branch, so it goes away on every outcome, errors included.
                ClaimDetailActivity.this.progressBar.setVisibility(View.GONE);

                // The request's exception goes to the exception dialog, and the views are left as
                // they were.
                if (e != null) {
                    DialogUtils.showExceptionDialog(ClaimDetailActivity.this, e);
                } else {
                    // Both checks must pass. If the Content-Type header is absent, String.valueOf
                    // turns it into the text null, which fails the contains test.
                    if (result.getHeaders().code() == JSON_HTTP_CODE && String.valueOf(result.getHeaders().getHeaders().get(CONTENT_TYPE)).contains("application/json")) {
                        //response from API
                        APIInsuranceCheckResponseModel apiResponse = new APIInsuranceCheckResponseModel(result.getResult());

                        // Success is decided by the response model built from the body. On
                        // failure, a claim whose status is Hold gets a fixed warning instead of
                        // the API message.
                        if (apiResponse.isSuccess()) {
                            //Handle success response from API

                            ClaimDetailActivity.this.headerLinearLayout.setVisibility(View.VISIBLE);
                            // Clearing old rows first means a repeated fetch replaces the payment
                            // row instead of adding a second one.
                            ClaimDetailActivity.this.rowContainerLinearLayout.removeAllViews();

                            try{
                                // The same body that the response model read is parsed again here
                                // as an array of detail rows. Each row is handed to
                                // ClaimDetailModel as its own JSON text.
                                JSONArray rowArray = new JSONArray(result.getResult());

                                for(int i = 0; i < rowArray.length(); i++){

                                    ClaimDetailModel claimDetailModel = new ClaimDetailModel(rowArray.get(i).toString());

                                    // first iteration
                                    if(i == 0){
                                        ClaimDetailActivity.this.nameTextView.setText(ClaimDetailActivity.this.claimHistory.getMemberName());
                                        // A blank hospital shows as a dash. The plan line joins
                                        // coverage and claim type with a slash, so coverage Gold
                                        // and type Reimburse give Gold/Reimburse.
                                        ClaimDetailActivity.this.hospitalTextView.setText(ClaimDetailActivity.this.claimHistory.getHospital().equals("") ? "-" : ClaimDetailActivity.this.claimHistory.getHospital());
                                        ClaimDetailActivity.this.diagnoseTextView.setText(claimDetailModel.getDiagnosis());
                                        ClaimDetailActivity.this.planTextView.setText(ClaimDetailActivity.this.claimHistory.getCoverage() + "/" + ClaimDetailActivity.this.claimHistory.getClaimType());
                                        ClaimDetailActivity.this.statusTextView.setText(ClaimDetailActivity.this.claimHistory.getStatus());

                                        // These additions sit inside the first-row branch, so each
                                        // reply adds the billed and paid amounts once, whatever
                                        // the row count.
                                        totalBilled += ClaimDetailActivity.this.claimHistory.getBilled();
                                        totalAccepted += ClaimDetailActivity.this.claimHistory.getPaid();

                                        // An empty reason on the first row shows as a dash.
                                        ClaimDetailActivity.this.reasonTextView.setText(String.valueOf(claimDetailModel.getReason().isEmpty() ? "-" : claimDetailModel.getReason()));
                                    }

                                    /**
                                     *Reimburse Add Payment Information Row
                                     **/

                                    // last iteration
                                    if(ClaimDetailActivity.this.claimHistory.getClaimType().equals("Reimburse") && i == rowArray.length() - 1){
                                        // Inflated without a parent, then attached to the row
                                        // container further down.
                                        LinearLayout claimDetailPaymentInformationRowContentLayout = (LinearLayout) ClaimDetailActivity.this.getLayoutInflater().inflate(R.layout.layout_claim_detail_payment_information_row_content,null);

                                        LinearLayout paymenInformationRowContentLinearLayout = (LinearLayout) claimDetailPaymentInformationRowContentLayout.findViewById(R.id.layout_claim_detail_payment_information_row_content);
                                        TextView bankNameTextView = (TextView) claimDetailPaymentInformationRowContentLayout.findViewById(R.id.layout_claim_detail_payment_information_row_content_bank_name_text_view);
                                        TextView bankAccountTextView = (TextView) claimDetailPaymentInformationRowContentLayout.findViewById(R.id.layout_claim_detail_payment_information_row_content_bank_account_text_view);
                                        TextView accountNameTextView = (TextView) claimDetailPaymentInformationRowContentLayout.findViewById(R.id.layout_claim_detail_payment_information_row_content_account_name_text_view);
                                        TextView paymentDateTextView = (TextView) claimDetailPaymentInformationRowContentLayout.findViewById(R.id.layout_claim_detail_payment_information_row_content_payment_date_text_view);

                                        bankNameTextView.setText(claimDetailModel.getBankName());
                                        bankAccountTextView.setText(claimDetailModel.getBankAccount());
                                        accountNameTextView.setText(claimDetailModel.getAccountName());

                                        // A null payment date shows as a dash; any other date is
                                        // formatted for display by CommonUtils.
                                        if(claimDetailModel.getPaymentDate() != null)
                                            paymentDateTextView.setText(CommonUtils.formatDisplayDate(claimDetailModel.getPaymentDate()));
                                        else
                                            paymentDateTextView.setText("-");

                                        if(ClaimDetailActivity.this.claimHistory.getClaimType().equals("Cashless")){
                                            paymenInformationRowContentLinearLayout.setVisibility(View.GONE);
                                        }

                                        // This payment row is the only view the method adds to the
                                        // container.
                                        ClaimDetailActivity.this.rowContainerLinearLayout.addView(claimDetailPaymentInformationRowContentLayout);
                                    }
                                    /**
                                     *Reimburse Add Payment Information Row
                                     **/

                                    ClaimDetailActivity.this.incurredTextView.setText(String.valueOf("Rp "+ CommonUtils.thousandNumberFormat(Double.toString(ClaimDetailActivity.this.claimHistory.getBilled()))));
                                    // Incurred and accepted come from the stored claim, not from
                                    // the row, and are set with the same text on every pass; an
                                    // empty array leaves them unset. Double.toString turns 1500000
                                    // into 1500000.0 before the thousands formatting is applied.
                                    ClaimDetailActivity.this.acceptedTextView.setText(String.valueOf("Rp "+CommonUtils.thousandNumberFormat(Double.toString(ClaimDetailActivity.this.claimHistory.getPaid()))));
                                }
                            }catch (Exception jsonException){
                                // Any failure while parsing or filling rows shows one generic
                                // fetch error. Rows and text set before the failure stay on
                                // screen.
                                DialogUtils.showErrorDialog(ClaimDetailActivity.this,R.string.dialog_error_fetch_text);
                            }
                        } else {
                            //Handle failure response from API
                            if(ClaimDetailActivity.this.claimHistory.getStatus().equals("Hold"))
                                DialogUtils.showWarningClaimDialog(ClaimDetailActivity.this,"Your status claim is pending, contact customer service for detail information");
                            else
                                DialogUtils.showErrorDialog(ClaimDetailActivity.this,apiResponse.getMessage());
                        }

                    } else {
                        // non 200 http code and non json response from API
                        DialogUtils.showAPIExceptionDialog(ClaimDetailActivity.this,result.getResult());
                    }
                }
            }
        });

    }
}
