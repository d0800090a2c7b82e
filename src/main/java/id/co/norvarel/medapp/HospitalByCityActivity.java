/*
 * Shows the hospitals of one city, named by the "cityName" extra, as a list whose first two rows
 * are a banner and a disclaimer, followed by one row per hospital. onCreate wires the views and
 * starts fetchBanner and fetchHospitals. Their callbacks store results in the banner field and the
 * hospitals list, which the inner adapter reads when it draws rows. The search box and every
 * completed fetch run a fresh Filter over a snapshot of hospitals. The filtered result replaces
 * the adapter's filteredHospitals list. Opening a hospital's detail screen requires a logged-in
 * profile from StoreManager.
 */
package id.co.norvarel.medapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BannerModel;
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.HospitalModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HospitalByCityActivity extends AppCompatActivity {

    /**
     * City sent to the server as the "city" parameter. It may be null if the extras lack the key.
     */
    private String cityName;
    private ProgressBar hospitalProgressBar;
    private HospitalByCityAdapter hospitalAdapter;
    private ListView hospitalListView;
    private SwipeRefreshLayout hospitalSwipeRefreshLayout;
    /**
     * Server rows without the two header rows; refilled in place by fetchHospitals and shared with
     * the adapter until the first search publishes a copy.
     */
    private ArrayList<HospitalModel> hospitals;
    /**
     * Last banner parsed from the server; stays null, and the banner row stays empty, until a
     * fetch succeeds.
     */
    private BannerModel banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras there is no city to query, so the screen closes before any view is built.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }
        this.cityName = bundle.getString("cityName");

        this.setTitle(R.string.activity_title_hospital);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_hospital_by_city);

        this.hospitalSwipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.activity_hospital_by_city_swipe_refresh_layout);
        this.hospitalListView = (ListView) this.findViewById(R.id.activity_hospital_by_city_list_view);
        this.hospitalProgressBar = (ProgressBar) this.findViewById(R.id.activity_hospital_by_city_progress_bar);

        // The list must exist before the adapter is built, because the adapter's constructor reads
        // it.
        this.banner = null;
        this.hospitals = new ArrayList<HospitalModel>();
        this.hospitalAdapter = new HospitalByCityAdapter();
        this.hospitalListView.setAdapter(this.hospitalAdapter);

        this.hospitalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 and 1 are the banner and the disclaimer, so they have no hospital to
                // open.
                if (position < 2) {
                    return;
                }

                // Guests get a dialog whose OK button opens LoginActivity; Cancel just closes it,
                // and the detail screen is not opened either way.
                if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                    new AlertDialogWrapper.Builder(HospitalByCityActivity.this)
                        .setTitle(R.string.dialog_error_text)
                        .setMessage(R.string.dialog_please_login_text)
                        .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(HospitalByCityActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_button_text, null)
                        .create()
                        .show();
                    return;
                }

                // getItemAtPosition goes to the adapter's getItem, which subtracts the two header
                // rows, so position 2 yields the first hospital.
                HospitalModel hospital = (HospitalModel)parent.getItemAtPosition(position);

                Gson gson = StoreManager.getManager().getGson();
                Intent intent = new Intent(HospitalByCityActivity.this, HospitalDetailActivity.class);
                // The hospital is passed as a Gson JSON string under "hospital", with distance
                // display turned off for this city-based list.
                intent.putExtra("hospital", gson.toJson(hospital));
                intent.putExtra("show_distance", false);
                startActivity(intent);
            }
        });

        // A pull reloads both the banner and the hospitals. Only the hospitals callback stops the
        // refresh spinner.
        this.hospitalSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBanner();
                fetchHospitals();
            }
        });

        this.fetchBanner();
        this.fetchHospitals();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the screen and still passes the item on to the superclass.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    //Handling Menu in Navigation Bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.hospital_by_city, menu);

        // Assign searchable info to SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.hospital_by_city_menu_item_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query is stored before filtering because publishResults drops any result
                // whose text differs from this field.
                hospitalAdapter.query = query;
                hospitalAdapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Runs on every keystroke. Each call starts its own Filter, so older results can
                // finish late and are discarded.
                hospitalAdapter.query = query;
                hospitalAdapter.getFilter().filter(query);
                return true;
            }
        });

        return true;
    }

    private void fetchBanner() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Fixed request values that select which banner the server returns for this screen.
        params.put("media", "website_app,app");
        params.put("page", "app_hospital");

        APIClient.getClient().getBanner(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // On a network or parse error a dialog is shown and the previous banner, if any,
                // is kept.
                if (e != null) {
                    DialogUtils.showExceptionDialog(HospitalByCityActivity.this, e);
                    return;
                }

                // String.valueOf turns a missing Content-Type into "null", which fails the check.
                // A non-JSON or non-200 answer leaves the banner unchanged without any message.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    HospitalByCityActivity.this.banner = gson.fromJson(result.getResult(), BannerModel.class);
                    HospitalByCityActivity.this.hospitalAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void fetchHospitals() {
        // The progress bar appears only when two or fewer hospitals are held and no
        // pull-to-refresh is active. Otherwise the spinner or the existing rows already show
        // activity.
        if (this.hospitals.size() <= 2 && this.hospitalSwipeRefreshLayout.isRefreshing() == false) {
            this.hospitalProgressBar.setVisibility(View.VISIBLE);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("city", this.cityName);

        // Logged-in users add tpa_id and policy_no to the request; guests send only the city.
        ProfileModel profile = StoreManager.getManager().getLoggedInUserProfile();
        if (profile != null) {
            params.put("tpa_id", profile.getTpaID());
            params.put("policy_no", profile.getPolicyNumber());
        }

        APIClient.getClient().getProvidersByCityByPolicyNo(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Both indicators are hidden first, so they stop whether the request fails or
                // succeeds.
                HospitalByCityActivity.this.hospitalProgressBar.setVisibility(View.GONE);
                HospitalByCityActivity.this.hospitalSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    DialogUtils.showExceptionDialog(HospitalByCityActivity.this, e);
                    return;
                }

                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    Type type = new TypeToken<List<HospitalModel>>(){}.getType();
                    List<HospitalModel> hospitals = gson.fromJson(result.getResult(), type);
                    // The list is refilled in place rather than replaced so the adapter, which may
                    // share this object, sees the new contents; the last search is run again for
                    // an adapter that holds a filtered copy since a search.
                    HospitalByCityActivity.this.hospitals.clear();
                    HospitalByCityActivity.this.hospitals.addAll(hospitals);
                    HospitalByCityActivity.this.hospitalAdapter.notifyDataSetChanged();
                    HospitalByCityActivity.this.hospitalAdapter.getFilter().filter(HospitalByCityActivity.this.hospitalAdapter.query);
                } else {
                    // A non-200 or non-JSON response shows the raw body through the API error
                    // dialog and leaves the list unchanged.
                    DialogUtils.showAPIExceptionDialog(HospitalByCityActivity.this, result.getResult());
                }
            }
        });
    }

    /**
     * Holds the disclaimer row's text view, stored as the row's tag so a reused view skips
     * findViewById.
     */
    public static class HospitalDisclaimerViewHolder {
        TextView disclaimerTextView;
    }

    /**
     * Holds the banner row's views, attached as the row tag.
     */
    public static class BannerViewHolder {
        ImageView bannerImageView;
        TextView titleTextView;
    }

    /**
     * Holds the four text views of a hospital row, attached as the row tag.
     */
    public static class HospitalViewHolder {
        TextView hospitalTypeNameTextView;
        TextView nameTextView;
        TextView addressTextView;
        TextView cityNameTextView;
    }

    /**
     * Presents the banner at position 0, the disclaimer at 1, and filteredHospitals from 2 on.
     * Search is a case-insensitive name match done by a Filter.
     */
    public class HospitalByCityAdapter extends BaseAdapter implements Filterable {
        private ArrayList<HospitalModel> filteredHospitals;
        // The text last typed into the search box, filtered again when fetchHospitals refills the list.
        private String query = "";

        public HospitalByCityAdapter() {
            // Starts as the very same list object as the activity's hospitals, so a fetch shows up
            // without filtering. After the first published search it points to a separate list.
            this.filteredHospitals = HospitalByCityActivity.this.hospitals;
        }

        @Override
        public int getCount() {
            // Two header rows are always counted, so an empty result still shows the banner and
            // the disclaimer.
            return this.filteredHospitals.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                return HospitalByCityActivity.this.banner;
            }
            if (position == 1) {
                return null;
            }
            return this.filteredHospitals.get(position - 2);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Rows are identified by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                BannerViewHolder viewHolder;

                // No view types are declared, so the ListView may hand back a view recycled from
                // any kind of row. The tag type check forces a new inflate when the kinds differ.
                if (convertView != null && convertView.getTag() instanceof BannerViewHolder) {
                    viewHolder = (BannerViewHolder)convertView.getTag();
                } else {
                    convertView = HospitalByCityActivity.this.getLayoutInflater().inflate(R.layout.li_banner, parent, false);
                    viewHolder = new BannerViewHolder();
                    viewHolder.bannerImageView = (ImageView) convertView.findViewById(R.id.li_banner_image_view);
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.li_banner_title_text_view);
                    convertView.setTag(viewHolder);
                }

                // While the banner is null, the row keeps whatever the layout or the reused view
                // already shows. Ion loads the image from the banner's URL into the image view.
                if (HospitalByCityActivity.this.banner != null) {
                    Ion.with(HospitalByCityActivity.this).load(HospitalByCityActivity.this.banner.getImageUrl()).intoImageView(viewHolder.bannerImageView);
                    viewHolder.titleTextView.setText(HospitalByCityActivity.this.banner.getTitle());
                }

                return convertView;
            }

            if (position == 1) {
                HospitalDisclaimerViewHolder viewHolder;

                if (convertView != null && convertView.getTag() instanceof HospitalDisclaimerViewHolder) {
                    viewHolder = (HospitalDisclaimerViewHolder)convertView.getTag();
                } else {
                    convertView = HospitalByCityActivity.this.getLayoutInflater().inflate(R.layout.li_hospital_disclaimer, parent, false);
                    viewHolder = new HospitalDisclaimerViewHolder();
                    viewHolder.disclaimerTextView = (TextView) convertView.findViewById(R.id.li_hospital_disclaimer_text_view);
                    convertView.setTag(viewHolder);
                }

                DisclaimerModel disclaimer = StoreManager.getManager().getDisclaimer();
                // Text comes from the disclaimer held by StoreManager, and is empty when none is
                // stored.
                viewHolder.disclaimerTextView.setText(disclaimer != null ? disclaimer.getHospital() : "");

                return convertView;
            }

            final HospitalModel item = (HospitalModel)this.getItem(position);
            HospitalViewHolder viewHolder;

            if (convertView != null && convertView.getTag() instanceof HospitalViewHolder) {
                viewHolder = (HospitalViewHolder)convertView.getTag();
            } else {
                convertView = HospitalByCityActivity.this.getLayoutInflater().inflate(R.layout.li_hospital, parent, false);
                viewHolder = new HospitalViewHolder();
                viewHolder.hospitalTypeNameTextView = (TextView) convertView.findViewById(R.id.li_hospital_type_text_view);
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.li_hospital_name_text_view);
                viewHolder.addressTextView = (TextView) convertView.findViewById(R.id.li_hospital_address_text_view);
                viewHolder.cityNameTextView = (TextView) convertView.findViewById(R.id.li_hospital_city_text_view);
                convertView.setTag(viewHolder);
            }

            viewHolder.hospitalTypeNameTextView.setText(item.getHospitalTypeName());
            viewHolder.nameTextView.setText(item.getName());
            viewHolder.addressTextView.setText(item.getAddress());
            viewHolder.cityNameTextView.setText(item.getCityName());

            // An empty city name hides its text view. Setting VISIBLE in the other branch matters
            // because a recycled row may have been hidden earlier.
            if (item.getCityName().equals("")) {
                viewHolder.cityNameTextView.setVisibility(View.GONE);
            } else {
                viewHolder.cityNameTextView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that
            // fetchHospitals clears and refills.
            final ArrayList<HospitalModel> hospitals = new ArrayList<HospitalModel>(HospitalByCityActivity.this.hospitals);
            return new Filter() {
                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Each call has its own Filter, so the result of an earlier query may arrive
                    // after a newer one; only the query in the search box now is shown.
                    if (!charSequence.toString().equals(HospitalByCityAdapter.this.query)) {
                        return;
                    }
                    HospitalByCityAdapter.this.filteredHospitals = (ArrayList<HospitalModel>) filterResults.values;
                    HospitalByCityAdapter.this.notifyDataSetChanged();
                }

                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Both the query and the names are lowercased with Locale.US, so the match is
                    // case-insensitive. For example, "Med" becomes "med" and matches "Siloam
                    // Medika" by substring. An empty query matches every hospital, since
                    // contains("") is true.
                    String query = charSequence.toString().toLowerCase(Locale.US);
                    FilterResults results = new FilterResults();
                    ArrayList<HospitalModel> filteredResults = new ArrayList<HospitalModel>();

                    // Filter results
                    for (HospitalModel hospital : hospitals) {
                        if (hospital.getName().toLowerCase(Locale.US).contains(query)) {
                            filteredResults.add(hospital);
                        }
                    }

                    // A new list is returned each time, so the published result never shares the
                    // activity's list.
                    results.values = filteredResults;
                    results.count = filteredResults.size();
                    return results;
                }
            };
        }
    }
}
