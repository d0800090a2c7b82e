/*
 * Shows the logged-in user's family members as a list and opens a detail screen for the member
 * tapped. onCreate closes the screen at once when no user is logged in. Otherwise it wires up the
 * list and swipe-to-refresh, then calls fetchFamilyMembers, which queries by the user's member and
 * policy numbers. The callback refills the familyMembers list in place, and because the adapter
 * was built on that same list, notifyDataSetChanged is enough to redraw it. A tapped row is passed
 * on as Gson JSON under the "family_member" extra.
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

/**
 * Owns the list state; its only network call is fetchFamilyMembers, which runs once on create and
 * again on each pull-to-refresh.
 */
public class PlafondActivity extends AppCompatActivity {

    private SwipeRefreshLayout plafondSwipeRefreshLayout;
    private ListView plafondListView;
    private ProgressBar plafondProgressBar;

    /**
     * Backing list handed to familyMemberAdapter; it is cleared and refilled in place and never
     * reassigned after onCreate, so the adapter keeps seeing the current rows.
     */
    private ArrayList<ProfileModel> familyMembers;

    private FamilyMemberAdapter familyMemberAdapter;
    private ProfileModel loggedInUserProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step, including the request parameters, reads this profile, so the screen
        // closes before any view is set up when nobody is logged in.
        if (StoreManager.getManager().getLoggedInUserProfile() == null) {
            finish();
            return;
        }

        loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        familyMembers = new ArrayList<>();

        setTitle(R.string.activity_title_plafond);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_plafond);
        plafondSwipeRefreshLayout = findViewById(R.id.activity_plafond_swipe_refresh_layout);
        plafondListView = findViewById(R.id.activity_plafond_list_view);
        plafondProgressBar = findViewById(R.id.activity_plafond_progress_bar);

        // Resource 0 is passed because getView inflates its own li_policy row and never falls back
        // to the adapter's default layout.
        familyMemberAdapter = new FamilyMemberAdapter(this, 0, familyMembers);
        plafondListView.setAdapter(familyMemberAdapter);

        plafondListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped ProfileModel travels as JSON under "family_member", the key
                // PlafondDetailActivity reads back with the Gson from StoreManager.
                ProfileModel model = (ProfileModel) adapterView.getItemAtPosition(i);

                Gson gson = StoreManager.getManager().getGson();
                Intent intent = new Intent(PlafondActivity.this, PlafondDetailActivity.class);
                intent.putExtra("family_member", gson.toJson(model));
                startActivity(intent);
            }
        });

        plafondSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the normal fetch; its spinner stays on until the callback
                // calls setRefreshing(false).
                fetchFamilyMembers();
            }
        });

        fetchFamilyMembers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes this screen; the event is still passed to super afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView profilePictureImageView;
        TextView initialNameTextView;
        TextView nameTextView;
        TextView relationshipTextView;
        TextView ageTextView;
    }

    public class FamilyMemberAdapter extends ArrayAdapter<ProfileModel> {

        public FamilyMemberAdapter(Context context, int resource, List<ProfileModel> familyMembers) {
            super(context, resource, familyMembers);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProfileModel profile = getItem(position);

            ViewHolder viewHolder;
            // A null convertView means no recycled row is available, so one is inflated and its
            // holder built once; otherwise the holder stored with setTag is reused.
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

            // An empty image URL selects the initial-letter badge; otherwise Ion loads the photo,
            // shows ic_profile_blank while loading and on failure, and rounds it through
            // PictureManager.
            if (!profile.getImageUrl().equals("")) {
                Ion.with(getContext())
                        .load(profile.getImageUrl())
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
                                // Ion keys its cache of transformed bitmaps on this string
                                // together with the URL.
                                return "UserImageIon";
                            }
                        }).intoImageView(viewHolder.profilePictureImageView);

                viewHolder.initialNameTextView.setVisibility(View.GONE);
            } else {
                // Clears a recycled row's photo; a pending load no longer lands here either.
                viewHolder.profilePictureImageView.setImageDrawable(null);
                // Only the first character of the name is shown, e.g. a name starting with "S"
                // shows "S".
                viewHolder.initialNameTextView.setText(profile.getName().substring(0, 1));
                viewHolder.initialNameTextView.setVisibility(View.VISIBLE);
            }

            viewHolder.nameTextView.setText(profile.getName());
            viewHolder.relationshipTextView.setText(APIUtils.formatRelationshipAPIToDisplay(getContext(), profile.getRelationship()));
            // The age is inserted into the policy_age_text format string.
            viewHolder.ageTextView.setText(getString(R.string.policy_age_text, profile.getAge()));

            return convertView;
        }

    }

    public void fetchFamilyMembers() {
        // The full progress bar appears only when the list is still empty and no swipe refresh is
        // running, since that spinner already shows; later refreshes keep the old rows visible.
        if (familyMembers.size() == 0) {
            if (!plafondSwipeRefreshLayout.isRefreshing()) {
                plafondProgressBar.setVisibility(View.VISIBLE);
            }
        }

        HashMap<String, String> params = new HashMap<>();
        // Both keys come from the logged-in user's profile, so the list is always that user's own
        // family.
        params.put("MemberNo", loggedInUserProfile.getMemberNumber());
        params.put("PolicyNo", loggedInUserProfile.getPolicyNumber());

        APIClient.getClient().getFamilyMembers(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {

                // Both indicators are cleared before any result check, so they also stop on
                // errors.
                plafondProgressBar.setVisibility(View.GONE);
                plafondSwipeRefreshLayout.setRefreshing(false);
                if (e != null) {
                    // A transport failure gives no response to inspect, so the exception dialog is
                    // the only outcome.
                    DialogUtils.showExceptionDialog(PlafondActivity.this, e);
                    return;
                }

                // Only a 200 reply whose Content-Type contains application/json is parsed;
                // String.valueOf turns a missing header into "null", which fails the check instead
                // of throwing. Anything else goes to showAPIExceptionDialog with the raw body.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    // The same body is read twice: first as APIInsuranceCheckResponseModel for the
                    // success flag and message, then as a JSON array of profiles.
                    APIInsuranceCheckResponseModel response = new APIInsuranceCheckResponseModel(result.getResult());
                    if (response.isSuccess()) {

                        try {
                            JSONArray jsonArray = new JSONArray(result.getResult());

                            // The list is cleared only after the body parses as an array, so a
                            // body that isn't one leaves the previous rows on screen.
                            familyMembers.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String jsonProfile = jsonArray.get(i).toString();
                                ProfileModel profile = new ProfileModel(jsonProfile);

                                familyMembers.add(profile);
                            }

                            familyMemberAdapter.notifyDataSetChanged();
                        } catch (JSONException je) {
                            // A parse failure shows the generic fetch error rather than the
                            // exception text.
                            DialogUtils.showErrorDialog(PlafondActivity.this, R.string.dialog_error_fetch_text);
                        }
                    } else {
                        // The server's own message is shown when the response model reports
                        // failure.
                        DialogUtils.showErrorDialog(PlafondActivity.this, response.getMessage());
                    }
                } else {
                    DialogUtils.showAPIExceptionDialog(PlafondActivity.this, result.getResult());
                }
            }
        });
    }
}
