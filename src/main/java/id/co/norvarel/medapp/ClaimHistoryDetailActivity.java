/*
 * Shows the claims that match the search values passed in the launching intent, loaded from the
 * API into a swipe-to-refresh list. onCreate reads the extras and wires up the list. fetchFeature
 * then asks for the logged-in policy's feature flags, and only after a 200 JSON reply does it call
 * fetchHistoryClaims, so the automatic first load runs with canViewClaimDetailPage already set.
 * Later pulls on the refresh layout reload the claims alone and keep the flag from that first
 * reply. A row tap and a row's detail button both serialise the chosen claim to JSON and open
 * ClaimDetailActivity when the flag allows it. Each creation may also show a store-rating prompt
 * at random.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import id.co.norvarel.medapp.models.ClaimHistoryModel;
import id.co.norvarel.medapp.models.FeatureModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Lists the claims matching the search values passed in the intent extras. Opening a claim by
 * tapping its row or its detail button depends on a per-policy feature flag.
 */
public class ClaimHistoryDetailActivity extends AppCompatActivity {

    /**
     * The extras read in onCreate. Bundle.getString leaves a field null when its key is missing,
     * and fetchHistoryClaims puts the fields it sends into the query map unchanged, null included.
     */
    private String memberNumberQuery;
    private String birthDateQuery;
    private String policyNumberQuery;
    private String dateQuery;
    private String hospitalQuery;
    private String statusQuery;

    private SwipeRefreshLayout claimHistorySwipeRefreshLayout;
    private ListView claimHistoryDetailListView;
    private ProgressBar claimHistoryProgressBar;

    private ClaimHistoryDetailAdapter claimHistoryDetailAdapter;
    /**
     * Backing list shared by reference with the adapter. fetchHistoryClaims clears and refills it
     * in place and then notifies the adapter, and the detail button searches it by claim number.
     * Assigning a new list object here would leave the adapter drawing the old one.
     */
    private ArrayList<ClaimHistoryModel> claimHistoryDetails;

    /**
     * Set from the feature reply in fetchFeature. It stays false until that reply arrives and
     * parses, so row taps and detail buttons do nothing before then, or at all if the feature call
     * fails.
     */
    private boolean canViewClaimDetailPage;

    /**
     * Caches one row's views in the row's tag, so a recycled row is rebound without repeating
     * findViewById.
     */
    private static class ViewHolder {
        TextView dateTextView;
        TextView claimNumberTextView;
        TextView planTextView;
        TextView statusTextView;
        Button detailButton;
    }

    ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get args
        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to search for, so the screen closes before any layout or
        // request is set up. The return keeps the rest of onCreate from running on a finishing
        // activity.
        if (extras == null) {
            finish();
            return;
        }
        memberNumberQuery = extras.getString("member_number");
        birthDateQuery = extras.getString("birth_date");
        policyNumberQuery = extras.getString("policy_number");
        dateQuery = extras.getString("date");
        hospitalQuery = extras.getString("hospital");
        statusQuery = extras.getString("status");

        claimHistoryDetails = new ArrayList<>();

        // Set activity title
        setTitle(R.string.activity_title_claim_history);

        // Set activity actionBar parameters
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set activity content
        setContentView(R.layout.activity_claim_history_detail);

        claimHistorySwipeRefreshLayout = findViewById(R.id.activity_claim_history_detail_swipe_refresh_layout);
        claimHistoryDetailListView = findViewById(R.id.activity_claim_history_detail_list_view);
        claimHistoryProgressBar = findViewById(R.id.activity_claim_history_detail_progress_bar);

