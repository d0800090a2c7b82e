/*
 * Shows the logged-in user's family members as a list, where a tap opens that member's policy
 * details and an add button opens the add-family screen. fetchFamilyMembers runs on create and on
 * each swipe-to-refresh. It sends the user's member and policy numbers, then replaces the contents
 * of the familyMembers list in place. The adapter wraps that same list, so clearing and refilling
 * it and then calling notifyDataSetChanged is what redraws the rows. A tapped row's ProfileModel
 * is serialized to JSON with the shared Gson and passed on as the "family_member" extra.
 */
package id.co.norvarel.medapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.bitmap.Transform;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.classes.PictureManager;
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

public class PolicyActivity extends AppCompatActivity {

    private SwipeRefreshLayout policySwipeRefreshLayout;
    private ListView policyListView;
    private ProgressBar policyProgressBar;

    private ImageView addFamilyImageView;

    /**
     * Backing list handed to the adapter; it is assigned once in onCreate and afterwards only
     * changed in place, so the adapter keeps seeing it.
     */
    private ArrayList<ProfileModel> familyMembers;

    /**
     * Captured once in onCreate; every fetch reuses its member and policy numbers rather than
     * reading the store again.
     */
    private ProfileModel loggedInUserProfile;

    private FamilyMemberAdapter familyMemberAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Close this screen if no user is logged in.
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
            // The return matters: finish only schedules closing, so without it the code below
            // would run and the fetch would call methods on the null profile.
            return;
        }

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        familyMembers = new ArrayList<>();

        setTitle(R.string.activity_title_policy);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_policy);

        policySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_policy_swipe_refresh_layout);
        policyListView = (ListView) findViewById(R.id.activity_policy_list_view);
        policyProgressBar = (ProgressBar) findViewById(R.id.activity_policy_progress_bar);
        addFamilyImageView = (ImageView) findViewById(R.id.activity_policy_add_image_view);

        // Resource id 0 is passed because getView inflates its own row layout and never uses
        // ArrayAdapter's default text view.
        familyMemberAdapter = new FamilyMemberAdapter(this, 0, familyMembers);
        policyListView.setAdapter(familyMemberAdapter);

        policyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition reads through the adapter, so this is the same ProfileModel
                // object held in familyMembers.
                ProfileModel selectedFamily = (ProfileModel) adapterView.getItemAtPosition(position);
                Gson gson = StoreManager.getManager().getGson();

                Intent policyDetailIntent = new Intent(PolicyActivity.this, PolicyDetailActivity.class);
                // PolicyDetailActivity reads this key back with the same Gson to rebuild the
                // member.
                policyDetailIntent.putExtra("family_member", gson.toJson(selectedFamily));
                startActivity(policyDetailIntent);
            }
        });

        // Set the onClick listener on the addFamilyImageView
        addFamilyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Open the Add Family Activity.
                Intent addFamilyIntent = new Intent(PolicyActivity.this, AddFamilyActivity.class);
                startActivity(addFamilyIntent);
            }
        });

        // On Refresh Layout, fetch the family members again.
        policySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                fetchFamilyMembers();
            }
        });

        // Load the family member list.
        fetchFamilyMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // After finishing on home, control still falls through to super, and its result is what
        // the menu system receives.
        return super.onOptionsItemSelected(item);
    }

    public void fetchFamilyMembers() {
        // The centre spinner appears only on a first, empty load; during a swipe refresh the
        // layout's own indicator is already showing, and when rows exist the list stays visible
        // without it.
        if (familyMembers.size() == 0 && !policySwipeRefreshLayout.isRefreshing()) {
            policyProgressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("MemberNo", loggedInUserProfile.getMemberNumber());
        map.put("PolicyNo", loggedInUserProfile.getPolicyNumber());

        APIClient.getClient().getFamilyMembers(this, map, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // Both indicators are cleared before any branch, so neither keeps spinning after
                // an error, a non-JSON reply or a parse failure.
                policyProgressBar.setVisibility(View.GONE);
                policySwipeRefreshLayout.setRefreshing(false);

                if (e != null)
                    DialogUtils.showExceptionDialog(PolicyActivity.this, e);
                else {
                    // String.valueOf turns a missing Content-Type into the text "null". That fails
                    // the contains check, so the reply goes to the API error dialog instead of
                    // throwing.
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // The wrapper model reads the success flag and message from the body; the
                        // rows are parsed separately below from the same raw string.
                        APIInsuranceCheckResponseModel apiInsuranceCheckResponseModel = new APIInsuranceCheckResponseModel(response.getResult());

                        if (apiInsuranceCheckResponseModel.isSuccess()) {
                            try {
                                // The body is parsed as an array before clear, so a reply that is
                                // not a JSON array throws here and leaves the rows already shown
                                // untouched.
                                JSONArray familyMemberArray = new JSONArray(response.getResult());
                                familyMembers.clear();
                                for (int i = 0; i < familyMemberArray.length(); i++) {
                                    Object familyMemberObject = familyMemberArray.get(i);
                                    // Each element is turned back into its JSON text because
                                    // ProfileModel is built from a string.
                                    String familyMemberString = familyMemberObject.toString();
                                    ProfileModel familyMember = new ProfileModel(familyMemberString);
                                    familyMembers.add(familyMember);
                                }
                                // notifyDataSetChanged is needed because the list was changed
                                // directly rather than through the adapter; an empty array clears
                                // every row.
                                familyMemberAdapter.notifyDataSetChanged();
                            } catch (JSONException ex) {
                                DialogUtils.showErrorDialog(PolicyActivity.this, R.string.dialog_error_fetch_text);
                            }

                        }
                        else
                            DialogUtils.showErrorDialog(PolicyActivity.this, apiInsuranceCheckResponseModel.getMessage());
                    }
                    else
                    {
                        DialogUtils.showAPIExceptionDialog(PolicyActivity.this, response.getResult());
                    }
                }
            }
        });
    }

    /**
     * ArrayAdapter over familyMembers whose getView builds each row from li_policy and recycles
     * rows through a ViewHolder kept in the view's tag.
     */
    public class FamilyMemberAdapter extends ArrayAdapter<ProfileModel> {
        public FamilyMemberAdapter(Context context, int textViewResourceId, List<ProfileModel> familyMemberList) {
            super(context, textViewResourceId, familyMemberList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileModel familyMember = getItem(position);

            ViewHolder viewHolder;
            // A fresh row is inflated and its child views are looked up once; recycled rows get
            // them back from the tag, so every field below must be reset for each position.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_policy, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.profilePictureImageView = convertView.findViewById(R.id.li_policy_profile_picture_image_view);
                viewHolder.initialNameTextView = convertView.findViewById(R.id.li_policy_initial_name_text_view);
                viewHolder.nameTextView = convertView.findViewById(R.id.li_policy_name_text_view);
                viewHolder.relationshipTextView = convertView.findViewById(R.id.li_policy_relationship_text_view);
                viewHolder.ageTextView = convertView.findViewById(R.id.li_policy_age_display_text_view);

                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();

            // With a picture URL, Ion loads it with a blank-profile placeholder and error image,
            // rounds it, and hides the initial; without one, the first letter of the name stands
            // in.
            if (!(familyMember.getImageUrl()).equals("")) {
                Ion.with(getContext())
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
                                    // Ion uses this key to tell this transform's output apart from
                                    // other cached versions of the same bitmap.
                                    return "UserImageIon";
                                }
                            })
                    .intoImageView(viewHolder.profilePictureImageView);

                viewHolder.initialNameTextView.setVisibility(View.GONE);
            } else {
                // Clears a recycled row's photo; a pending load no longer lands here either.
                viewHolder.profilePictureImageView.setImageDrawable(null);
                viewHolder.initialNameTextView.setText(familyMember.getName().substring(0, 1));
                viewHolder.initialNameTextView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameTextView.setText(familyMember.getName());
            viewHolder.relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(getContext(), familyMember.getRelationship()));
            // policy_age_text is a format string filled in with the member's age.
            viewHolder.ageTextView.setText(getString(R.string.policy_age_text, familyMember.getAge()));

            return convertView;
        }
    }

    /**
     * Holds a row's child views so getView skips findViewById on recycled rows.
     */
    private static class ViewHolder {
        ImageView profilePictureImageView;
        TextView initialNameTextView;
        TextView nameTextView;
        TextView relationshipTextView;
        TextView ageTextView;
    }
}
