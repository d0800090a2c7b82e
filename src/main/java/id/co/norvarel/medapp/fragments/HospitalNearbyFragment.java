/*
 * Shows a list of hospitals near the device: a banner row, a disclaimer row, then one row per
 * hospital that the nearby-hospitals API returns for the latest location. onCreateView builds the
 * list and adapter, starts the disclaimer and banner fetches and asks for location permissions.
 * onResume registers this fragment as a LocationListener on the network and GPS providers and
 * fetches for the last known fix, and onPause unregisters it. Each new fix, from onLocationChanged
 * or onProviderEnabled, goes through fetchNearbyHospitals, which refills the shared
 * nearbyHospitals list in place and re-runs the adapter's last search on it. A snackbar linking to
 * location settings is shown when no provider is on, and it is dismissed when a fix arrives or a
 * provider is enabled.
 */
package id.co.norvarel.medapp.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.HospitalDetailActivity;
import id.co.norvarel.medapp.LoginActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BannerModel;
import id.co.norvarel.medapp.models.DisclaimerModel;
import id.co.norvarel.medapp.models.HospitalModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The fragment is its own LocationListener, so the same object is registered with both providers
 * and is removed from all of them by the single removeUpdates call in onPause.
 */
public class HospitalNearbyFragment extends Fragment implements LocationListener {

    /**
     * View holder classes used for each of the various views in the nearby hospital list.
     */
    public static class BannerViewHolder {
        ImageView bannerImageView;
        TextView titleTextView;
    }

    public static class HospitalDisclaimerViewHolder {
        TextView disclaimerTextView;
    }

    /**
     * Holds every text view of a hospital row. getView checks that a row's tag is this type to
     * tell a reusable recycled row from a banner or disclaimer view.
     */
    public static class HospitalViewHolder {
        TextView hospitalTypeNameTextView;
        TextView nameTextView;
        TextView addressTextView;
        TextView cityNameTextView;
        TextView distanceTextView;
        TextView latitudeTextView;
        TextView longitudeTextView;
        TextView telephoneTextView;
        TextView telephoneDisplayTextView;
    }

    /**
     * Inner class that serves as the adapter to populate banner, disclaimer and hospital list items.
     */
    public class NearbyAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater inflater;
        /**
         * Starts as the very same list object as nearbyHospitals, so an in-place refill shows up
         * without filtering. After the first publishResults it is a separate filtered list that
         * only changes when a filter runs again.
         */
        private ArrayList<HospitalModel> filteredNearbyHospitals;
        // The query of the last filter result, filtered again when fetchNearbyHospitals refills
        // the list.
        private String query = "";