        // Resource id 0 is passed because getView inflates its own row layout and never falls back
        // to the ArrayAdapter default view.
        claimHistoryDetailAdapter = new ClaimHistoryDetailAdapter(ClaimHistoryDetailActivity.this, 0, claimHistoryDetails);
        claimHistoryDetailListView.setAdapter(claimHistoryDetailAdapter);
        claimHistoryDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (canViewClaimDetailPage) {
                    // The item comes from the adapter's backing list, so the tapped position maps
                    // to the same claim that getView drew there.
                    ClaimHistoryModel claimHistory = (ClaimHistoryModel) parent.getItemAtPosition(position);

                    Gson gson = StoreManager.getManager().getGson();

                    Intent intent = new Intent(ClaimHistoryDetailActivity.this, ClaimDetailActivity.class);
                    // The claim is passed as a JSON string under the key claim_history, built with
                    // the Gson held by StoreManager, the same way the detail button does it.
                    intent.putExtra("claim_history", gson.toJson(claimHistory));
                    startActivity(intent);
                }
            }
        });
        claimHistorySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads only the claims. The feature flag keeps its value from the first
                // feature reply.
                fetchHistoryClaims();
            }
        });

        // The claims load is started inside fetchFeature's callback rather than here, so the flag
        // is set before the first rows appear.
        fetchFeature();
        // Runs on every creation, including recreation after a configuration change, so the
        // prompt's chance applies each time.
        showRating();
    }

    /**
     * The up arrow closes this screen. The switch has no break, so control reaches the superclass
     * call and its result is returned for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return (super.onOptionsItemSelected(item));
    }

    private void fetchFeature() {
        HashMap<String, String> query = new HashMap<>();
        // Flags are looked up by the logged-in user's policy number, not by the policyNumberQuery
        // extra.
        query.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());
        APIClient.getClient().getFeature(this, query, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A failed request shows the exception, leaves the flag false and leaves the
                // claims unloaded.
                if (e != null) {
                    DialogUtils.showExceptionDialog(ClaimHistoryDetailActivity.this, e);
                    return;
                }

                // String.valueOf turns the header lookup into text even when it is null, so a
                // missing Content-Type fails the contains test instead of throwing. Any other
                // reply is dropped here with no dialog: the flag stays false and claims load only
                // when the user pulls to refresh.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    FeatureModel feature = StoreManager.getManager().getGson().fromJson(result.getResult(), FeatureModel.class);
                    canViewClaimDetailPage = feature.isCanViewClaimDetailPage();
                    fetchHistoryClaims();
                }
            }
        });
    }

    private void fetchHistoryClaims() {
        // Show progress bar
        if (claimHistoryDetails.size() == 0 && !claimHistorySwipeRefreshLayout.isRefreshing()) {
            claimHistoryProgressBar.setVisibility(View.VISIBLE);
        }

        // Keys are the API's parameter names. MemberName and Coverage are always sent as "%", and
        // the rest come from the extras read in onCreate.
        HashMap<String, String> query = new HashMap<>();
        query.put("MemberNo", memberNumberQuery);
        query.put("BirthDate", birthDateQuery);
        query.put("MemberName", "%");
        query.put("ClaimDate", dateQuery);
        query.put("Hospital", hospitalQuery);
        query.put("Coverage", "%");
        query.put("Status", statusQuery);
        APIClient.getClient().getHistoryClaims(this, query, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Both indicators are cleared before any branch, so they stop on error and on
                // success alike.
                claimHistoryProgressBar.setVisibility(View.GONE);
                claimHistorySwipeRefreshLayout.setRefreshing(false);

                // Handle exception
                if (e != null) {
                    DialogUtils.showExceptionDialog(ClaimHistoryDetailActivity.this, e);
                    return;
                }

                // Parse data
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The raw body is first checked for success through
                    // APIInsuranceCheckResponseModel. The same body is then parsed again as a JSON
                    // array of claims, so the success path needs an array at the top level.
                    APIInsuranceCheckResponseModel responseModel = new APIInsuranceCheckResponseModel(result.getResult());
                    if (responseModel.isSuccess()) {
                        try {

                            JSONArray responseArray = new JSONArray(result.getResult());
                            // Clearing happens only after the body has parsed as an array, so a
                            // body that is not an array keeps the previous rows. In that case the
                            // JSONException is only logged and no dialog is shown.
                            claimHistoryDetails.clear();
                            for (int i = 0; i < responseArray.length(); i++) {
                                // Each element is turned back into its JSON text because
                                // ClaimHistoryModel is built from a string.
                                String responseObjectValue = responseArray.get(i).toString();
                                ClaimHistoryModel claimHistory = new ClaimHistoryModel(responseObjectValue);
                                claimHistoryDetails.add(claimHistory);
                            }
                            // The adapter holds this same list, so one notify after the loop
                            // redraws every row.
                            claimHistoryDetailAdapter.notifyDataSetChanged();

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // A 200 JSON reply that reports failure shows the message from the
                        // response model and leaves the list untouched.
                        DialogUtils.showErrorDialog(ClaimHistoryDetailActivity.this, responseModel.getMessage());
                    }
                } else {
                    // Non-200 or non-JSON replies pass the raw body to the API error dialog.
                    DialogUtils.showAPIExceptionDialog(ClaimHistoryDetailActivity.this, result.getResult());
                }
            }
        });
    }

    /**
     * Requests review info and launches the review flow with it on this activity only if that
     * request succeeds. A failed request ends silently, and the flow's outcome is not read.
     */
    public void showRatingDialog() {
        ReviewManager manager = new FakeReviewManager(getApplicationContext());

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Log.d("Review info", reviewInfo.toString());

                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // The result of the review flow is not used
                });
            }
        });
    }

    /**
     * Opens the store link with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts the handling app in its
     * own task.
     */
    public void showPlayStore() {
        String url = "https://play.app.goo.gl/?link=https://play.google.com/store/apps/details?id=id.co.norvarel.medapp";

        Uri uri = Uri.parse(url);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(goToMarket);
    }

    public void showRating() {
        Random random = new Random();
        // nextInt(100) returns 0 to 99, so the 20 values 0 to 19 show the prompt, about one
        // creation in five. OK opens the store link and Cancel just closes the dialog.
        int randomPercent = random.nextInt(100);
        if (randomPercent < 20) {
            new AlertDialogWrapper.Builder(this)
                    .setTitle(R.string.dialog_rate_text)
                    .setMessage(R.string.dialog_please_rate_text)
                    .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showPlayStore();
                        }
                    }).setNegativeButton(R.string.dialog_cancel_button_text, null)
                    .create()
                    .show();
        }
    }

    /**
     * Binds claims to rows of li_claim_history_detail. It is an inner class so that it can inflate
     * with the activity's layout inflater and read canViewClaimDetailPage and claimHistoryDetails.
     */
    public class ClaimHistoryDetailAdapter extends ArrayAdapter<ClaimHistoryModel> {

        public ClaimHistoryDetailAdapter(Context context, int resource, List<ClaimHistoryModel> items) {
            super(context, resource, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClaimHistoryModel claimHistory = getItem(position);

            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_claim_history_detail, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.dateTextView = convertView.findViewById(R.id.li_claim_history_detail_date_content_text_view);
                viewHolder.claimNumberTextView = convertView.findViewById(R.id.li_claim_history_detail_claim_number_content_text_view);
                viewHolder.planTextView = convertView.findViewById(R.id.li_claim_history_detail_plan_content_text_view);
                viewHolder.statusTextView = convertView.findViewById(R.id.li_claim_history_detail_status_content_text_view);
                viewHolder.detailButton = convertView.findViewById(R.id.li_claim_history_detail_button);

                // The listener is attached once, when the row is inflated, and the row view is
                // later recycled for other claims. It therefore reads this holder's claim number
                // at click time instead of capturing the claim bound now.
                ViewHolder currentViewHolder = viewHolder;
                viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The same feature flag as a row tap: both open the claim detail page.
                        if (!canViewClaimDetailPage) return;
                        // Case-insensitive match on the displayed claim number. If two claims
                        // share a number, the first one in list order is opened.
                        ClaimHistoryModel claimHistory = claimHistoryDetails.stream()
                                .filter(_claimHistory -> _claimHistory.getClaimNumber().equalsIgnoreCase(String.valueOf(currentViewHolder.claimNumberTextView.getText())))
                                .collect(Collectors.toList())
                                .get(0);

                        Gson gson = StoreManager.getManager().getGson();

                        Intent intent = new Intent(ClaimHistoryDetailActivity.this, ClaimDetailActivity.class);
                        intent.putExtra("claim_history", gson.toJson(claimHistory));
                        startActivity(intent);
                    }
                });

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every field is set on each bind, because a recycled row still holds the previous
            // claim's text.
            viewHolder.dateTextView.setText(CommonUtils.formatDisplayDate(claimHistory.getDate()));
            viewHolder.claimNumberTextView.setText(claimHistory.getClaimNumber());
            // Coverage and claim type share one line: for example, coverage A with type B shows as
            // A/B.
            viewHolder.planTextView.setText(claimHistory.getCoverage() + "/" + claimHistory.getClaimType());
            viewHolder.statusTextView.setText(claimHistory.getStatus());

            return convertView;
        }
    }
}
