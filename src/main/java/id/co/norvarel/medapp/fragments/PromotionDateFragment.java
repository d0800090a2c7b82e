/*
 * Shows promotions loaded from the API, optionally narrowed to a date range picked in two date
 * dialogs, and opens a detail screen when a row is tapped. onCreateView wires the views, listeners
 * and adapter, then calls fetchPromotions once to load without dates. Picking a date fetches again
 * only when both ends are set, and swipe-to-refresh fetches with whatever range is complete. A
 * successful fetch replaces both the full list (promotions) and the shown list
 * (filteredPromotions). The adapter's keyword filter then narrows filteredPromotions from a copy
 * of promotions.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.PromotionDetailActivity;
import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PromotionModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromotionDateFragment extends Fragment {

    private SwipeRefreshLayout promotionSwipeRefreshLayout;
    private ListView promotionListView;
    private ProgressBar promotionProgressBar;
    /**
     * Full result of the last successful fetch, used as the source for keyword filtering.
     */
    private ArrayList<PromotionModel> promotions;
    /**
     * The list the adapter was built on, so it is only cleared and refilled in place, never
     * reassigned, or the list view would stop seeing updates.
     */
    private ArrayList<PromotionModel> filteredPromotions;
    private TextView filterStartDateTextView;
    private TextView filterEndDateTextView;
    /**
     * Both stay null until a date is picked, and date parameters go to the API only when both are
     * non-null.
     */
    private Date filterStartDate;
    private Date filterEndDate;
    private PromotionAdapter promotionAdapter;

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PromotionDateFragment.
     */
    public static PromotionDateFragment newInstance() {
        PromotionDateFragment fragment = new PromotionDateFragment();
        return fragment;
    }

    public PromotionDateFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_promotion_date, container, false);

        promotionSwipeRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.fragment_promotion_date_swipe_refresh_layout);
        promotionListView = (ListView)v.findViewById(R.id.fragment_promotion_date_list_view);
        promotionProgressBar = (ProgressBar)v.findViewById(R.id.fragment_promotion_date_progress_bar);
        filterStartDateTextView = (TextView)v.findViewById(R.id.fragment_promotion_date_filter_start_date_text_view);
        filterEndDateTextView = (TextView)v.findViewById(R.id.fragment_promotion_date_filter_end_date_text_view);

        // Reset every time the view is created, so a recreated view starts empty and reloads
        // through the fetchPromotions call at the end of this method.
        promotions = new ArrayList<>();
        filteredPromotions = new ArrayList<>();
        filterStartDate = null;
        filterEndDate = null;

        // Resource 0 is passed because getView inflates li_promotion itself and never uses the
        // resource id.
        promotionAdapter = new PromotionAdapter(getActivity(),0,filteredPromotions,inflater);

        promotionListView.setAdapter(promotionAdapter);
        promotionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter, that is from filteredPromotions, so the tapped
                // row matches what is shown even while a keyword filter is active.
                PromotionModel promotionModel = (PromotionModel)adapterView.getItemAtPosition(i);
                Gson gson = StoreManager.getManager().getGson();

                Intent intent = new Intent(getActivity(),PromotionDetailActivity.class);
                // The model travels as a JSON string under the key "promotion", serialized with
                // the shared Gson from StoreManager.
                intent.putExtra("promotion",gson.toJson(promotionModel));
                startActivity(intent);
            }
        });

        filterStartDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.getInstance() gives today, so the picker opens on today when no start
                // date is set, otherwise on the current start date.
                Calendar previousValueCalendar = Calendar.getInstance();
                if(filterStartDate != null) previousValueCalendar.setTime(filterStartDate);

                DatePickerDialog dialog =
                        new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // DatePicker reports a zero-based month, which
                                        // GregorianCalendar also expects; the resulting Date is
                                        // local midnight of the chosen day.
                                        Date newValueDate = (new GregorianCalendar(year,month,day)).getTime();
                                        boolean canContinue = true;
                                        // A start after the current end is rejected and the old
                                        // value kept; because before() is strict and both dates
                                        // are midnight, choosing the same day as the end is
                                        // accepted.
                                        if(filterEndDate != null && filterEndDate.before(newValueDate)) {
                                            DialogUtils.showErrorDialog(getActivity(), getString(R.string.promotion_filter_error_start_date_earlier));
                                            canContinue = false;
                                        }

                                        if(canContinue) {
                                            filterStartDate = newValueDate;
                                            filterStartDateTextView.setText(CommonUtils.formatDisplayDate(filterStartDate));

                                            // The first date picked only updates its label; the
                                            // fetch waits until the other end is also set.
                                            if(filterStartDate != null && filterEndDate != null) {
                                                fetchPromotions();
                                            }
                                        }
                                    }
                                },
                                previousValueCalendar.get(Calendar.YEAR),
                                previousValueCalendar.get(Calendar.MONTH),
                                previousValueCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        filterEndDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar previousValueCalendar = Calendar.getInstance();
                // Opens on the current end date, or on today when none is set.
                if(filterEndDate != null) previousValueCalendar.setTime(filterEndDate);

                DatePickerDialog dialog =
                        new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        Date newValueDate = (new GregorianCalendar(year,month,day)).getTime();
                                        boolean canContinue = true;
                                        // Mirror of the start-date check: an end earlier than the
                                        // start is rejected, showing the same error string, and
                                        // the same day is allowed.
                                        if(filterStartDate != null && newValueDate.before(filterStartDate)) {
                                            DialogUtils.showErrorDialog(getActivity(), getString(R.string.promotion_filter_error_start_date_earlier));
                                            canContinue = false;
                                        }

                                        if(canContinue) {
                                            filterEndDate = newValueDate;
                                            filterEndDateTextView.setText(CommonUtils.formatDisplayDate(filterEndDate));

                                            // Changing the end after both are set fetches again
                                            // with the new range.
                                            if(filterStartDate != null && filterEndDate != null) {
                                                fetchPromotions();
                                            }
                                        }
                                    }
                                },
                                previousValueCalendar.get(Calendar.YEAR),
                                previousValueCalendar.get(Calendar.MONTH),
                                previousValueCalendar.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // Refresh reuses the current filter, so with only one date chosen it fetches without any
        // date parameters.
        promotionSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchPromotions();
            }
        });

        fetchPromotions();

        return v;
    }

    /**
     * Gives outside code the adapter, whose getFilter applies the keyword search.
     */
    public PromotionAdapter getPromotionAdapter() {
        return promotionAdapter;
    }

    private void fetchPromotions() {
        // The progress bar shows only for a first, empty load without the swipe spinner, so the
        // two indicators never appear together.
        if(promotions.size() == 0 && !promotionSwipeRefreshLayout.isRefreshing()) promotionProgressBar.setVisibility(View.VISIBLE);

        HashMap<String,String> parameters = new HashMap<>();
        // media and sort_by are sent on every request; start_date and end_date are added only when
        // both dates exist.
        parameters.put("media","website_app,app");
        parameters.put("sort_by","date");

        if(filterStartDate != null && filterEndDate != null) {
            // Locale.US keeps the yyyy-MM-dd digits and separators fixed whatever the device
            // locale is.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            parameters.put("start_date", dateFormat.format(filterStartDate));
            parameters.put("end_date", dateFormat.format(filterEndDate));
        }

        APIClient.getClient().getPromotions(getActivity(), parameters, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> stringResponse) {
                // Both indicators are hidden first, whatever the outcome of the request.
                promotionProgressBar.setVisibility(View.GONE);
                promotionSwipeRefreshLayout.setRefreshing(false);
                if(e != null) {
                    DialogUtils.showExceptionDialog(getActivity(), e);
                }else{
                    // Only a 200 status with a JSON Content-Type is parsed; String.valueOf turns a
                    // missing header into the text "null", which fails the check instead of
                    // throwing.
                    if(stringResponse.getHeaders().code() == 200 && String.valueOf(stringResponse.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        Gson gson = StoreManager.getManager().getGson();
                        // The TypeToken keeps the generic element type, so Gson builds
                        // PromotionModel objects instead of plain maps.
                        Type listType = new TypeToken<List<PromotionModel>>(){}.getType();
                        List<PromotionModel> newPromotions = gson.fromJson(stringResponse.getResult(),listType);

                        // Both lists get the new data, so any keyword filter in effect is dropped
                        // and the full result is shown until the filter runs again.
                        promotions.clear();
                        promotions.addAll(newPromotions);

                        filteredPromotions.clear();
                        filteredPromotions.addAll(newPromotions);

                        promotionAdapter.notifyDataSetChanged();
                    }else{
                        // A non-200 status or a non-JSON body is handed to the API error dialog as
                        // raw text.
                        DialogUtils.showAPIExceptionDialog(getActivity(), stringResponse.getResult());
                    }
                }
            }
        });
    }

    /**
     * Binds PromotionModel rows to li_promotion views and supplies a keyword filter that writes
     * its matches back into filteredPromotions.
     */
    public class PromotionAdapter extends ArrayAdapter<PromotionModel> implements Filterable {

        private LayoutInflater inflater;

        public PromotionAdapter(Context context, int resource, ArrayList<PromotionModel> objects, LayoutInflater inflater) {
            super(context, resource, objects);
            this.inflater = inflater;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            PromotionModel promotion = getItem(position);
            ViewHolder viewHolder;

            // A new row is inflated and its child views cached in a ViewHolder tag; a recycled row
            // reuses that tag, and both paths bind the same five fields.
            if (convertView == null) {
                View v = inflater.inflate(R.layout.li_promotion, parent, false);

                viewHolder = new ViewHolder();

                viewHolder.logoImageView =
                        (ImageView) v.findViewById(R.id.li_promotion_logo_image_view);
                viewHolder.categoryNameTextView =
                        (TextView) v.findViewById(R.id.li_promotion_category_name_text_view);
                viewHolder.merchantNameTextView =
                        (TextView) v.findViewById(R.id.li_promotion_merchant_name_text_view);
                viewHolder.promoTextTextView =
                        (TextView) v.findViewById(R.id.li_promotion_promo_text_text_view);
                viewHolder.cityTextView =
                        (TextView) v.findViewById(R.id.li_promotion_city_text_view);

                v.setTag(viewHolder);

                viewHolder = (ViewHolder) v.getTag();
                // The logo is loaded from the model's image URL with Ion on every bind.
                Ion.with(getContext()).load(promotion.getImageUrl()).intoImageView(viewHolder.logoImageView);
                viewHolder.categoryNameTextView.setText(promotion.getPromotionCategoryName());
                viewHolder.merchantNameTextView.setText(promotion.getMerchantName());
                viewHolder.promoTextTextView.setText(promotion.getPromoText());
                viewHolder.cityTextView.setText(promotion.getCity());

                return v;
            } else {
                // convertView was created by the branch above, so its tag is always a ViewHolder.
                viewHolder = (ViewHolder) convertView.getTag();
                Ion.with(getContext()).load(promotion.getImageUrl()).intoImageView(viewHolder.logoImageView);
                viewHolder.categoryNameTextView.setText(promotion.getPromotionCategoryName());
                viewHolder.merchantNameTextView.setText(promotion.getMerchantName());
                viewHolder.promoTextTextView.setText(promotion.getPromoText());
                viewHolder.cityTextView.setText(promotion.getCity());

                return convertView;
            }
        }

        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that
            // fetchPromotions clears and refills.
            final ArrayList<PromotionModel> allPromotions = new ArrayList<PromotionModel>(promotions);
            return new Filter() {

                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    // The keyword is lower-cased with Locale.US and matched as a substring of
                    // merchant, category, promo text or city; an empty keyword matches every
                    // promotion, and a promotion that matches in several fields is still added
                    // only once.
                    String keyword = constraint.toString().toLowerCase(Locale.US);
                    FilterResults filterResults = new FilterResults();

                    ArrayList<PromotionModel> values = new ArrayList<PromotionModel>();

                    for(PromotionModel promotion : allPromotions) {
                        if(promotion.getMerchantName().toLowerCase(Locale.US).contains(keyword) ||
                                promotion.getPromotionCategoryName().toLowerCase(Locale.US).contains(keyword) ||
                                promotion.getPromoText().toLowerCase(Locale.US).contains(keyword) ||
                                promotion.getCity().toLowerCase(Locale.US).contains(keyword)) {
                            values.add(promotion);
                        }
                    }

                    // values holds the matches in the order of the snapshot, which follows the
                    // sort_by=date order of the fetch.
                    filterResults.values = values;
                    filterResults.count = values.size();
                    return  filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // Runs on the UI thread, replacing the shown list in place so the adapter and
                    // list view stay bound to the same object.
                    filteredPromotions.clear();
                    filteredPromotions.addAll((ArrayList<PromotionModel>)results.values);
                    PromotionAdapter.this.notifyDataSetChanged();
                }
            };
        }

        /**
         * Caches a row's five child views so rebinding a recycled row skips findViewById.
         */
        private class ViewHolder {
            ImageView logoImageView;
            TextView categoryNameTextView;
            TextView merchantNameTextView;
            TextView promoTextTextView;
            TextView cityTextView;
        }
    }
}