        public NearbyAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            this.filteredNearbyHospitals = nearbyHospitals;
        }

        @Override
        public int getCount() {
            // Two fixed rows come before the hospitals, the banner at 0 and the disclaimer at 1.
            // An empty hospital list still gives a count of 2, and hospital i sits at position i +
            // 2.
            return (this.filteredNearbyHospitals.size() + 2);
        }

        @Override
        public Object getItem(int position) {
            // Position 0 returns the banner, which is null until fetchBanner succeeds. Position 1
            // has no backing object and returns null, so callers must not cast it.
            if (position == 0) {
                return banner;
            } else if (position == 1) {
                return null;
            } else {
                return this.filteredNearbyHospitals.get(position - 2);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and the click listener ignores the id it receives.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // First item is the banner, with view holder for the banner view.
            if (position == 0) {
                // Banner and disclaimer rows are inflated anew on every call and never reuse
                // convertView, because a recycled view may be a hospital row with a different
                // layout.
                convertView = this.inflater.inflate(R.layout.li_banner, parent, false);

                BannerViewHolder bannerViewHolder = new BannerViewHolder();
                bannerViewHolder.bannerImageView = (ImageView) convertView.findViewById(R.id.li_banner_image_view);
                bannerViewHolder.titleTextView = (TextView) convertView.findViewById(R.id.li_banner_title_text_view);

                // Store the view holder in the tag for later use.
                convertView.setTag(bannerViewHolder);

                // Until fetchBanner has parsed a banner, the row shows the empty layout. The
                // banner callback's notifyDataSetChanged makes this branch run again with data.
                if (banner != null) {
                    // Populate the views from the current item.
                    Ion.with(getActivity())
                            .load(banner.getImageUrl())
                            .intoImageView(bannerViewHolder.bannerImageView);

                    bannerViewHolder.titleTextView.setText(banner.getTitle());
                }
            } else if (position == 1) { // Second item is the disclaimer.
                convertView = getLayoutInflater().inflate(R.layout.li_hospital_disclaimer, parent, false);

                HospitalDisclaimerViewHolder disclaimerViewHolder = new HospitalDisclaimerViewHolder();
                disclaimerViewHolder.disclaimerTextView = (TextView) convertView.findViewById(R.id.li_hospital_disclaimer_text_view);

                // Store the view holder in the tag for later use.
                convertView.setTag(disclaimerViewHolder);

                // The disclaimer is read from StoreManager each time this row is built, so the
                // stored text appears on the next redraw after fetchDisclaimer saves it. A missing
                // disclaimer shows as empty text.
                DisclaimerModel disclaimer = StoreManager.getManager().getDisclaimer();
                disclaimerViewHolder.disclaimerTextView.setText(disclaimer != null ? disclaimer.getHospital() : "");
            } else { // Otherwise all other items are hospitals.
                // Get the data item for this position.
                HospitalModel hospital = (HospitalModel) getItem(position);

                HospitalViewHolder hospitalViewHolder;

                // Check if an existing view is being reused, otherwise inflate the view.
                if (convertView == null || !(convertView.getTag() instanceof HospitalViewHolder)) {
                    // A recycled banner or disclaimer view lacks the hospital text views and is
                    // not reused here. The adapter reports the default single view type, so the
                    // list may hand such a view to a hospital position.
                    convertView = this.inflater.inflate(R.layout.li_hospital_nearby, parent, false);

                    hospitalViewHolder = new HospitalViewHolder();
                    hospitalViewHolder.hospitalTypeNameTextView = (TextView) convertView.findViewById(R.id.li_nearby_hospital_type_text_view);
                    hospitalViewHolder.nameTextView = (TextView) convertView.findViewById(R.id.li_nearby_hospital_name_text_view);
                    hospitalViewHolder.addressTextView = (TextView) convertView.findViewById(R.id.li_nearby_address_text_view);
                    hospitalViewHolder.cityNameTextView = (TextView) convertView.findViewById(R.id.li_nearby_city_text_view);
                    hospitalViewHolder.distanceTextView = (TextView) convertView.findViewById(R.id.li_nearby_distance_text_view);
                    hospitalViewHolder.latitudeTextView = (TextView) convertView.findViewById(R.id.li_nearby_latitute_text_view);
                    hospitalViewHolder.longitudeTextView = (TextView) convertView.findViewById(R.id.li_nearby_longitude_text_view);
                    hospitalViewHolder.telephoneTextView = (TextView) convertView.findViewById(R.id.li_nearby_telephone_text_view);
                    hospitalViewHolder.telephoneDisplayTextView = (TextView) convertView.findViewById(R.id.li_nearby_telephone_display_text_view);

                    // Store the view holder in the tag for later use.
                    convertView.setTag(hospitalViewHolder);
                } else {
                    // Retrieve the existing view holder from the tag.
                    hospitalViewHolder = (HospitalViewHolder) convertView.getTag();
                }

                // Format the distance as a string.
                String distanceString = distanceFormat.format(hospital.getDistance());

                // Populate the views from the current item.
                hospitalViewHolder.hospitalTypeNameTextView.setText(hospital.getHospitalTypeName());
                hospitalViewHolder.nameTextView.setText(hospital.getName());
                hospitalViewHolder.addressTextView.setText(hospital.getAddress());
                hospitalViewHolder.cityNameTextView.setText(hospital.getCityName());
                // The "###.#" pattern gives at most one fraction digit and drops a trailing zero.
                // For example, 3.46 shows as "3.5" and 12.0 shows as "12".
                hospitalViewHolder.distanceTextView.setText(distanceString);
                hospitalViewHolder.latitudeTextView.setText(Float.toString(hospital.getLatitude()));
                hospitalViewHolder.longitudeTextView.setText(Float.toString(hospital.getLongitude()));
                hospitalViewHolder.telephoneTextView.setText(hospital.getTelephone());
                hospitalViewHolder.telephoneDisplayTextView.setText(hospital.getTelephoneDisplay());

                // Hide city name text view if it's empty.
                if (hospital.getCityName().equals("")) {
                    // Only an exactly empty city name hides the view; a name made of spaces stays
                    // visible.
                    hospitalViewHolder.cityNameTextView.setVisibility(View.GONE);
                } else {
                    // Visibility has to be set back explicitly, because a recycled row may still
                    // be GONE from an earlier hospital with no city.
                    hospitalViewHolder.cityNameTextView.setVisibility(View.VISIBLE);
                }
            }

            // Return the populated item view.
            return convertView;
        }

        /**
         * Implementation of the filterable method, used to filter using the nearby hospital's name.
         *
         * @return The Filter object.
         */
        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that
            // fetchNearbyHospitals clears and refills.
            final ArrayList<HospitalModel> hospitals = new ArrayList<>(nearbyHospitals);
            // Each getFilter call builds a new Filter over its own snapshot, so a filter made
            // before a refill keeps searching the old hospitals. For that reason
            // fetchNearbyHospitals asks for a fresh filter after refilling.
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Both sides are lowercased with Locale.US and matched as a plain substring.
                    // For example, "med" keeps a name like "Medika Hospital", and an empty query
                    // keeps every hospital.
                    String query = constraint.toString().toLowerCase(Locale.US);

                    FilterResults filterResults = new FilterResults();
                    ArrayList<HospitalModel> filteredHospitals = new ArrayList<>();

                    // Matches keep the snapshot's order, which is the order the server sent.
                    for (HospitalModel hospital : hospitals) {
                        if (hospital.getName().toLowerCase(Locale.US).contains(query)) {
                            filteredHospitals.add(hospital);
                        }
                    }

                    filterResults.values = filteredHospitals;
                    filterResults.count = filteredHospitals.size();

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread and swaps in the new list, which cuts the adapter
                    // loose from nearbyHospitals. The constraint is saved so fetchNearbyHospitals
                    // can re-run the same search after a refill.
                    filteredNearbyHospitals = (ArrayList<HospitalModel>) results.values;
                    query = constraint.toString();
                    notifyDataSetChanged();
                }
            };
        }
    }

    private ListView nearbyListView;
    private ProgressBar nearbyProgressBar;
    private NearbyAdapter nearbyAdapter;

    private LocationManager locationManager;
    /**
     * Keeps the most recent location-settings snackbar so that fetchNearbyHospitals and
     * onProviderEnabled can dismiss it.
     */
    private Snackbar gpsRequiredSnackBar;

    /**
     * Passed to both providers to ask for updates no more often than about every 30 seconds and
     * only after 10 meters of movement, which limits how often fetchNearbyHospitals calls the API.
     */
    private final int REQUEST_LOCATION_UPDATES_MIN_TIME = 30000; // milliseconds.
    private final int REQUEST_LOCATION_UPDATES_MIN_DISTANCE = 10; // meters.

    private ProfileModel loggedInUserProfile;
    private BannerModel banner;
    /**
     * Shared with the adapter. After onCreateView it is only cleared and refilled in place, never
     * replaced, so the adapter's unfiltered reference to it stays current.
     */
    private ArrayList<HospitalModel> nearbyHospitals;

    private DecimalFormat distanceFormat = new DecimalFormat("###.#");

    public HospitalNearbyFragment() {
    }

    /**
     * Creates the hospital nearby view, and checks the location permissions.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_nearby, container, false);

        this.locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        this.nearbyListView = (ListView) view.findViewById(R.id.fragment_hospital_nearby_list_view);
        this.nearbyProgressBar = (ProgressBar) view.findViewById(R.id.fragment_hospital_nearby_progress_bar);

        this.loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // Reset with each new view, so a recreated view starts with no banner and an empty list
        // until the fetches complete.
        this.banner = null;
        this.nearbyHospitals = new ArrayList<>();

        // The adapter must be created after nearbyHospitals is assigned, because its constructor
        // keeps a reference to that list.
        this.nearbyAdapter = new NearbyAdapter(inflater);
        this.nearbyListView.setAdapter(this.nearbyAdapter);

        this.nearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Login state is read from StoreManager on each click rather than from the profile
            // cached in onCreateView, so signing in later takes effect without rebuilding the
            // view.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                // Position 0 is banner, position 1 is disclaimer.
                if (position >= 2) {
                    // Prompt user to login, or open hospital detail activity.
                    if (StoreManager.getManager().getLoggedInUserProfile() == null) {
                        // Open alert dialog to warn user that they're not signed in.
                        new AlertDialogWrapper.Builder(getActivity())
                                .setTitle(R.string.dialog_error_text)
                                .setMessage(R.string.dialog_please_login_text)
                                .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming the dialog only opens LoginActivity; the
                                        // tapped hospital is not passed along.
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.dialog_cancel_button_text, null)
                                .create()
                                .show();
                    } else {
                        // Go to hospital detail activity.
                        HospitalModel hospital = ((HospitalModel) parent.getItemAtPosition(position));
                        // The hospital is passed to HospitalDetailActivity as Gson JSON under
                        // "hospital", with "show_distance" set to true.
                        Gson gson = StoreManager.getManager().getGson();

                        Intent intent = new Intent(getActivity(), HospitalDetailActivity.class);
                        intent.putExtra("hospital", gson.toJson(hospital));
                        intent.putExtra("show_distance", true);
                        startActivity(intent);
                    }
                }
            }
        });

        // Fetch the disclaimer from the server.
        fetchDisclaimer();

        String[] permissions = new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };

        // The grant itself starts nothing, since onGranted is empty. Location work begins from
        // onResume through requestLocationUpdatesAndFetchNearbyHospitalsIfPossible, and a denial
        // only shows a toast.
        Permissions.check(getActivity(), permissions, null, null, new PermissionHandler() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(final Context context, final ArrayList<String> deniedPermissions) {
                Toast.makeText(context, R.string.permission_location_text, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume and pairs with the removeUpdates in onPause, so registrations do
        // not pile up across pause and resume cycles.
        requestLocationUpdatesAndFetchNearbyHospitalsIfPossible();
    }

    @Override
    public void onPause() {
        this.locationManager.removeUpdates(this);

        super.onPause();
    }

    /**
     * Returns the adapter built in onCreateView, or null before the view exists.
     */
    public NearbyAdapter getNearbyAdapter() {
        return this.nearbyAdapter;
    }

    /**
     * Method to check if permission to use location manager is granted, and fetch nearby hospitals if so.
     * Otherwise, don't do anything and wait for later for user to allow the use of location manager.
     */
    public void requestLocationUpdatesAndFetchNearbyHospitalsIfPossible() {
        // Both fine and coarse must be granted; a grant of coarse alone still skips everything.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // providerName ends up holding the last enabled provider checked. It stays empty only
            // when neither network nor GPS is enabled, and that is what selects the snackbar
            // branch below.
            String providerName = "";
            Location location = null;

            if (this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providerName = LocationManager.NETWORK_PROVIDER;
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);

                Location networkProviderLocation = this.locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (networkProviderLocation != null) {
                    location = networkProviderLocation;
                }
            }
            // GPS is checked second so that its last known fix, when non-null, replaces the
            // network one. If only the network provider has a fix, that fix is used.
            if (this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providerName = LocationManager.GPS_PROVIDER;
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);

                Location gpsProviderLocation = this.locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gpsProviderLocation != null) {
                    location = gpsProviderLocation;
                }
            }

            if (providerName.equals("")) {
                // The snackbar stays until dismissed, and its action opens the system location
                // settings. Returning from settings resumes the fragment, which runs this check
                // again.
                this.gpsRequiredSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.hospital_gps_required, Snackbar.LENGTH_INDEFINITE);
                this.gpsRequiredSnackBar.setAction(R.string.hospital_open_gps_settings, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
                this.gpsRequiredSnackBar.show();
            } else {
                // When a provider is on but has no last known fix, nothing is fetched now; the
                // first onLocationChanged from the registered updates triggers the fetch.
                if (location != null) {
                    // Fetch nearby hospitals for this location.
                    fetchNearbyHospitals(location);
                }
            }
        }
    }

    /**
     * Method to perform network call to retrieve and display banner for this page.
     */
    private void fetchBanner() {
        // The request names the page as app_hospital for the app medium, and a parsed BannerModel
        // replaces any earlier one.
        HashMap<String, String> args = new HashMap<>();
        args.put("media", "app");
        args.put("page", "app_hospital");

        // Perform API call to fetch the banner for this page.
        APIClient.getClient().getBanner(getActivity(), args, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(final Exception e, final Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                // Only HTTP 200 with a Content-Type containing application/json is parsed.
                // String.valueOf turns a missing header into "null", which fails the check, and
                // any other response is dropped without a message.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    banner = gson.fromJson(result.getResult(), BannerModel.class);
                    // Redrawing rebuilds both fixed rows, so the disclaimer row also rereads the
                    // store here.
                    nearbyAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Method to perform network call to retrieve and store disclaimer for this page, then call the fetch banner method.
     */
    private void fetchDisclaimer() {
        // Fetch the banner right away as well.
        fetchBanner();

        // The banner is requested before this call and again after the disclaimer is stored. The
        // disclaimer callback does not refresh the list itself, so the second banner response's
        // notifyDataSetChanged is what redraws the disclaimer row with the stored text.
        HashMap<String, String> args = new HashMap<>();
        if (StoreManager.getManager().getLoggedInUserProfile() != null) {
            args.put("policy_no", StoreManager.getManager().getLoggedInUserProfile().getPolicyNumber());
        } else {
            // A user who is not signed in sends an empty policy_no rather than leaving the key
            // out.
            args.put("policy_no", "");
        }

        APIClient.getClient().getDisclaimer(getActivity(), args, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(final Exception e, final Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                // A failed or non-JSON response leaves any disclaimer already in the store
                // untouched and skips the second banner fetch.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    DisclaimerModel disclaimer = gson.fromJson(result.getResult(), DisclaimerModel.class);

                    // Keep the disclaimers in the store manager.
                    StoreManager.getManager().setDisclaimer(disclaimer);

                    // Then fetch the banner.
                    fetchBanner();
                }
            }
        });
    }

    /**
     * Method to fetch nearby hospitals based on the current location provided, then display
     * them inside the nearby hospital list view.
     *
     * @param location The current location of this device.
     */
    private void fetchNearbyHospitals(Location location) {
        // A fix has arrived, so the location-settings prompt is no longer needed.
        if (this.gpsRequiredSnackBar != null && this.gpsRequiredSnackBar.isShown()) {
            this.gpsRequiredSnackBar.dismiss();
        }

        Map<String, String> args = new HashMap<>();
        args.put("lat", String.valueOf(location.getLatitude()));
        args.put("lng", String.valueOf(location.getLongitude()));

        ProfileModel loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();

        // tpa_id and policy_no are added only for a signed-in user; otherwise the request carries
        // lat and lng alone.
        if (loggedInUserProfile != null) {
            args.put("tpa_id", loggedInUserProfile.getTpaID());
            args.put("policy_no", loggedInUserProfile.getPolicyNumber());
        }

        APIClient.getClient().getNearbyHospitals(getActivity(), args, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(final Exception e, final Response<String> result) {
                // Hide progress bar.
                nearbyProgressBar.setVisibility(View.GONE);

                // The progress bar is hidden before the error check, so it goes away on failure as
                // well as on success.
                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    Type hospitalListType = new TypeToken<List<HospitalModel>>(){}.getType();

                    // Display the list of nearby facilities.
                    List<HospitalModel> nearbyHospitals = gson.fromJson(result.getResult(), hospitalListType);

                    // Clearing and refilling the same list object, instead of assigning a new one,
                    // keeps the adapter's unfiltered reference and the next getFilter snapshot
                    // pointing at current data.
                    HospitalNearbyFragment.this.nearbyHospitals.clear();
                    HospitalNearbyFragment.this.nearbyHospitals.addAll(nearbyHospitals);

                    // This redraw is enough when no search has replaced the adapter's list; the
                    // filter call that follows covers the case where one has.
                    nearbyAdapter.notifyDataSetChanged();
                    // An adapter that holds a filtered copy since a search gets the last search
                    // run again on the new hospitals.
                    nearbyAdapter.getFilter().filter(nearbyAdapter.query);
                } else {
                    // Unlike the banner and disclaimer, a non-200 or non-JSON answer here is
                    // reported to the user with the raw body.
                    DialogUtils.showAPIExceptionDialog(getActivity(), result.getResult());
                }

            }
        });
    }

    /**
     * Creates the fragment without arguments; its data comes from the store and the API calls.
     */
    public static HospitalNearbyFragment newInstance() {
        HospitalNearbyFragment fragment = new HospitalNearbyFragment();

        return fragment;
    }

    /**
     * Updates from both registered providers arrive here, and each one starts a new API call.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fetch hospitals nearby when location has changed.
        fetchNearbyHospitals(location);
    }

    /**
     * Status changes are ignored; provider availability is handled in onProviderEnabled and
     * onProviderDisabled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (this.gpsRequiredSnackBar != null && this.gpsRequiredSnackBar.isShown()) {
            this.gpsRequiredSnackBar.dismiss();
        }

        // Only the provider that was switched on is registered again, and its last known fix, if
        // any, is fetched right away.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Re-register for location updates.
            this.locationManager.requestLocationUpdates(provider, REQUEST_LOCATION_UPDATES_MIN_TIME, REQUEST_LOCATION_UPDATES_MIN_DISTANCE, this);

            Location location = this.locationManager.getLastKnownLocation(provider);
            if (location != null) {
                fetchNearbyHospitals(location);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Shown for whichever provider is turned off, even when the other is still on and
        // delivering fixes. The next fetch or enabled provider dismisses it.
        this.gpsRequiredSnackBar = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.hospital_gps_required, Snackbar.LENGTH_INDEFINITE);
        this.gpsRequiredSnackBar.setAction(R.string.hospital_open_gps_settings, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        this.gpsRequiredSnackBar.show();
    }
}
