/*
 * Shows the logged-in member's family on a pull-to-refresh list and opens a detail screen for the
 * member that is tapped. onCreate stops early when no profile is stored. Otherwise it builds the
 * list around the familyMembers list it shares with the adapter and calls fetchFamilyMembers,
 * which also runs on each swipe. fetchFamilyMembers sends the member and policy numbers through
 * APIClient. On a successful JSON reply it refills the shared list in place and notifies the
 * adapter, which renders each ProfileModel into a recycled row. A tap converts the chosen profile
 * to JSON with the stored Gson and passes it as the "family_member" extra.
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

public class MedicillinCardActivity extends AppCompatActivity {

    /**
     * Caches a row's child views in the row's tag, so a recycled row needs no new findViewById
     * calls.
     */
    private static class ViewHolder {
        ImageView profilePictureImageView;
        TextView initialNameTextView, nameTextView, relationshipTextView, ageTextView;
    }

    /**
     * Non-static so that getView can use the activity's getLayoutInflater and getString; it
     * inflates its own row layout instead of the resource id given to the constructor.
     */
    public class FamilyMemberAdapter extends ArrayAdapter<ProfileModel> {

        public FamilyMemberAdapter(Context context, int resource, List<ProfileModel> objects) {
            super(context, resource, objects);
        }

        /**
         * When ListView offers no convertView, it inflates li_policy and stores a new ViewHolder
         * as the tag; otherwise it reads the holder back. Every field is set again on each call,
         * so a recycled row keeps nothing from the member it showed before.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileModel familyMember = getItem(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.li_policy, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.profilePictureImageView = convertView.findViewById(R.id.li_policy_profile_picture_image_view);
                viewHolder.initialNameTextView = convertView.findViewById(R.id.li_policy_initial_name_text_view);
                viewHolder.nameTextView = convertView.findViewById(R.id.li_policy_name_text_view);
                viewHolder.relationshipTextView = convertView.findViewById(R.id.li_policy_relationship_text_view);
                viewHolder.ageTextView = convertView.findViewById(R.id.li_policy_age_display_text_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // A non-empty URL loads in the background into the photo view, shows ic_profile_blank
            // while loading and on error, and hides the initial letter.
            if (!familyMember.getImageUrl().equals("")) {
                Ion.with(getContext())
                        .load(familyMember.getImageUrl())
                        .withBitmap()
                        .placeholder(R.drawable.ic_profile_blank)
                        .error(R.drawable.ic_profile_blank)
                        .transform(new Transform() {
                            // Rounds the corners of the downloaded bitmap before it is shown.
                            @Override
                            public Bitmap transform(Bitmap bitmap) {
                                return PictureManager.getRoundedCornerBitmap(bitmap);
                            }

                            // Names this transform to Ion for its bitmap cache.
                            @Override
                            public String key() {
                                return "UserImageIon";
                            }
                        })
                        .intoImageView(viewHolder.profilePictureImageView);
                viewHolder.initialNameTextView.setVisibility(View.GONE);
            } else {
                // Clears a recycled row's photo; a pending load no longer lands here either.
                viewHolder.profilePictureImageView.setImageDrawable(null);
                // Shows only the first character of the name, so "Sam" shows "S".
                viewHolder.initialNameTextView.setText(familyMember.getName().substring(0, 1));
                viewHolder.initialNameTextView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameTextView.setText(familyMember.getName());
            viewHolder.relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(getContext(), familyMember.getRelationship()));
            // The age is inserted into the policy_age_text string resource as its format argument.
            viewHolder.ageTextView.setText(getString(R.string.policy_age_text, familyMember.getAge()));
            return convertView;
        }
    }

    private ProfileModel loggedInUserProfile;
    /**
     * onCreate hands this same instance to the adapter, so fetches must clear and refill it rather
     * than assign a new list, or the adapter would keep showing the old one.
     */
    private ArrayList<ProfileModel> familyMembers;
    private FamilyMemberAdapter familyMemberAdapter;
    private SwipeRefreshLayout medicillinCardSwipeRefreshLayout;
    private ListView medicillinCardListView;
    private ProgressBar medicillinCardProgressBar;

    /**
     * Runs on first load and on each swipe refresh; the result arrives later in the callback, not
     * when this method returns.
     */
    public void fetchFamilyMembers() {
        // The full progress bar shows only on a first load, while the list is empty and the swipe
        // spinner is not already running.
        if (familyMembers.size() == 0 && !medicillinCardSwipeRefreshLayout.isRefreshing())
            medicillinCardProgressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> mapValues = new HashMap<>();
        mapValues.put("MemberNo", loggedInUserProfile.getMemberNumber());
        mapValues.put("PolicyNo", loggedInUserProfile.getPolicyNumber());
        APIClient.getClient().getFamilyMembers(MedicillinCardActivity.this, mapValues, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Both indicators are cleared before the result is checked, so they stop whatever
                // the outcome.
                medicillinCardProgressBar.setVisibility(View.GONE);
                medicillinCardSwipeRefreshLayout.setRefreshing(false);
                // A request exception shows the exception dialog and leaves the current list
                // unchanged.
                if (e != null) {
                    DialogUtils.showExceptionDialog(MedicillinCardActivity.this, e);
                    return;
                }
                // Only HTTP 200 with a Content-Type containing application/json is parsed.
                // String.valueOf turns a missing header into the text "null", which fails the
                // check instead of throwing.
                if (result.getHeaders().code() == 200 && (String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json"))) {
                    // The body is read once for its success flag and message, then parsed again
                    // below as a JSON array of members.
                    final APIInsuranceCheckResponseModel objResponse = new APIInsuranceCheckResponseModel(result.getResult());
                    if (objResponse.isSuccess()) {
                        try {
                            final JSONArray arrayResponse = new JSONArray(result.getResult());
                            // The list is cleared only after the body has parsed as an array, so a
                            // body that is not an array leaves the old members on screen.
                            familyMembers.clear();
                            for (int i = 0; i < arrayResponse.length(); i++) {
                                String familyMemberJSON = arrayResponse.get(i).toString();
                                ProfileModel familyMember = new ProfileModel(familyMemberJSON);
                                familyMembers.add(familyMember);
                            }
                            // Called once after the loop, so the list redraws a single time for
                            // the whole batch.
                            familyMemberAdapter.notifyDataSetChanged();
                        } catch (JSONException e1) {
                            DialogUtils.showErrorDialog(MedicillinCardActivity.this, R.string.dialog_error_fetch_text);
                        }
                    } else DialogUtils.showErrorDialog(MedicillinCardActivity.this, objResponse.getMessage());
                } else DialogUtils.showAPIExceptionDialog(MedicillinCardActivity.this, result.getResult());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored profile the screen closes before inflating anything, because the fetch
        // needs that profile's member and policy numbers.
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
            return;
        }
        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        familyMembers = new ArrayList<>();
        setTitle(R.string.activity_title_medicillin_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_medicillin_card);
        medicillinCardSwipeRefreshLayout = findViewById(R.id.activity_medicillin_card_swipe_refresh_layout);
        medicillinCardListView = findViewById(R.id.activity_medicillin_card_list_view);
        medicillinCardProgressBar = findViewById(R.id.activity_medicillin_card_progress_bar);
        // Passes the shared familyMembers list that fetchFamilyMembers later refills.
        familyMemberAdapter = new FamilyMemberAdapter(MedicillinCardActivity.this, 0, familyMembers);
        medicillinCardListView.setAdapter(familyMemberAdapter);
        medicillinCardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                final ProfileModel familyMember = (ProfileModel) parent.getItemAtPosition(i);
                final Gson gson = StoreManager.getManager().getGson();
                final Intent medicillinCardDetailIntent = new Intent(MedicillinCardActivity.this, MedicillinCardDetailActivity.class);
                // The key "family_member" must match the one MedicillinCardDetailActivity reads.
                medicillinCardDetailIntent.putExtra("family_member", gson.toJson(familyMember));
                startActivity(medicillinCardDetailIntent);
            }
        });
        medicillinCardSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchFamilyMembers();
            }
        });
        fetchFamilyMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The Up arrow closes this screen, and the event still goes on to super.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
