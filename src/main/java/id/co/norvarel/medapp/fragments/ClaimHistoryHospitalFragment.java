/*
 * Lists the hospitals where the logged-in member has claims and opens the claim details for a
 * tapped hospital. onCreateView connects a pull-to-refresh gesture and the first load to
 * fetchClaimedHospitals. That method sends the member number and birth date to the
 * claimed-hospitals API. On a successful JSON reply it refills the shared hospitals list with each
 * element's Hospital field. HospitalAdapter wraps that same list of plain names, and
 * notifyDataSetChanged makes each refill visible.
 */
package id.co.norvarel.medapp.fragments;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.ClaimHistoryDetailActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClaimHistoryHospitalFragment extends Fragment {

    private SwipeRefreshLayout hospitalSwipeRefreshLayout;
    private ListView hospitalListView;
    private ProgressBar hospitalProgressBar;
    private HospitalAdapter hospitalAdapter;
    /**
     * Hospital names only; the adapter holds this same list, and the item tap reads a name back
     * from it.
     */
    private ArrayList<String> hospitals;
    /**
     * Read once in onCreateView; supplies the request's member number and birth date as well as
     * the detail screen's extras.
     */
    private ProfileModel loggedInUserProfile;

    public ClaimHistoryHospitalFragment() {
        // Required empty public constructor
    }

    public static ClaimHistoryHospitalFragment newInstance() {
        return new ClaimHistoryHospitalFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE THE LAYOUT FOR THIS FRAGMENT
        View view = inflater.inflate(R.layout.fragment_claim_history_hospital, container, false);

        hospitalSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_claim_history_hospital_swipe_refresh_layout);
        hospitalListView = (ListView) view.findViewById(R.id.fragment_claim_history_hospital_list_view);
        hospitalProgressBar = (ProgressBar) view.findViewById(R.id.fragment_claim_history_hospital_progress_bar);

        hospitals = new ArrayList<>();

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Resource 0 goes unused, since getView inflates li_claim_history_hospital itself.
        hospitalAdapter = new HospitalAdapter(getActivity(), 0, hospitals, inflater);
        hospitalListView.setAdapter(hospitalAdapter);

        hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clickedHospital = (String) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ClaimHistoryDetailActivity.class);
                intent.putExtra("member_number", loggedInUserProfile.getMemberNumber());
                intent.putExtra("birth_date", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
                intent.putExtra("policy_number", loggedInUserProfile.getPolicyNumber());
                // Here the date is the literal "%" and the hospital is the tapped name, while the
                // date tab sends a claim's date and its hospital.
                intent.putExtra("date", "%");
                intent.putExtra("hospital", clickedHospital);
                intent.putExtra("status", "%");
                startActivity(intent);
            }
        });

        hospitalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe and the first load both go through the same fetch.
                fetchClaimedHospitals();
            }
        });

        fetchClaimedHospitals();

        return view;
    }

    /**
     * The current names stay on screen until the reply arrives; they are only cleared once a
     * successful reply has parsed as an array.
     */
    public void fetchClaimedHospitals() {
        // The progress bar is skipped during a swipe, whose own spinner already shows.
        if (!hospitalSwipeRefreshLayout.isRefreshing()) {
            hospitalProgressBar.setVisibility(View.VISIBLE);
        }

        // Only member number and birth date are sent; this list has no date or status filter.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("MemberNo", loggedInUserProfile.getMemberNumber());
        parameters.put("BirthDate", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));

        // No request counter guards this callback, so when fetches overlap each reply is applied
        // in arrival order and the first to arrive hides the indicators.
        APIClient.getClient().getClaimedHospitals(getActivity(), parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Indicators are hidden before any branch, so every outcome below leaves them off.
                hospitalProgressBar.setVisibility(View.GONE);
                hospitalSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    // On a transport failure the old names stay on screen.
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                // A 200 status and a JSON Content-Type are both required; String.valueOf makes a
                // null header lookup fail the check instead of throwing. Any other reply has no
                // else branch and ends with no dialog, the old names still listed.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The body is read first by the response model for success and message, then
                    // again below as an array.
                    APIInsuranceCheckResponseModel insuranceCheckResponse = new APIInsuranceCheckResponseModel(result.getResult());

                    if (insuranceCheckResponse.isSuccess()) {
                        try {
                            JSONArray arrayResult = new JSONArray(result.getResult());
                            // Cleared only after the body has parsed as an array, so a body that
                            // is not an array leaves the names shown. Clearing before filling
                            // means that if two requests overlap, the later reply replaces the
                            // list instead of adding to it.
                            hospitals.clear();

                            for (int i = 0; i < arrayResult.length(); i++) {
                                // An element that is not an object, or lacks a Hospital field,
                                // throws JSONException and stops the loop at that index.
                                JSONObject jsonObject = arrayResult.getJSONObject(i);
                                hospitals.add(jsonObject.getString("Hospital"));
                            }
                        } catch (JSONException ex) {
                            // A parse error shows a generic fetch error dialog, where the date tab
                            // only logs it.
                            DialogUtils.showErrorDialog(getActivity(), R.string.dialog_error_fetch_text);
                        }

                        // This runs even if parsing stopped partway, so the list shows the names
                        // added before the exception.
                        hospitalAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorDialog(getActivity(), insuranceCheckResponse.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Renders each hospital name of the fragment's hospitals list in an li_claim_history_hospital
     * row.
     */
    public class HospitalAdapter extends ArrayAdapter<String> {

        LayoutInflater inflater;

        public HospitalAdapter(Context context, int resource, List<String> objects, LayoutInflater inflater) {
            super(context, resource, objects);

            this.inflater = inflater;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String hospital = getItem(position);
            ViewHolder viewHolder;

            // A row is inflated and its text view looked up only when no recycled row is offered;
            // reused rows get the holder back from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.li_claim_history_hospital, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.hospitalNameTextView = (TextView) convertView.findViewById(R.id.li_claim_history_hospital_hospital_name_text_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.hospitalNameTextView.setText(hospital);

            return convertView;
        }
    }

    /**
     * Holds a row's single name view, stored as the row's tag.
     */
    private static class ViewHolder {

        TextView hospitalNameTextView;

    }

}
