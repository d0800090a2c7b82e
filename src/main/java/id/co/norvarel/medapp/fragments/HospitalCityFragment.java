/*
 * Shows a pull-to-refresh list whose first row is a banner and whose other rows are cities loaded
 * from the API. Tapping a city opens HospitalByCityActivity with that city's name. onCreateView
 * builds the views and the CityAdapter, then starts fetchCities and fetchBanner. Both run
 * asynchronously, and when a response arrives it updates the shared cities list or banner field
 * and redraws the adapter. The adapter shows filteredCities, which starts as the same list object
 * as cities and is replaced by each filter result; after each successful city load the last query
 * is filtered again.
 */
package id.co.norvarel.medapp.fragments;

import android.content.Intent;
import android.os.Bundle;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.HospitalByCityActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.APIInsuranceCheckResponseModel;
import id.co.norvarel.medapp.models.BannerModel;
import id.co.norvarel.medapp.models.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class HospitalCityFragment extends Fragment {

    private ProgressBar cityProgressBar;
    private SwipeRefreshLayout citySwipeRefreshLayout;
    private ListView cityListView;

    /**
     * Built in onCreateView and reached from outside through getCityAdapter.
     */
    private CityAdapter cityAdapter;
    /**
     * Unfiltered cities from the last successful load. fetchCities clears and refills this list in
     * place, so the adapter's first filteredCities reference sees those changes until a filter
     * result replaces it.
     */
    private ArrayList<CityModel> cities;
    /**
     * Null until fetchBanner gets a JSON 200 response.
     */
    private BannerModel banner;

    /**
     * Creates the fragment with no arguments bundle; all data comes from the API once the view is
     * created.
     */
    public static HospitalCityFragment newInstance() {
        HospitalCityFragment fragment = new HospitalCityFragment();
        return fragment;
    }

    /**
     * Null until onCreateView has run.
     */
    public CityAdapter getCityAdapter() {
        return cityAdapter;
    }

    public HospitalCityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospital_city, container, false);

        cityProgressBar = (ProgressBar) view.findViewById(R.id.fragment_city_progress_bar);
        citySwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_city_swipe_refresh_layout);
        cityListView = (ListView) view.findViewById(R.id.fragment_city_list_view);

        // Reset on every view creation, so a recreated view starts empty and both lists are
        // fetched again below.
        banner = null;
        cities = new ArrayList<CityModel>();

        // The adapter's constructor reads cities, so the list must exist before this line.
        cityAdapter = new CityAdapter(inflater);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the banner row
                if (position >= 1) {
                    // getItemAtPosition goes through the adapter's getItem, so position 1 maps to
                    // filteredCities index 0, the first city of the current search result.
                    CityModel selectedCity = (CityModel) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), HospitalByCityActivity.class);
                    intent.putExtra("cityName", selectedCity.getName());
                    startActivity(intent);
                }
            }
        });

        // Only fetchCities' callback clears the refreshing spinner; the banner request leaves it
        // alone.
        citySwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBanner();
                fetchCities();
            }
        });

        // Both requests are asynchronous, so their callbacks may arrive in either order; each one
        // redraws the list on its own.
        fetchCities();
        fetchBanner();

        return view;
    }

    private void fetchBanner() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("media", "website_app,app");
        params.put("page", "app_hospital");

        // A non-200 status or a non-JSON body is dropped silently, and the banner keeps its
        // previous value.
        APIClient.getClient().getBanner(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                } else {
                    if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        Gson gson = StoreManager.getManager().getGson();
                        banner = gson.fromJson(result.getResult(), BannerModel.class);
                        cityAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void fetchCities() {
        // The full-screen progress bar appears only while at most one city is loaded and no
        // pull-to-refresh spinner is showing. With 30 cities already listed, a later load shows no
        // progress bar.
        if (cities.size() <= 1 && !citySwipeRefreshLayout.isRefreshing()) {
            cityProgressBar.setVisibility(View.VISIBLE);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Offset", "1");
        params.put("Limit", "0");

        APIClient.getClient().getListProviderCity(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The spinners are hidden before the result is checked, so every outcome, errors
                // included, ends the loading state.
                cityProgressBar.setVisibility(View.GONE);
                citySwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                } else {
                    if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        // The success flag and error message come from this wrapper, while the
                        // city rows are parsed again from the same body as a JSON array.
                        APIInsuranceCheckResponseModel model = new APIInsuranceCheckResponseModel(result.getResult());
                        if (model.isSuccess()) {
                            try {
                                JSONArray json = new JSONArray(result.getResult());
                                // Reached only after the body parsed as a JSON array, so a body
                                // that is not an array leaves the old cities in place.
                                cities.clear();

                                for (int i=0; i<json.length(); i++) {
                                    // Each element is turned back into a JSON string and handed to
                                    // the CityModel constructor to parse.
                                    String jsonString = json.get(i).toString();
                                    CityModel city = new CityModel(jsonString);
                                    cities.add(city);
                                }
                                cityAdapter.notifyDataSetChanged();
                                // An adapter that holds a filtered copy since a search gets the
                                // last search run again on the new cities.
                                cityAdapter.getFilter().filter(cityAdapter.query);

                            } catch (JSONException e1) {
                                // A parse error is only logged; no dialog is shown.
                                e1.printStackTrace();
                            }
                        } else {
                            DialogUtils.showErrorDialog(getActivity(), model.getMessage());
                        }
                    } else {
                        DialogUtils.showAPIExceptionDialog(getActivity(), result.getResult());
                    }
                }
            }
        });
    }

    /**
     * Set as the banner row view's tag, so getView can tell a reused banner view from a city view.
     */
    public static class BannerViewHolder {
        ImageView bannerImageView;
        TextView titleTextView;
    }

    private static class CityViewHolder {
        TextView nameTextView;
        TextView cityIdTextView;
    }

    /**
     * Position 0 is the banner and position n is filteredCities.get(n - 1). getViewTypeCount and
     * getItemViewType are not overridden, so a recycled view may belong to the other row kind.
     * getView checks the tag's type and inflates a fresh layout when it does not match.
     */
    public class CityAdapter extends BaseAdapter implements Filterable {

        private LayoutInflater inflater;
        private ArrayList<CityModel> filteredCities;
        // The query of the last filter result, filtered again when fetchCities refills the list.
        private String query = "";

        public CityAdapter(LayoutInflater inflater) {
            // Starts as the same object as cities, so the first load appears without a filter
            // having run.
            filteredCities = cities;
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // One extra row for the banner at the top
            return filteredCities.size() +1;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0) {
                // May be null before the banner has loaded.
                return banner;
            } else {
                return filteredCities.get(position -1);
            }
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id; the click handler works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                BannerViewHolder viewHolder;
                if (convertView != null && convertView.getTag() instanceof BannerViewHolder) {
                    viewHolder = (BannerViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.li_banner,parent,false);
                    viewHolder = new BannerViewHolder();
                    viewHolder.bannerImageView = (ImageView) convertView.findViewById(R.id.li_banner_image_view);
                    viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.li_banner_title_text_view);
                    convertView.setTag(viewHolder);
                }

                // While banner is null, the row keeps whatever the inflated or reused view already
                // shows.
                if (banner != null) {
                    Ion.with(getActivity()).load(banner.getImageUrl()).intoImageView(viewHolder.bannerImageView);
                    viewHolder.titleTextView.setText(banner.getTitle());
                }
            } else {
                CityModel city = (CityModel) getItem(position);

                CityViewHolder viewHolder;
                if (convertView != null && convertView.getTag() instanceof CityViewHolder) {
                    viewHolder = (CityViewHolder) convertView.getTag();
                } else {
                    convertView = inflater.inflate(R.layout.li_hospital_city,parent,false);

                    viewHolder = new CityViewHolder();
                    viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.li_city_name_text_view);
                    viewHolder.cityIdTextView = (TextView) convertView.findViewById(R.id.li_city_city_id_text_view);
                    convertView.setTag(viewHolder);
                }

                // Names are shown in title case but passed to HospitalByCityActivity unchanged.
                viewHolder.nameTextView.setText(CommonUtils.convertToTitleCaseIteratingChars(city.getName()));
                viewHolder.cityIdTextView.setText(city.getId());
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that
            // fetchCities clears and refills.
            final ArrayList<CityModel> allCities = new ArrayList<CityModel>(cities);
            // Each call builds a new Filter over its own snapshot, so a filter started before a
            // reload still matches against the older cities.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Matching is a case-insensitive substring test in Locale.US, and an empty
                    // query matches every city. For example, query "ja" over JAKARTA, Bandung and
                    // Jayapura keeps JAKARTA and Jayapura, so getCount returns 3 and position 2 is
                    // Jayapura.
                    String filterPattern = constraint.toString().toLowerCase(Locale.US);

                    FilterResults results = new FilterResults();
                    ArrayList<CityModel> filteredResult = new ArrayList<CityModel>();
                    for (CityModel city: allCities) {
                        if (city.getName().toLowerCase(Locale.US).contains(filterPattern)) {
                            filteredResult.add(city);
                        }
                    }
                    results.values = filteredResult;
                    results.count = filteredResult.size();

                    return results;
                }

                // Android runs this on the UI thread after performFiltering finishes on a worker
                // thread, so the adapter's fields are changed only here.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Replaces the list object, so cities and filteredCities become separate
                    // lists. Later clears of cities no longer reach the visible rows until the
                    // next filter runs.
                    filteredCities = (ArrayList<CityModel>) results.values;
                    query = constraint.toString();
                    notifyDataSetChanged();
                }
            };
        }
    }
}
