/*
 * Lists the logged-in user's family members and opens the claim history detail screen for the one
 * tapped. onCreateView wires the views, backs the adapter with the familyMembers list and starts
 * fetchFamilyMembers; swipe-to-refresh calls the same method. A reply that passes the HTTP,
 * content-type and success checks is parsed as a JSON array and replaces the list's contents in
 * place, then the adapter is told to redraw. A tap sends the row member's number and birth date,
 * plus the logged-in user's policy number, to the detail screen.
 */
package id.co.norvarel.medapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
import id.co.norvarel.medapp.ClaimHistoryDetailActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.APIUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClaimHistoryNameFragment extends Fragment {
    private ListView familyMembersListView;
    private FamilyMembersAdapter familyMembersAdapter;
    private SwipeRefreshLayout familyMemberSwipeRefreshLayout;
    private ProgressBar familyMembersProgressBar;

    /**
     * Backing list shared by reference with familyMembersAdapter; fetchFamilyMembers clears and
     * refills this same object, which is how the adapter sees new rows.
     */
    private ArrayList<ProfileModel> familyMembers;
    /**
     * Read once per view creation; supplies MemberNo and PolicyNo for the request and the policy
     * number passed on a tap.
     */
    private ProfileModel loggedInUserProfile;

    public ClaimHistoryNameFragment() {
        // Required empty public constructor
    }

    public static ClaimHistoryNameFragment newInstance() {
        return new ClaimHistoryNameFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_claim_history_name, container, false);
        familyMemberSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_claim_history_name_swipe_refresh_layout);
        familyMembersListView = (ListView) view.findViewById(R.id.fragment_claim_history_name_list_view);
        familyMembersProgressBar = (ProgressBar) view.findViewById(R.id.fragment_claim_history_name_progress_bar);

        familyMembers = new ArrayList<>();
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Resource 0 is passed because getView inflates its own row layout and never relies on the
        // superclass's resource; the inflater is the one onCreateView received.
        familyMembersAdapter = new FamilyMembersAdapter(getActivity(), 0, familyMembers, inflater);
        familyMembersListView.setAdapter(familyMembersAdapter);
        familyMembersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The item is the ProfileModel the adapter holds at that row, so the cast matches
                // the adapter's element type.
                ProfileModel familyMember = (ProfileModel) adapterView.getItemAtPosition(position);

                Intent i = new Intent(getActivity(), ClaimHistoryDetailActivity.class);
                i.putExtra("member_number", familyMember.getMemberNumber());
                // Member number and birth date come from the tapped row, while the policy number
                // below comes from the logged-in user.
                i.putExtra("birth_date", CommonUtils.formatSystemDate(familyMember.getBirthDate()));
                i.putExtra("policy_number", loggedInUserProfile.getPolicyNumber());
                // "%" for date, hospital and status is the same key ClaimHistoryStatusFragment
                // labels as All, so these three carry no specific value.
                i.putExtra("date", "%");
                i.putExtra("hospital", "%");
                i.putExtra("status", "%");

                startActivity(i);
            }
        });

        familyMemberSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFamilyMembers();
            }
        });

        // Runs on every view creation; with the list just created empty and no swipe in progress,
        // this first call shows the progress bar.
        fetchFamilyMembers();

        return view;
    }

    public void fetchFamilyMembers() {
        // The centre progress bar shows only for a first load. Example: 0 rows and no swipe gives
        // a visible bar; 3 rows during pull-to-refresh leaves only the swipe spinner.
        if (familyMembers.size() == 0 && !familyMemberSwipeRefreshLayout.isRefreshing()) {
            familyMembersProgressBar.setVisibility(View.VISIBLE);
        }

        // The request is keyed by the logged-in user's member and policy numbers, not by any row.
        HashMap<String, String> params = new HashMap<>();
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());
        params.put("PolicyNo", loggedInUserProfile.getPolicyNumber());

        APIClient.getClient().getFamilyMembers(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // Both indicators are hidden before any branch, so they clear on success and on
                // every failure path.
                familyMembersProgressBar.setVisibility(View.GONE);
                familyMemberSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    // A transport failure arrives as e with no usable response, so the response is
                    // only read in the else branch.
                    DialogUtils.showExceptionDialog(getActivity(), e);
                } else {
                    // Needs HTTP 200 and a Content-Type containing application/json;
                    // String.valueOf turns a missing header into "null", which fails contains and
                    // falls to the API exception dialog.
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // The same body is read twice: once by the model for its success flag and
                        // message, then below as a JSON array of members.
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(response.getResult());

                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            try {
                                // Get family members
                                JSONArray familyMembersJSONArray = new JSONArray(response.getResult());
                                // Clearing comes after the array is built, so a body that is not
                                // an array throws before the old rows are removed; clearing
                                // instead of appending keeps a refresh from duplicating rows.
                                familyMembers.clear();

                                for (int i = 0; i < familyMembersJSONArray.length(); i++) {
                                    String familyMemberJSONString = familyMembersJSONArray.get(i).toString();
                                    ProfileModel familyMember = new ProfileModel(familyMemberJSONString);

                                    familyMembers.add(familyMember);
                                }

                                // Needed because the list was changed directly rather than through
                                // the adapter's add methods.
                                familyMembersAdapter.notifyDataSetChanged();
                            } catch (JSONException je) {
                                // A parse failure shows a fixed string resource, while a false
                                // success flag shows the server's own message.
                                DialogUtils.showErrorDialog(getActivity(), R.string.dialog_error_fetch_text);
                            }
                        } else {
                            DialogUtils.showErrorDialog(getActivity(), apiInsuranceCheckResponseModel.getMessage());
                        }
                    } else {
                        // A non-200 status or non-JSON body passes the raw body text to the
                        // dialog.
                        DialogUtils.showAPIExceptionDialog(getActivity(), response.getResult());
                    }
                }
            }
        });
    }

    /**
     * Row adapter reusing recycled row views through a ViewHolder stored in the view's tag.
     */
    public class FamilyMembersAdapter extends ArrayAdapter<ProfileModel> {
        LayoutInflater inflater;

        public FamilyMembersAdapter(Context context, int resource, List<ProfileModel> objects, LayoutInflater inflater) {
            super(context, resource, objects);

            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileModel familyMember = getItem(position);
            ViewHolder viewHolder;

            // Inflates and looks up child views only when no recycled row is offered; later calls
            // reuse them via the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.li_claim_history_name, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.profilePicture = (ImageView) convertView.findViewById(R.id.li_claim_history_name_profile_picture_image_view);
                viewHolder.initialNameTextView = (TextView) convertView.findViewById(R.id.li_claim_history_name_initial_name_text_view);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.li_claim_history_name_name_text_view);
                viewHolder.relationshipTextView = (TextView) convertView.findViewById(R.id.li_claim_history_name_relationship_text_view);
                viewHolder.ageTextView = (TextView) convertView.findViewById(R.id.li_claim_history_name_age_text_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Fill data
            if (!familyMember.getImageUrl().equals("")) {
                // Show Image
                Ion.with(getActivity())
                        .load(familyMember.getImageUrl()).withBitmap()
                        .placeholder(R.drawable.ic_profile_blank)
                        .error(R.drawable.ic_profile_blank)
                        .transform(new Transform() {
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                // Each downloaded bitmap is passed through
                                // PictureManager.getRoundedCornerBitmap before display.
                                return PictureManager.getRoundedCornerBitmap(bitmap);
                            }

                            @Override
                            public String key() {
                                // Names this transform for Ion's cache of transformed bitmaps; it
                                // is the same constant for every row.
                                return "UserImageIon";
                            }
                        })
                        .intoImageView(viewHolder.profilePicture);
                // With a photo requested, the initial letter is hidden so the two do not overlap.
                viewHolder.initialNameTextView.setVisibility(View.GONE);
            } else {
                // Clears a recycled row's photo; a pending load no longer lands here either.
                viewHolder.profilePicture.setImageDrawable(null);
                // Without an image URL the row shows the first character of the name, e.g. "Maria"
                // gives "M".
                viewHolder.initialNameTextView.setText(familyMember.getName().substring(0, 1));
                viewHolder.initialNameTextView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameTextView.setText(familyMember.getName());
            // The raw relationship value from the API is converted to display text by APIUtils
            // using this adapter's context.
            viewHolder.relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(getContext(), familyMember.getRelationship()));
            // Age is inserted into the claim_history_age_text format string rather than shown
            // bare.
            viewHolder.ageTextView.setText(getString(R.string.claim_history_age_text, familyMember.getAge()));

            return convertView;
        }
    }

    /**
     * Holds one row's child views so getView can refill a recycled row without repeated
     * findViewById calls.
     */
    private static class ViewHolder {
        ImageView profilePicture;
        TextView initialNameTextView;
        TextView nameTextView;
        TextView relationshipTextView;
        TextView ageTextView;
    }
}
