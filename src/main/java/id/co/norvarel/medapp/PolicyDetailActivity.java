/*
 * Shows one family member's profile and policy fields, then loads the plans that member is covered
 * by as rows that can be tapped. The member arrives as Gson JSON in the "family_member" extra and
 * fills the header synchronously in onCreate. Three requests then run strictly in sequence:
 * fetchFeature sets canViewBenefitPage, fetchDisclaimer stores product-type notes in StoreManager,
 * and fetchPlans builds the plan rows and reads both. Each step starts only from the previous
 * step's callback. An exception at either earlier step, or a feature reply that is not a 200 JSON
 * reply, therefore stops the chain and no plans appear.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.APIUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.FeatureModel;
import id.co.norvarel.medapp.models.PlanModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PolicyDetailActivity extends AppCompatActivity {

    private Button editButton;

    private ImageView profilePictureImageView;
    private TextView initialNameTextView;
    private TextView nameTextView;
    private TextView relationTextView;
    private TextView ageTextView;

    private TextView policyNumberTextView;
    private TextView memberNumberTextView;
    private TextView cardNumberTextView;
    private TextView policyPeriodTextView;
    private TextView maritalStatusTextView;
    private TextView genderTextView;

    private ProgressBar planProgressBar;
    private LinearLayout planRowLinearLayout;

    /**
     * Rebuilt from the intent extra; it supplies the header fields, the plan request parameters
     * and the JSON passed on to the edit and benefit screens.
     */
    private ProfileModel familyMember;

    /**
     * Starts false and is set only by the feature reply, so until that reply arrives no row is
     * treated as opening the benefit page.
     */
    private boolean canViewBenefitPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Without extras there is no member to show; the return keeps the rest of onCreate
            // from running on an activity that is finishing.
            finish();
            return;
        }

        String familyMemberStr = extras.getString("family_member");

        // Uses the shared Gson, the same instance that wrote this extra in the list screen, so the
        // field names line up.
        familyMember = StoreManager.getManager().getGson().fromJson(familyMemberStr, ProfileModel.class);

        canViewBenefitPage = false;

        setTitle(R.string.activity_title_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_policy_detail);

        planRowLinearLayout = findViewById(R.id.activity_policy_detail_plan_row_linear_layout);

        profilePictureImageView = findViewById(R.id.activity_policy_detail_profile_picture_image_view);
        initialNameTextView = findViewById(R.id.activity_policy_detail_initial_name_text_view);
        nameTextView = findViewById(R.id.activity_policy_detail_name_text_view);
        ageTextView = findViewById(R.id.activity_policy_detail_age_text_view);
        policyNumberTextView = findViewById(R.id.activity_policy_detail_policy_number_content_text_view);
        memberNumberTextView = findViewById(R.id.activity_policy_detail_member_no_content_text_view);
        cardNumberTextView = findViewById(R.id.activity_policy_detail_card_number_content_text_view);
        policyPeriodTextView = findViewById(R.id.activity_policy_detail_policy_period_content_text_view);
        maritalStatusTextView = findViewById(R.id.activity_policy_detail_marital_status_content_text_view);
        genderTextView = findViewById(R.id.activity_policy_detail_gender_content_text_view);
        relationTextView = findViewById(R.id.activity_policy_detail_relation_status_content_text_view);
        editButton = findViewById(R.id.activity_policy_detail_edit_button);
        planProgressBar = findViewById(R.id.activity_policy_detail_plan_progress_bar);

        // Same picture-or-initial choice as the list rows: a rounded Ion load when there is a URL,
        // otherwise the first letter of the name.
        if (!(familyMember.getImageUrl()).equals("")) {
            Ion.with(this)
                    .load(familyMember.getImageUrl())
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
                            return "UserImageIon";
                        }
                    })
                    .intoImageView(profilePictureImageView);

            initialNameTextView.setVisibility(View.GONE);
        } else {
            initialNameTextView.setText(familyMember.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }
        nameTextView.setText(familyMember.getName());
        ageTextView.setText(getString(R.string.policy_age_text, familyMember.getAge()));

        policyNumberTextView.setText(familyMember.getPolicyNumber());
        memberNumberTextView.setText(familyMember.getMemberNumber());
        cardNumberTextView.setText(familyMember.getCardNumber());
        // The period is the formatted start date and the formatted end date joined by " - ".
        policyPeriodTextView.setText(CommonUtils.formatDisplayDate(familyMember.getPolicyStartDate()) + " - " + CommonUtils.formatDisplayDate(familyMember.getPolicyEndDate()));
        maritalStatusTextView.setText(APIUtils.formatMaritalStatusAPIToDisplay(this, familyMember.getMaritalStatus()));
        genderTextView.setText(APIUtils.formatGenderAPIToDisplay(this, familyMember.getGender()));
        relationTextView.setText(APIUtils.formatRelationshipAPIToDisplay(this, familyMember.getRelationship()));

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the Edit Policy Activity.
                Intent editPolicyIntent = new Intent(PolicyDetailActivity.this, EditPolicyActivity.class);
                // With CLEAR_TOP, if EditPolicyActivity is already in the task, the activities
                // above it are cleared rather than a second copy being stacked on top.
                editPolicyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                editPolicyIntent.putExtra("family_member", StoreManager.getManager().getGson().toJson(familyMember));
                startActivity(editPolicyIntent);
            }
        });

        // Starts the feature, disclaimer and plans chain; the header above is already filled, so
        // only the plan section waits.
        fetchFeature();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fetchFeature() {
        HashMap<String, String> map = new HashMap<>();
        // The feature and disclaimer requests use the logged-in user's policy number, not the
        // shown member's, while fetchPlans uses the member's own numbers.
        map.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());

        APIClient.getClient().getFeature(this, map, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(PolicyDetailActivity.this, e);
                }
                else {
                    // Only a 200 JSON reply updates the flag and moves on; any other reply ends
                    // here silently, with no dialog and no plan request.
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        FeatureModel featureModel = StoreManager.getManager().getGson().fromJson(response.getResult(), FeatureModel.class);
                        // Set before the plans are fetched, so the chevrons and click handlers
                        // built there see this value.
                        canViewBenefitPage = featureModel.isCanViewBenefitPage();
                        fetchDisclaimer();
                    }
                }
            }
        });
    }

    private void fetchDisclaimer() {
        // Hidden when this reply lands and shown again by fetchPlans, so it covers both requests
        // apart from that brief moment.
        planProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        map.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());

        APIClient.getClient().getDisclaimer(this, map, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                planProgressBar.setVisibility(View.GONE);

                if (e != null) {
                    DialogUtils.showExceptionDialog(PolicyDetailActivity.this, e);
                }
                else {
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        DisclaimerModel disclaimerModel = StoreManager.getManager().getGson().fromJson(response.getResult(), DisclaimerModel.class);
                        // Kept in StoreManager, where fetchPlans reads it back for each plan row;
                        // a reply that is not a 200 JSON reply leaves whatever was stored earlier.
                        StoreManager.getManager().setDisclaimer(disclaimerModel);
                    }
                    // The disclaimer only adds notes, so the plans are fetched whatever its reply.
                    fetchPlans();
                }
            }
        });
    }

    private void fetchPlans() {
        planProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        // Plans are requested for the shown member by member number, policy number and name, with
        // "ALL" for both coverage and status.
        map.put("MemberNo", familyMember.getMemberNumber());
        map.put("PolicyNo", familyMember.getPolicyNumber());
        map.put("Name", familyMember.getName());
        map.put("Coverage", "ALL");
        map.put("Status", "ALL");

        APIClient.getClient().getMemberPlans(this, map, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                planProgressBar.setVisibility(View.GONE);

                if (e != null) {
                    DialogUtils.showExceptionDialog(PolicyDetailActivity.this, e);
                }
                else {
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(response.getResult());

                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            // Old rows are removed before parsing, so a parse failure below leaves
                            // the section empty or partly rebuilt rather than showing earlier
                            // plans.
                            planRowLinearLayout.removeAllViews();

                            try {
                                JSONArray planArray = new JSONArray(response.getResult());

                                for (int i = 0; i < planArray.length(); i++)
                                {
                                    Object planObject = planArray.get(i);
                                    String planString = planObject.toString();

                                    PlanModel plan = new PlanModel(planString);

                                    // Plans with a zero limit are skipped and get no row.
                                    if (plan.getLimit() != 0) {
                                        LinearLayout rowPlan = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_policy_detail_row_content, null);

                                        TextView rowContentTitleTextView = rowPlan.findViewById(R.id.layout_policy_detail_row_content_title_text_view);
                                        TextView rowContentContentTextView = rowPlan.findViewById(R.id.layout_policy_detail_row_content_content_text_view);
                                        TextView rowContentNotesTextView = rowPlan.findViewById(R.id.layout_policy_detail_row_content_notes_text_view);
                                        ImageView rowContentChevronImageView = rowPlan.findViewById(R.id.li_layout_policy_detail_row_content_chevron_image_view);

                                        // Read for each plan; when no disclaimer was ever stored,
                                        // the description stays empty and the note is hidden.
                                        DisclaimerModel disclaimerModel = StoreManager.getManager().getDisclaimer();

                                        String description = "";

                                        if(disclaimerModel != null) {
                                            // Matches the plan's product type against the
                                            // disclaimer's keys, ignoring case.
                                            description =  getValueIgnoreCase(disclaimerModel.getProductTypes(), plan.getProductType());

                                        }

                                        if (description != null && description.length() > 0) {
                                            rowContentNotesTextView.setText(description);
                                            rowContentNotesTextView.setVisibility(View.VISIBLE);
                                        }
                                        else
                                            rowContentNotesTextView.setVisibility(View.GONE);

                                        // The chevron uses the same condition that the click
                                        // handler checks, so only rows that open the benefit page
                                        // carry it.
                                        rowContentChevronImageView.setVisibility(((canViewBenefitPage) && (plan.getViewDetailFlag() == 1)) ? View.VISIBLE : View.GONE);

                                        double plafond = plan.getLimit();

                                        // The amount comes from Double.toString; for example, a
                                        // limit of 250000 passes "250000.0" to
                                        // thousandNumberFormat, and "Rp " is put in front.
                                        String plafondString = "Rp " + CommonUtils.thousandNumberFormat(Double.toString(plafond));
                                        // Limits of 999999999 or more show the unlimited text
                                        // instead of an amount.
                                        if (plafond >= 999999999.0)
                                            plafondString = getString(R.string.plafond_detail_unlimited_text);

                                        rowContentTitleTextView.setText(plan.getPlanName());
                                        rowContentContentTextView.setText(plafondString);

                                        rowPlan.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Every row gets a listener, but it does nothing
                                                // unless both the feature flag and the plan's detail
                                                // flag allow it.
                                                if (((canViewBenefitPage) && (plan.getViewDetailFlag() == 1))) {
                                                    Gson gson = StoreManager.getManager().getGson();

                                                    Intent benefitIntent = new Intent(PolicyDetailActivity.this, BenefitActivity.class);
                                                    // The benefit screen receives both the plan and the
                                                    // member as Gson JSON.
                                                    benefitIntent.putExtra("plan", gson.toJson(plan));
                                                    benefitIntent.putExtra("family_member", gson.toJson(familyMember));
                                                    startActivity(benefitIntent);
                                                }
                                            }
                                        });

                                        planRowLinearLayout.addView(rowPlan);
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception while building rows shows the generic fetch error;
                                // rows added before the failure stay in the layout.
                                DialogUtils.showErrorDialog(PolicyDetailActivity.this, R.string.dialog_error_fetch_text);
                            }
                        }
                        else
                            DialogUtils.showErrorDialog(PolicyDetailActivity.this, apiInsuranceCheckResponseModel.getMessage());
                    }
                    else
                    {
                        DialogUtils.showAPIExceptionDialog(PolicyDetailActivity.this, response.getResult());
                    }

                }
            }
        });
    }

    /**
     * Returns the value of the first entry whose key equals key when case is ignored, or "" when
     * no key matches; for example, {"ip" → "note"} with key "IP" gives "note". A null key matches
     * nothing and gives "". When keys differ only in case, which one wins depends on the map's
     * iteration order.
     */
    public String getValueIgnoreCase(Map<String, String> map, String key) {
        return map.entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(key))
                .map(Map.Entry::getValue)
                .findFirst()
                .orElse("");
    }
}
