/*
 * Lists the logged-in user's hospital claims, filtered by a status chosen from a dialog, and opens
 * the detail screen for a tapped claim. onCreateView builds the status choices, wires the adapter
 * to the hospitalClaims list and starts fetchHospitalClaims; picking a status or swiping to
 * refresh calls it again. Each request takes a number from fetchCount, and only the reply to the
 * newest one updates the indicators and the list. A reply that passes the HTTP, content-type and
 * success checks is parsed as a JSON array and replaces the list in place before the adapter
 * redraws.
 */
package id.co.norvarel.medapp.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.ClaimHistoryDetailActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ClaimHospitalModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClaimHistoryStatusFragment extends Fragment {
    /**
     * Backing list shared by reference with hospitalClaimsAdapter; it is cleared and refilled in
     * place, never replaced.
     */
    private ArrayList<ClaimHospitalModel> hospitalClaims;
    private ProfileModel loggedInUserProfile;

    private ListView hospitalClaimsListView;
    private HospitalClaimsAdapter hospitalClaimsAdapter;
    private SwipeRefreshLayout hospitalSwipeRefreshLayout;
    private ProgressBar hospitalClaimsProgressBar;
    private TextView statusTextView;

    /**
     * Filter choices in dialog order; the dialog's selected index is used directly as an index
     * into this list.
     */
    private ArrayList<ClaimStatusModel> statuses;
    private String filterStatus = "%"; // All
    // Counts the claim requests sent, so a reply to an older one can be told apart.
    private int fetchCount;

    public ClaimHistoryStatusFragment() {
        // Required empty public constructor
    }

    public static ClaimHistoryStatusFragment newInstance() {
        return new ClaimHistoryStatusFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_claim_history_status, container, false);
        hospitalSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_claim_history_status_swipe_refresh_layout);
        hospitalClaimsListView = (ListView) view.findViewById(R.id.fragment_claim_history_status_list_view);
        hospitalClaimsProgressBar = (ProgressBar) view.findViewById(R.id.fragment_claim_history_status_progress_bar);
        statusTextView = (TextView) view.findViewById(R.id.fragment_claim_history_status_status_text_view);

        hospitalClaims = new ArrayList<>();

        statuses = new ArrayList<>();
        // Order here sets both the dialog's item order and the index mapping in its click handler;
        // the keys are sent to the server as Status.
        statuses.add(new ClaimStatusModel("%", getString(R.string.claim_history_status_all_text)));
        statuses.add(new ClaimStatusModel("Paid", getString(R.string.claim_history_status_paid_text)));
        statuses.add(new ClaimStatusModel("Open", getString(R.string.claim_history_status_open_text)));
        statuses.add(new ClaimStatusModel("Approved", getString(R.string.claim_history_status_approved_text)));

        // Reset on each view creation, so a new view always starts at All even if the fragment
        // instance is reused.
        filterStatus = "%";

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Resource 0 is passed because getView inflates its own row layout.
        hospitalClaimsAdapter = new HospitalClaimsAdapter(getActivity(), 0, hospitalClaims, inflater);
        hospitalClaimsListView.setAdapter(hospitalClaimsAdapter);
        hospitalClaimsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ClaimHospitalModel claimHospital = (ClaimHospitalModel) adapterView.getItemAtPosition(position);

                Intent i = new Intent(getActivity(), ClaimHistoryDetailActivity.class);
                // Member number and birth date come from the logged-in user, since this list holds
                // only that user's claims.
                i.putExtra("member_number", loggedInUserProfile.getMemberNumber());
                i.putExtra("birth_date", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
                i.putExtra("policy_number", loggedInUserProfile.getPolicyNumber());
                // The claim date is passed as yyyy-MM-dd, the string the detail screen reads and sends.
                i.putExtra("date", CommonUtils.formatSystemDate(claimHospital.getDate()));
                // The hospital name is passed as a plain string, taken from the tapped claim.
                i.putExtra("hospital", claimHospital.getHospitalName());
                // The detail screen receives the filter active at the moment of the tap, e.g.
                // "Paid" after choosing Paid.
                i.putExtra("status", filterStatus);

                startActivity(i);
            }
        });

        statusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Labels are built in the same order as statuses so the dialog's which index
                // matches statuses.get(which).
                final List<CharSequence> statusTexts = new ArrayList<>();
                for (ClaimStatusModel status : statuses) {
                    statusTexts.add(status.getText());
                }

                new AlertDialogWrapper.Builder(getActivity())
                        .setTitle(R.string.claim_history_status_filter_status_text)
                        .setItems(statusTexts.toArray(new CharSequence[statusTexts.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ClaimStatusModel statusModel = statuses.get(which);

                                // The key drives the next request and tapped-claim extras, while
                                // the label only updates statusTextView.
                                filterStatus = statusModel.getKey();
                                statusTextView.setText(statusModel.getText());

                                // Emptying the list first removes rows of the old filter and makes
                                // size 0, so fetchHospitalClaims shows the centre progress bar.
                                hospitalClaims.clear();
                                hospitalClaimsAdapter.notifyDataSetChanged();

                                // Called before dismiss; the dismiss does not depend on the
                                // request.
                                fetchHospitalClaims();

                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }
        });

        hospitalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the current filterStatus, so it reloads the selected status
                // rather than All.
                fetchHospitalClaims();
            }
        });

        fetchHospitalClaims();

        return view;
    }

    public void fetchHospitalClaims() {
        // Shows the centre bar only when the list is empty and no swipe refresh is already showing
        // a spinner.
        if (hospitalClaims.size() == 0 && !hospitalSwipeRefreshLayout.isRefreshing()) {
            hospitalClaimsProgressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());
        // Birth date goes through formatSystemDate, the same form passed to the detail screen.
        params.put("BirthDate", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
        // Start and end dates are always "%"; only Status varies between requests.
        params.put("StartDate", "%");
        params.put("EndDate", "%");
        params.put("Status", filterStatus);

        // Each call takes the next number. Example: choose Open (fetch 1) then Paid (fetch 2); if
        // Open's reply arrives last, 1 differs from fetchCount 2 and it is ignored.
        final int fetch = ++fetchCount;
        APIClient.getClient().getClaimListHospital(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // A reply to an older request is dropped; the newest request's reply hides the
                // indicators.
                if (fetch != fetchCount) return;
                // Reached only for the newest request, so indicators are not hidden while a later
                // request is still running.
                hospitalClaimsProgressBar.setVisibility(View.GONE);
                hospitalSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                } else {
                    // Needs HTTP 200 and a Content-Type containing application/json; a missing
                    // header becomes "null" through String.valueOf and fails the check.
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(response.getResult());

                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            try {
                                // Get hospital claims
                                JSONArray hospitalClaimsJSONArray = new JSONArray(response.getResult());
                                // Cleared only after the body parses as an array, so a malformed
                                // body leaves the current rows in place.
                                hospitalClaims.clear();

                                for (int i = 0; i < hospitalClaimsJSONArray.length(); i++) {
                                    String hospitalClaimJSONString = hospitalClaimsJSONArray.get(i).toString();
                                    ClaimHospitalModel hospitalClaim = new ClaimHospitalModel(hospitalClaimJSONString);

                                    hospitalClaims.add(hospitalClaim);
                                }

                                // Needed because the backing list was changed directly rather than
                                // through the adapter.
                                hospitalClaimsAdapter.notifyDataSetChanged();
                            } catch (JSONException je) {
                                // Parse failures are only printed to the stack trace; no dialog is
                                // shown on this path.
                                je.printStackTrace();
                            }
                        } else {
                            // A false success flag shows the server's message; a non-200 or
                            // non-JSON reply passes the raw body below.
                            DialogUtils.showErrorDialog(getActivity(), apiInsuranceCheckResponseModel.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(getActivity(), response.getResult());
                    }
                }
            }
        });
    }

    /**
     * Row adapter for claims, reusing recycled rows through a ViewHolder kept in the view's tag.
     */
    public class HospitalClaimsAdapter extends ArrayAdapter<ClaimHospitalModel> {
        LayoutInflater inflater;

        public HospitalClaimsAdapter(Context context, int resource, List<ClaimHospitalModel> objects, LayoutInflater inflater) {
            super(context, resource, objects);

            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ClaimHospitalModel hospitalClaim = getItem(position);
            ViewHolder viewHolder;

            // Inflation and view lookup happen only for a new row; recycled rows reuse the holder
            // stored by setTag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.li_claim_history_status, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.li_claim_history_status_date_text_view);
                viewHolder.hospitalTypeTextView = (TextView) convertView.findViewById(R.id.li_claim_history_status_hospital_type_text_view);
                viewHolder.hospitalNameTextView = (TextView) convertView.findViewById(R.id.li_claim_history_status_hospital_name_text_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Fill data
            viewHolder.dateTextView.setText(CommonUtils.formatDisplayDate(hospitalClaim.getDate()));
            // The claim's date, hospital type and name are written on every call, so no value from
            // a recycled row remains.
            viewHolder.hospitalTypeTextView.setText(hospitalClaim.getHospitalType());
            viewHolder.hospitalNameTextView.setText(hospitalClaim.getHospitalName());

            return convertView;
        }
    }

    /**
     * Holds one claim row's text views; private to this fragment and separate from the family
     * list's holder.
     */
    private static class ViewHolder {
        TextView dateTextView;
        TextView hospitalTypeTextView;
        TextView hospitalNameTextView;
    }

    /**
     * Pairs a request key with its display label: the key goes into the Status parameter and the
     * detail extras, the text into the dialog and statusTextView.
     */
    public class ClaimStatusModel {
        private String key;
        private String text;

        public ClaimStatusModel(String key, String text) {
            this.key = key;
            this.text = text;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
