/*
 * Shows one family member's header and a card for each benefit plan, with its limit, usage and the
 * share still remaining. onCreate rebuilds the member from the "family_member" JSON extra and
 * fills the header. It then runs two requests in sequence: fetchDisclaimer stores the policy's
 * disclaimer in StoreManager, and its callback starts fetchPlans. fetchPlans replaces the cards in
 * rowDetailLinearLayout and reads that stored disclaimer to attach each plan's note, matched by
 * product type regardless of case. Failures are shown as DialogUtils dialogs.
 */
package id.co.norvarel.medapp;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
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
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.PlanModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class PlafondDetailActivity extends AppCompatActivity {

    /**
     * Visible until a plan reply with status 200 and JSON content arrives; no other path hides it.
     */
    private ProgressBar plafondProgressBar;

    /**
     * Decoded from the intent extra in onCreate; its member number, policy number and name drive
     * the plan query.
     */
    private ProfileModel familyMember;

    private ImageView profilePictureImageView;
    private TextView initialNameTextView;
    private TextView nameTextView;
    private TextView ageTextView;

    private TextView policyNumberTextView;
    private TextView relationshipTextView;

    /**
     * Container for the plan cards; it is emptied before each rebuild in fetchPlans.
     */
    private LinearLayout rowDetailLinearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no member to show, so the screen closes before any layout is
        // set.
        if (bundle == null) {
            finish();
            return;
        }

        String familyMemberJSON = bundle.getString("family_member");
        Gson gson = StoreManager.getManager().getGson();
        // Gson rebuilds the ProfileModel fields that PlafondActivity's click handler wrote.
        familyMember = gson.fromJson(familyMemberJSON, ProfileModel.class);

        setTitle(R.string.activity_title_plafond);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_plafond_detail);
        profilePictureImageView = findViewById(R.id.activity_plafond_detail_profile_picture_image_view);
        initialNameTextView = findViewById(R.id.activity_plafond_detail_initial_name_text_view);
        nameTextView = findViewById(R.id.activity_plafond_detail_name_text_view);
        ageTextView = findViewById(R.id.activity_plafond_detail_age_text_view);
        policyNumberTextView = findViewById(R.id.activity_plafond_detail_policy_number_content_text_view);
        relationshipTextView = findViewById(R.id.activity_plafond_detail_relation_status_content_text_view);
        rowDetailLinearLayout = findViewById(R.id.activity_plafond_detail_plafond_detail_row_linear_layout);
        plafondProgressBar = findViewById(R.id.activity_plafond_detail_plafond_detail_row_progress_bar);

        // Same rule as the list row: an empty URL shows the initial-letter badge, otherwise Ion
        // loads and rounds the photo, with ic_profile_blank as placeholder and error image.
        if (!familyMember.getImageUrl().equals("")) {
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
                    }).intoImageView(profilePictureImageView);

            initialNameTextView.setVisibility(View.GONE);
        } else {
            // Shows only the name's first character.
            initialNameTextView.setText(familyMember.getName().substring(0, 1));
            initialNameTextView.setVisibility(View.VISIBLE);
        }

        nameTextView.setText(familyMember.getName());
        // Uses the plafond_age_text format, not the list row's policy_age_text.
        ageTextView.setText(getString(R.string.plafond_age_text, familyMember.getAge()));
        policyNumberTextView.setText(familyMember.getPolicyNumber());

        relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(this, familyMember.getRelationship()));

        // Starts the chain. fetchPlans runs from the disclaimer callback, after the disclaimer
        // reply, so the product-type notes are available when rows are built.
        fetchDisclaimer();
    }

    private void fetchDisclaimer() {
        HashMap<String, String> params = new HashMap<>();
        ProfileModel loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        // The disclaimer is looked up by the logged-in user's policy number, not the viewed
        // member's.
        params.put("policy_no", loggedInUserProfile.getPolicyNumber());

        APIClient.getClient().getDisclaimer(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A transport error shows a dialog and returns here, so fetchPlans is not started
                // on that path.
                if (e != null) {
                    DialogUtils.showExceptionDialog(PlafondDetailActivity.this, e);
                    return;
                }

                // Only a 200 JSON reply replaces the stored disclaimer; any other reply leaves
                // whatever StoreManager already held, and fetchPlans reads that instead.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    DisclaimerModel disclaimer = gson.fromJson(result.getResult(), DisclaimerModel.class);

                    // Kept in the shared StoreManager rather than a field, and fetchPlans reads it
                    // from there.
                    StoreManager.getManager().setDisclaimer(disclaimer);
                }

                // The disclaimer only adds notes, so the plans are fetched whatever its reply.
                fetchPlans();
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

    /**
     * Returns the value of the first key that equals productType ignoring case, or "" when none
     * matches; e.g. a key "gl" matches product type "GL". A null productType matches nothing,
     * since equalsIgnoreCase(null) is false. If two keys differ only in case, the one returned
     * depends on the map's iteration order.
     */
    public String getValueIgnoreCase(Map<String, String> productTypes, String productType) {
        return productTypes.entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(productType))
                .map(Map.Entry::getValue).findFirst().orElse("");
    }

    private void fetchPlans() {
        HashMap<String, String> params = new HashMap<>();
        // The plan query is keyed on the viewed member, unlike the disclaimer, which uses the
        // logged-in user's policy.
        params.put("MemberNo", familyMember.getMemberNumber());
        params.put("PolicyNo", familyMember.getPolicyNumber());
        params.put("Name", familyMember.getName());
        params.put("Coverage", "ALL");
        params.put("Status", "ALL");

        APIClient.getClient().getMemberPlans(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(PlafondDetailActivity.this, e);
                    return;
                }

                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // Only this branch hides the progress bar.
                    plafondProgressBar.setVisibility(View.GONE);

                    // Clearing first keeps repeated replies from stacking duplicate cards; it runs
                    // before parsing, so a body that fails to parse leaves the container empty
                    // with an error dialog.
                    rowDetailLinearLayout.removeAllViews();
                    try {
                        JSONArray planArr = new JSONArray(result.getResult());
                        for (int i = 0; i < planArr.length(); i++) {
                            PlanModel plan = new PlanModel(planArr.get(i).toString());
                            double planLimit = plan.getLimit();
                            // Double.toString passes the raw value, e.g. "5000000.0", to
                            // CommonUtils.thousandNumberFormat, and the "Rp " prefix is added
                            // here.
                            String limit = "Rp "+ CommonUtils.thousandNumberFormat(Double.toString(planLimit));
                            // Limits this large are shown as unlimited
                            if (planLimit >= 999999999.0) {
                                limit = getString(R.string.plafond_detail_unlimited_text);
                            }

                            double planUse = plan.getUsage();
                            String used = "Rp "+ CommonUtils.thousandNumberFormat(Double.toString(plan.getUsage()));

                            // Both layouts are inflated without a parent, so their XML root layout
                            // params are dropped; the card gets MATCH_PARENT params when it is
                            // added below, and the content block gets the container's defaults
                            // from addView.
                            LinearLayout rowPlafondLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_plafond_row_detail, null);
                            LinearLayout plafondContentLinearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_plafond_row_detail_content, null);

                            ProgressBar progressProgressBar = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_circular_progress_bar);
                            TextView progressTextView = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_circular_text_view);
                            LinearLayout planContentLinearLayout  = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_content_linear_layout);
                            TextView titleTextView = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_title_text_view);
                            TextView notesTextView = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_notes_text_view);
                            ImageView logoImageView = rowPlafondLinearLayout.findViewById(R.id.layout_plafond_row_detail_image_image_view);

                            TextView plafondTitleTextView = plafondContentLinearLayout.findViewById(R.id.layout_plafond_row_detail_content_plafond_title_text_view);
                            TextView plafondValueTextView = plafondContentLinearLayout.findViewById(R.id.layout_plafond_row_detail_content_plafond_value_text_view);
                            TextView usageTitleTextView = plafondContentLinearLayout.findViewById(R.id.layout_plafond_row_detail_content_usage_title_text_view);
                            TextView usageValueTextView = plafondContentLinearLayout.findViewById(R.id.layout_plafond_row_detail_content_usage_value_text_view);

                            titleTextView.setText(plan.getPlanName());
                            plafondTitleTextView.setText(getString(R.string.plafond_detail_plafond_title_text));
                            plafondValueTextView.setText(limit);
                            usageTitleTextView.setText(getString(R.string.plafond_detail_usage_title_text));
                            usageValueTextView.setText(used);

                            // Each card starts with the circle visible and the logo hidden; the
                            // product-type checks below may then hide the circle.
                            progressProgressBar.setVisibility(View.VISIBLE);
                            logoImageView.setVisibility(View.GONE);

                            // Share of the limit left, truncated toward zero. A limit of
                            // 10,000,000 with usage of 2,500,000 gives (7,500,000 / 10,000,000) *
                            // 100 = 75. Usage above the limit gives a negative value. A zero limit
                            // with zero usage gives 0/0, which is NaN, and the cast turns it into
                            // 0.
                            int remainingPercent = (int) ((((planLimit - planUse) / planLimit) * 100.0));
                            // Animates the bar from its current progress to remainingPercent over 500 ms.
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(progressProgressBar,"progress",
                                    remainingPercent);
                            objectAnimator.setDuration(500);
                            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                            objectAnimator.start();

                            // The label shows the computed number even where ProgressBar clamps
                            // the bar itself to its range.
                            progressTextView.setText(remainingPercent + "%");

                            // GL, MA, DB and SC plans, compared regardless of case, hide the
                            // circle and its percentage; any other product type keeps them.
                            if( plan.getProductType().equalsIgnoreCase("GL") ) {

                                progressProgressBar.setVisibility(View.GONE);
                                progressTextView.setVisibility(View.GONE);

                            } else if ( plan.getProductType().equalsIgnoreCase("MA") ) {

                                progressProgressBar.setVisibility(View.GONE);
                                progressTextView.setVisibility(View.GONE);

                            } else if ( plan.getProductType().equalsIgnoreCase("DB") ) {

                                progressProgressBar.setVisibility(View.GONE);
                                progressTextView.setVisibility(View.GONE);

                            } else if ( plan.getProductType().equalsIgnoreCase("SC") ) {

                                progressProgressBar.setVisibility(View.GONE);
                                progressTextView.setVisibility(View.GONE);

                            }

                            // Starts empty, so a missing disclaimer or an unmatched product type
                            // hides the note.
                            String notesText="";
                            DisclaimerModel disclaimer = StoreManager.getManager().getDisclaimer();

                            if( disclaimer != null ) {
                                Map<String, String> productTypes = disclaimer.getProductTypes();
                                notesText = getValueIgnoreCase( productTypes, plan.getProductType() );
                            }

                            // The null check only guards the lookup result; an empty string hides
                            // the note as well.
                            if( notesText != null && notesText.length() > 0 ) {
                                notesTextView.setText(notesText);
                                notesTextView.setVisibility(View.VISIBLE);
                            } else {
                                notesTextView.setVisibility(View.GONE);
                            }

                            // The limit-and-usage block is nested inside the card before the card
                            // is added to the page.
                            planContentLinearLayout.addView(plafondContentLinearLayout);

                            rowDetailLinearLayout.addView(rowPlafondLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));
                        }
                    } catch (Exception je) {
                        // Any exception while building cards ends up here, not only JSON errors;
                        // cards added before the failure stay on screen.
                        DialogUtils.showErrorDialog(PlafondDetailActivity.this, R.string.dialog_error_fetch_text);
                    }
                } else {
                    // Non-200 or non-JSON replies show the raw body, and the progress bar stays
                    // visible on this path.
                    DialogUtils.showAPIExceptionDialog(PlafondDetailActivity.this, result.getResult());
                }
            }
        });
    }

}
