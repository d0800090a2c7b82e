/*
 * Lists promotions fetched from the server, with an optional city chosen in a dialog and a text
 * filter run on the device. The last accepted server result lives in promotions, and
 * filteredPromotions is what the adapter draws; every promotions reply overwrites both. The
 * adapter's Filter narrows filteredPromotions from a snapshot of promotions. A separate request
 * loads the city list that fills the dialog. Picking a city clears the screen and refetches, while
 * pull-to-refresh reloads both promotions and cities.
 */
package id.co.norvarel.medapp.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.PromotionDetailActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PromotionCityModel;
import id.co.norvarel.medapp.models.PromotionModel;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromotionCityFragment extends Fragment {

    private SwipeRefreshLayout promotionSwipeRefreshLayout;
    private ListView promotionListView;
    private ProgressBar promotionProgressBar;

    /**
     * The complete list from the last promotions reply that was not discarded. The text filter
     * snapshots it, and its emptiness decides whether the progress bar shows.
     */
    private ArrayList<PromotionModel> promotions;
    /**
     * This is the adapter's own backing list. Changes here appear only after notifyDataSetChanged.
     */
    private ArrayList<PromotionModel> filteredPromotions;
    private PromotionAdapter promotionAdapter;

    private TextView filterCityTextView;

    /**
     * Cities from the last successful city fetch, in server order. They are offset by one in the
     * dialog because of the no-filter entry.
     */
    private ArrayList<PromotionCityModel> cities;
    /**
     * The selected city, where null means all cities. Promotions callbacks compare against it to
     * discard stale replies.
     */
    private PromotionCityModel filterCity;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_promotion_city, container, false);

        final Context context = getActivity();

        promotionSwipeRefreshLayout = view.findViewById(R.id.fragment_promotion_city_swipe_refresh_layout);
        promotionListView = view.findViewById(R.id.fragment_promotion_city_list_view);
        promotionProgressBar = view.findViewById(R.id.fragment_promotion_city_progress_bar);

        filterCityTextView = view.findViewById(R.id.fragment_promotion_city_filter_city_text_view);

        promotions = new ArrayList<>();
        filteredPromotions = new ArrayList<>();

        cities = new ArrayList<>();
        filterCity = null;

        // The resource argument is 0 because getView inflates the row layout itself.
        promotionAdapter = new PromotionAdapter(context, 0, filteredPromotions, inflater);
        promotionListView.setAdapter(promotionAdapter);
        promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's filtered list, so a tap opens the row that is
                // shown even while a text filter is active.
                PromotionModel promotion = (PromotionModel) parent.getItemAtPosition(position);
                Gson gson = StoreManager.getManager().getGson();
                Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
                // The detail screen receives the promotion as JSON under the "promotion" key,
                // produced by the Gson from StoreManager.
                intent.putExtra("promotion", gson.toJson(promotion));
                startActivity(intent);
            }
        });

        filterCityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CharSequence> cityNameList = new ArrayList<>();
                // Item 0 is always the no-filter choice, and city index i appears at item i+1. The
                // dialog is rebuilt from the current cities on each tap, so before any city fetch
                // succeeds it offers only item 0.
                cityNameList.add(getString(R.string.promotion_filter_none));
                for (PromotionCityModel city : cities) {
                    cityNameList.add(city.getName());
                }

                Dialog dialog = new AlertDialogWrapper.Builder(getActivity())
                        .setTitle(R.string.promotion_filter_city_text)
                        .setItems(cityNameList.toArray(new CharSequence[cityNameList.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // For example, cities [X, Y, Z] give the items [none, X, Y, Z].
                                // Choosing which=3 sets filterCity to cities.get(2), which is Z.
                                if (which == 0) {
                                    filterCity = null;
                                    filterCityTextView.setText(R.string.promotion_filter_city_text);
                                } else {
                                    filterCity = cities.get(which - 1);
                                    filterCityTextView.setText(filterCity.getName());
                                }

                                // Emptying the lists first blanks the screen and makes
                                // fetchPromotions find size 0, so the progress bar appears during
                                // the new request.
                                promotions.clear();
                                filteredPromotions.clear();
                                promotionAdapter.notifyDataSetChanged();

                                fetchPromotions();

                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        });

        // The refresh spinner is turned off only by the promotions callback. The city request does
        // not touch it.
        promotionSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPromotions();
                fetchCities();
            }
        });

        // Both first loads start together without ordering. The first promotions request is sent
        // with no city filter.
        fetchPromotions();
        fetchCities();

        return view;
    }

    public PromotionCityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PromotionCityFragment.
     */
    public static PromotionCityFragment newInstance() {
        PromotionCityFragment fragment = new PromotionCityFragment();
        return fragment;
    }

    /**
     * Getter for adapter
     * @return PromotionAdapter
     */
    public PromotionAdapter getPromotionAdapter() {
        // Returns null before onCreateView, and a new adapter is built whenever the view is
        // recreated.
        return promotionAdapter;
    }

    //
    // Fetch data from server by city filter
    //
    private void fetchPromotions() {
        // The progress bar is used only for an empty screen outside a pull-to-refresh, which keeps
        // a single loading indicator visible.
        if (promotions.size() == 0 && !promotionSwipeRefreshLayout.isRefreshing()) {
            promotionProgressBar.setVisibility(View.VISIBLE);
        }

        Map<String, String> params = new HashMap<>();
        params.put("media", "website_app,app");
        params.put("sort_by", "city");

        if (filterCity != null) {
            // The filter is sent as the city's name under the "city" key.
            params.put("city", filterCity.getName());
        }

        // Remembers which selection this request was for. The later check compares references, so
        // the reply is used only if filterCity is still this exact object, or both are null.
        final PromotionCityModel city = filterCity;
        APIClient.getClient().getPromotions(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The answer for a city chosen before the current one is dropped.
                if (city != filterCity) {
                    // A discarded reply leaves the indicators as they are. The newer request hides
                    // them when it returns.
                    return;
                }
                promotionProgressBar.setVisibility(View.GONE);
                promotionSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                // Accepts the body only with status 200 and a Content-Type containing
                // application/json. If the header is missing, String.valueOf gives "null", which
                // fails the test and opens the API error dialog.
                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {

                    Gson gson = StoreManager.getManager().getGson();
                    Type type = new TypeToken<List<PromotionModel>>() {}.getType();
                    List<PromotionModel> list = gson.fromJson(result.getResult(), type);

                    // Replacing both lists with the reply resets any text filter, so the full
                    // result for the chosen city is shown.
                    promotions.clear();
                    promotions.addAll(list);

                    filteredPromotions.clear();
                    filteredPromotions.addAll(list);
                    promotionAdapter.notifyDataSetChanged();
                } else {
                    DialogUtils.showAPIExceptionDialog(getActivity(), result.getResult());
                }
            }
        });
    }

    /**
     * Runs without a loading indicator. On failure, cities keeps what it held, so the dialog still
     * offers the old choices.
     */
    private void fetchCities() {
        Map<String, String> params = new HashMap<>();
        APIClient.getClient().getPromotionCities(getActivity(), params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                    return;
                }

                if (result.getHeaders().code() == HttpURLConnection.HTTP_OK && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {

                    Gson gson = StoreManager.getManager().getGson();
                    Type type = new TypeToken<List<PromotionCityModel>>() {}.getType();
                    List<PromotionCityModel> list = gson.fromJson(result.getResult(), type);

                    cities.clear();
                    cities.addAll(list);
                } else {
                    DialogUtils.showAPIExceptionDialog(getActivity(), result.getResult());
                }
            }
        });
    }

    /**
     * Keeps each row's child views in the row's tag so recycled rows avoid repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        ImageView logoImageView;
        TextView categoryNameTextView;
        TextView merchantNameTextView;
        TextView promoTextTextView;
        TextView cityTextView;
    }

    public class PromotionAdapter extends ArrayAdapter<PromotionModel> implements Filterable {

        private LayoutInflater inflater;

        public PromotionAdapter(Context context, int resource, ArrayList<PromotionModel> promotions, LayoutInflater inflater) {
            super(context, resource, promotions);

            this.inflater = inflater;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reads from filteredPromotions, which the adapter was constructed with.
            PromotionModel promotion = getItem(position);
            ViewHolder viewHolder;

            // A new row is inflated and tagged with a fresh holder. A recycled row reuses the
            // holder from its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.li_promotion, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.logoImageView = convertView.findViewById(R.id.li_promotion_logo_image_view);

                viewHolder.categoryNameTextView = convertView.findViewById(R.id.li_promotion_category_name_text_view);

                viewHolder.merchantNameTextView = convertView.findViewById(R.id.li_promotion_merchant_name_text_view);
                viewHolder.promoTextTextView = convertView.findViewById(R.id.li_promotion_promo_text_text_view);
                viewHolder.cityTextView = convertView.findViewById(R.id.li_promotion_city_text_view);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Image
            Ion.with(getContext())
                    .load(promotion.getImageUrl())
                    .intoImageView(viewHolder.logoImageView);

            // All fields and the image are set on each bind, so recycled rows carry nothing over
            // from their earlier item.
            viewHolder.categoryNameTextView.setText(promotion.getPromotionCategoryName());
            viewHolder.merchantNameTextView.setText(promotion.getMerchantName());
            viewHolder.promoTextTextView.setText(promotion.getPromoText());
            viewHolder.cityTextView.setText(promotion.getCity());

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that the
            // UI thread clears and refills.
            final ArrayList<PromotionModel> allPromotions = new ArrayList<>(promotions);
            // performFiltering runs on a background thread, and publishResults runs on the UI
            // thread, where the adapter's list is changed.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Lowercasing with Locale.US keeps matching the same on every device language.
                    // For example, the constraint "Market" becomes "market" and matches the promo
                    // text "Night Market deals".
                    String filterText = constraint.toString().toLowerCase(Locale.US);
                    FilterResults results = new FilterResults();
                    ArrayList<PromotionModel> filteredList = new ArrayList<>();

                    for (PromotionModel promotion : allPromotions) {
                        // A promotion matches if any of the four fields contains the text. It is
                        // added once in its original order, no matter how many fields match.
                        if (promotion.getMerchantName().toLowerCase(Locale.US).contains(filterText) ||
                                promotion.getPromotionCategoryName().toLowerCase(Locale.US).contains(filterText) ||
                                promotion.getPromoText().toLowerCase(Locale.US).contains(filterText) ||
                                promotion.getCity().toLowerCase(Locale.US).contains(filterText)) {
                            filteredList.add(promotion);
                        }
                    }

                    results.values = filteredList;
                    results.count = filteredList.size();

                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The contents are replaced in place because the adapter holds this list
                    // object itself.
                    filteredPromotions.clear();
                    filteredPromotions.addAll((ArrayList<PromotionModel>) results.values);
                    PromotionAdapter.this.notifyDataSetChanged();
                }
            };
        }
    }
}
