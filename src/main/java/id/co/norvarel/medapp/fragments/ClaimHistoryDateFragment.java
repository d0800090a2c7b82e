/*
 * Shows the logged-in member's hospital claims for a date range the user picks, and opens a
 * claim's details on tap. onCreateView connects two date labels, a pull-to-refresh gesture and the
 * first load to fetchHospitalClaims. That method empties the shared hospitalClaims list and sends
 * the member's identity and the chosen bounds to the claim list API. It then refills the list from
 * the reply's JSON array. HospitalClaimsAdapter wraps that same list, so each change shows once
 * notifyDataSetChanged runs, and fetchCount tags each request so only the latest reply touches the
 * list and the loading indicators.
 */
package id.co.norvarel.medapp.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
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
import id.co.norvarel.medapp.models.ClaimHospitalModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ClaimHistoryDateFragment extends Fragment {

    private SwipeRefreshLayout hospitalClaimsSwipeRefreshLayout;
    private ListView hospitalClaimsListView;
    private ProgressBar hospitalClaimsProgressBar;
    private HospitalClaimsAdapter hospitalClaimsAdapter;
    private ArrayList<ClaimHospitalModel> hospitalClaims;
    /**
     * Read once in onCreateView; both the request parameters and the detail screen's extras come
     * from this one object.
     */
    private ProfileModel loggedInUserProfile;
    private TextView startDateTextView;
    private TextView endDateTextView;
    /**
     * Null while unset, and fetchHospitalClaims then sends "%" for that bound; each bound is set
     * only by its own date picker and goes back to null only when the view is created again.
     */
    private Date filterStartDate;
    private Date filterEndDate;
    // Counts the claim requests sent, so a reply to an older one can be told apart.
    private int fetchCount;

    public ClaimHistoryDateFragment() {
        // Required empty public constructor
    }

    public static ClaimHistoryDateFragment newInstance() {
        return new ClaimHistoryDateFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // INFLATE THE LAYOUT FOR THIS FRAGMENT
        View view = inflater.inflate(R.layout.fragment_claim_history_date, container, false);

        hospitalClaimsSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_claim_history_date_swipe_refresh_layout);
        hospitalClaimsListView = (ListView) view.findViewById(R.id.fragment_claim_history_date_list_view);
        hospitalClaimsProgressBar = (ProgressBar) view.findViewById(R.id.fragment_claim_history_date_progress_bar);
        startDateTextView = (TextView) view.findViewById(R.id.fragment_claim_history_date_start_date_text_view);
        endDateTextView = (TextView) view.findViewById(R.id.fragment_claim_history_date_end_date_text_view);

        // The adapter keeps this very list, so later clear and add calls on it change the ListView
        // once notifyDataSetChanged runs.
        hospitalClaims = new ArrayList<>();

        // Filters start empty on each view creation, so the first fetch sends both bounds as "%".
        filterStartDate = null;
        filterEndDate = null;
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Resource 0 is passed because the overridden getView inflates its own row layout instead
        // of using ArrayAdapter's resource.
        hospitalClaimsAdapter = new HospitalClaimsAdapter(getActivity(), 0, hospitalClaims, inflater);
        hospitalClaimsListView.setAdapter(hospitalClaimsAdapter);

        hospitalClaimsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's list, so it is the same ClaimHospitalModel the
                // tapped row shows.
                ClaimHospitalModel claimHospital = (ClaimHospitalModel) parent.getItemAtPosition(position);

                Intent intent = new Intent(getActivity(), ClaimHistoryDetailActivity.class);
                // The detail screen gets the member's identity plus this claim's date and
                // hospital; both dates go through formatSystemDate, and status is the literal "%",
                // as in the list request.
                intent.putExtra("member_number", loggedInUserProfile.getMemberNumber());
                intent.putExtra("birth_date", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
                intent.putExtra("policy_number", loggedInUserProfile.getPolicyNumber());
                intent.putExtra("date", CommonUtils.formatSystemDate(claimHospital.getDate()));
                intent.putExtra("hospital", claimHospital.getHospitalName());
                intent.putExtra("status", "%");
                startActivity(intent);
            }
        });

        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current start bound, or on today when none is set.
                final Calendar calendar = Calendar.getInstance();

                if (filterStartDate != null) {
                    calendar.setTime(filterStartDate);
                }

                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based like Calendar's, so the three values
                        // pass straight through; the resulting Date is midnight, local time, on
                        // the picked day.
                        Calendar calendar = new GregorianCalendar(year, month, day);

                        filterStartDate = calendar.getTime();
                        startDateTextView.setText(CommonUtils.formatDisplayDate(filterStartDate));
                        // Every pick refetches at once, even when only one bound is set; the unset
                        // one is still sent as "%".
                        fetchHospitalClaims();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the start picker; only filterEndDate, its label and the upper bound of
                // the request change.
                final Calendar calendar = Calendar.getInstance();

                if (filterEndDate != null) {
                    calendar.setTime(filterEndDate);
                }

                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar calendar = new GregorianCalendar(year, month, day);

                        filterEndDate = calendar.getTime();
                        endDateTextView.setText(CommonUtils.formatDisplayDate(filterEndDate));
                        fetchHospitalClaims();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // A swipe shows its own spinner, which fetchHospitalClaims checks so the progress bar is
        // not shown as well.
        hospitalClaimsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchHospitalClaims();
            }
        });

        // Initial load, with both bounds unset.
        fetchHospitalClaims();

        return view;
    }

    /**
     * Emptying the list first makes rows from the previous range vanish as soon as a new range is
     * requested, not when the reply arrives.
     */
    public void fetchHospitalClaims() {
        hospitalClaims.clear();
        hospitalClaimsAdapter.notifyDataSetChanged();

        // The progress bar shows only for loads not started by the swipe gesture, so one indicator
        // is visible at a time.
        if (hospitalClaims.size() == 0 && !hospitalClaimsSwipeRefreshLayout.isRefreshing()) {
            hospitalClaimsProgressBar.setVisibility(View.VISIBLE);
        }

        String startDate = "%";
        String endDate = "%";

        if (filterStartDate != null) {
            // Locale.US keeps the digits and separators fixed whatever the device locale is,
            // giving a four-digit year, two-digit month and two-digit day joined by hyphens.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            startDate = format.format(filterStartDate);
        }

        if (filterEndDate != null) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            endDate = format.format(filterEndDate);
        }

        // Status is always "%" here, and BirthDate uses the same formatSystemDate form as the
        // detail screen's extra.
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("MemberNo", loggedInUserProfile.getMemberNumber());
        parameters.put("BirthDate", CommonUtils.formatSystemDate(loggedInUserProfile.getBirthDate()));
        parameters.put("StartDate", startDate);
        parameters.put("EndDate", endDate);
        parameters.put("Status", "%");

        // Incremented before sending, so the callback's copy equals fetchCount only while no newer
        // request has started; with two quick picks the copies are 1 and 2, and reply 1, arriving
        // when fetchCount is 2, is ignored.
        final int fetch = ++fetchCount;
        APIClient.getClient().getClaimListHospital(getActivity(), parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // A reply to an older request is dropped; the newest request's reply hides the
                // indicators.
                if (fetch != fetchCount) return;
                // Both indicators are hidden before any other check, so neither stays on after an
                // error.
                hospitalClaimsProgressBar.setVisibility(View.GONE);
                hospitalClaimsSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    // A transport failure leaves the list empty, since it was cleared when the
                    // request started.
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                // A 200 status and a JSON Content-Type are both required; String.valueOf turns a
                // null header lookup into text, so the check fails instead of throwing.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The same body is read twice: the response model decides success or failure,
                    // and the body is then parsed as an array of claims.
                    APIInsuranceCheckResponseModel insuranceCheckResponse = new APIInsuranceCheckResponseModel(result.getResult());

                    if (insuranceCheckResponse.isSuccess()) {
                        try {
                            JSONArray arrayResult = new JSONArray(result.getResult());
                            hospitalClaims.clear();

                            for (int i = 0; i < arrayResult.length(); i++ ) {
                                Object jsonObject = arrayResult.get(i);
                                // Each element goes to ClaimHospitalModel in string form, so the
                                // model does its own parsing.
                                String jsonString = jsonObject.toString();

                                ClaimHospitalModel claimHospital = new ClaimHospitalModel(jsonString);
                                hospitalClaims.add(claimHospital);
                            }
                        } catch (JSONException ex) {
                            // A parse error is only logged; claims added before it stay in the
                            // list and are shown by the notify below.
                            ex.printStackTrace();
                        }

                        hospitalClaimsAdapter.notifyDataSetChanged();
                    } else {
                        DialogUtils.showErrorDialog(getActivity(), insuranceCheckResponse.getMessage());
                    }
                } else {
                    // A non-200 or non-JSON reply hands the raw body to showAPIExceptionDialog.
                    DialogUtils.showAPIExceptionDialog(getActivity(), result.getResult());
                }
            }
        });
    }

    /**
     * Renders each claim of the fragment's hospitalClaims list as a row with its date, hospital
     * type and hospital name.
     */
    public class HospitalClaimsAdapter extends ArrayAdapter<ClaimHospitalModel> {

        LayoutInflater inflater;

        public HospitalClaimsAdapter(Context context, int resource, List<ClaimHospitalModel> objects, LayoutInflater inflater) {
            super(context, resource, objects);

            this.inflater = inflater;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            ClaimHospitalModel claimHospital = getItem(position);
            ViewHolder viewHolder;

            // A row is inflated only when no recycled one is offered; its views are looked up once
            // and kept in the tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.li_claim_history_date, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.dateTextView = (TextView) convertView.findViewById(R.id.li_claim_history_date_date_text_view);
                viewHolder.hospitalTypeTextView = (TextView) convertView.findViewById(R.id.li_claim_history_date_hospital_type_text_view);
                viewHolder.hospitalNameTextView = (TextView) convertView.findViewById(R.id.li_claim_history_date_hospital_name_text_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The date uses formatDisplayDate, the same formatter as the filter labels.
            viewHolder.dateTextView.setText(CommonUtils.formatDisplayDate(claimHospital.getDate()));
            viewHolder.hospitalTypeTextView.setText(claimHospital.getHospitalType());
            viewHolder.hospitalNameTextView.setText(claimHospital.getHospitalName());

            return convertView;
        }
    }

    /**
     * Holds a row's three text views; stored as that row's tag.
     */
    private static class ViewHolder {

        TextView dateTextView;
        TextView hospitalTypeTextView;
        TextView hospitalNameTextView;

    }

}
