/*
 * Shows a searchable, pull-to-refresh list of news items with a banner row on top, and opens a
 * detail screen for the item tapped. onCreate wires the views and starts two independent requests.
 * fetchBanner fills the banner field and fetchNews refills newsList, and each then tells the
 * adapter to redraw. The adapter shares newsList and banner with the activity and always reports
 * one more row than the items it shows, because position 0 is kept for the banner. Search text
 * goes through the adapter's Filter, which matches titles case-insensitively on a snapshot of
 * newsList and swaps in the result list. Items reach the detail screen as Gson JSON under the
 * "news" extra.
 */
package id.co.norvarel.medapp;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BannerModel;
import id.co.norvarel.medapp.models.InformationModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NewsActivity extends AppCompatActivity {
    private ListView newsListView;
    private ProgressBar newsProgressBar;
    private SwipeRefreshLayout newsSwipeRefreshLayout;
    private NewsAdapter newsAdapter;
    /**
     * Filled only by fetchNews; the adapter starts out reading this same object rather than a
     * copy.
     */
    private ArrayList<InformationModel> newsList;
    /**
     * Stays null until a banner request succeeds, so the first row renders without banner content
     * until then.
     */
    private BannerModel banner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_news);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_news);

        newsSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_news_swipe_refresh_layout);
        newsListView = (ListView) findViewById(R.id.activity_news_list_view);
        newsProgressBar = (ProgressBar) findViewById(R.id.activity_news_progress_bar);

        banner = null;
        // newsList must exist before NewsAdapter is built, because its constructor takes this list
        // as its first view of the items.
        newsList = new ArrayList<>();
        newsAdapter = new NewsAdapter();
        newsListView.setAdapter(newsAdapter);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the banner row, whose item is a BannerModel, so only positions 1
                // and up are cast to InformationModel and opened.
                if(i>=1){
                    InformationModel news = (InformationModel) adapterView.getItemAtPosition(i);
                    Gson gson = StoreManager.getManager().getGson();
                    try{
                        Intent myIntent = new Intent(NewsActivity.this, NewsDetailActivity.class);
                        // The detail screen rebuilds the item from this JSON with the same shared
                        // Gson, so both sides map InformationModel the same way.
                        myIntent.putExtra("news", gson.toJson(news));
                        startActivity(myIntent);
                    }
                    catch (Exception ex){
                        DialogUtils.showExceptionDialog(NewsActivity.this, ex);
                    }
                }
            }
        });

        // A pull reloads both banner and news; only fetchNews clears the swipe indicator when its
        // reply arrives.
        newsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchBanner();
                fetchNews();
            }
        });

        fetchBanner();
        fetchNews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Closes the screen for the toolbar's up arrow; the item is still passed to the superclass
        // afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.news_menu_item_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing and submitting act the same. query is stored before filtering so that
                // publishResults accepts this result and fetchNews can apply it again after a
                // reload.
                newsAdapter.query = newText;
                newsAdapter.getFilter().filter(newText);
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                newsAdapter.query = query;
                newsAdapter.getFilter().filter(query);
                return true;
            }
        });
        return true;
    }

    private void fetchBanner()
    {
        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("media", "website_app,app");
        getParams.put("page", "app_news_tips");
        APIClient.getClient().getBanner(NewsActivity.this, getParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {

                // A transport failure shows a dialog. A non-200 or non-JSON reply is dropped
                // without notice, and any earlier banner stays in place.
                if(e!=null) {
                    DialogUtils.showExceptionDialog(NewsActivity.this, e);
                    return;
                }

                // If the Content-Type header is absent, String.valueOf yields "null", which fails
                // the JSON check.
                if(result.getHeaders().code()==200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    banner = gson.fromJson(result.getResult(), BannerModel.class);
                    // Redraws the list so that row 0 picks up the new banner.
                    newsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void fetchNews() {
        // The centre spinner appears only while at most one item is held and no pull is in
        // progress, because during a pull the swipe indicator already shows progress.
        if(newsList.size()<=1 && !newsSwipeRefreshLayout.isRefreshing()) newsProgressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> getParams = new HashMap<>();
        getParams.put("media", "website_app,app");
        getParams.put("page", "app_news_tips");
        // Asks for at most 30 items.
        getParams.put("limit", String.valueOf(30));
        APIClient.getClient().getInformations(NewsActivity.this, getParams, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // Both indicators are cleared before the error checks so that neither keeps
                // spinning after a failure.
                newsProgressBar.setVisibility(View.GONE);
                newsSwipeRefreshLayout.setRefreshing(false);

                if (e != null) {
                    DialogUtils.showExceptionDialog(NewsActivity.this, e);
                    return;
                }

                if(result.getHeaders().code()==200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    Gson gson = StoreManager.getManager().getGson();
                    // A TypeToken is needed because a plain List class carries no element type,
                    // and Gson would then build generic maps instead of InformationModel objects.
                    Type listType = new TypeToken<List<InformationModel>>(){}.getType();
                    List<InformationModel> responseObject = gson.fromJson(result.getResult(), listType);

                    // The list is updated in place because the adapter reads this same list object
                    // until a search replaces it; after a search, the last one is run again.
                    newsList.clear();
                    newsList.addAll(responseObject);
                    newsAdapter.notifyDataSetChanged();
                    newsAdapter.getFilter().filter(newsAdapter.query);
                }
                else {
                    // Unlike the banner request, which drops such replies, this one hands the raw
                    // body to an error dialog.
                    DialogUtils.showAPIExceptionDialog(NewsActivity.this, result.getResult());
                }
            }
        });
    }

    /**
     * Reads items from filteredNews, which starts as newsList itself and is replaced by each
     * published filter result. Every position is shifted by one to make room for the banner row.
     */
    public class NewsAdapter extends BaseAdapter implements Filterable{
        private ArrayList<InformationModel> filteredNews;
        // The text last typed into the search box, filtered again when fetchNews refills the list.
        private String query = "";

        public NewsAdapter() {
            this.filteredNews = newsList;
        }

        // Position 0 holds the banner, the news follow it
        @Override
        public int getCount() {
            return filteredNews.size() + 1;
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0, so callers must go by position rather than id.
            return 0L;
        }

        @Override
        public Object getItem(int i) {
            if(i==0) return banner;
            return filteredNews.get(i-1);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Banner and news rows use different layouts. The tag check means a recycled view of
            // the other kind is inflated again instead of being cast to the wrong holder.
            if(i==0){
                BannerViewHolder holder;
                if (view != null && view.getTag() instanceof BannerViewHolder) {
                    holder = (BannerViewHolder) view.getTag();
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.li_banner, viewGroup, false);

                    holder = new BannerViewHolder();
                    holder.bannerImageView = (ImageView) view.findViewById(R.id.li_banner_image_view);
                    holder.titleTextView = (TextView) view.findViewById(R.id.li_banner_title_text_view);
                    view.setTag(holder);
                }

                // Until the banner loads, the row keeps whatever its layout shows by default.
                if(banner!=null) {
                    Ion.with(NewsActivity.this)
                            .load(banner.getImageUrl())
                            .intoImageView(holder.bannerImageView);

                    holder.titleTextView.setText(banner.getTitle());
                }
            }else{
                InformationModel currentItem = (InformationModel) getItem(i);

                NewsViewHolder holder;
                if (view != null && view.getTag() instanceof NewsViewHolder) {
                    holder = (NewsViewHolder) view.getTag();
                } else {
                    LayoutInflater inflater = getLayoutInflater();
                    view = inflater.inflate(R.layout.li_news, viewGroup, false);

                    holder = new NewsViewHolder();
                    holder.newsImage = (ImageView) view.findViewById(R.id.li_news_logo_image_view);
                    holder.newsTitle = (TextView) view.findViewById(R.id.li_news_name_text_view);
                    holder.newsReadMore = (TextView) view.findViewById(R.id.li_news_read_more_text_view);
                    view.setTag(holder);
                }

                // filteredNews is read directly, with the same one-position offset that getItem
                // uses.
                holder.newsTitle.setText(filteredNews.get(i - 1).getTitle());

                // Copied to a final local so that the click listener can capture it.
                final int position = i;
                Glide.with(NewsActivity.this).load(filteredNews.get(position - 1).getImageUrl()).into(holder.newsImage);
                // The read-more label opens the same detail screen as tapping the row, but it
                // builds its Intent from the application context.
                holder.newsReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Gson gson = StoreManager.getManager().getGson();
                        Intent myIntent = new Intent(getApplicationContext(), NewsDetailActivity.class);
                        myIntent.putExtra("news", gson.toJson(filteredNews.get(position - 1)));
                        startActivity(myIntent);
                    }
                });
            }

            return view;
        }

        @Override
        public Filter getFilter() {
            // Taken here on the UI thread, so performFiltering never walks the list that fetchNews
            // clears and refills.
            final ArrayList<InformationModel> news = new ArrayList<>(newsList);
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Example: the query "Flu" becomes "flu" and matches the title "Flu season
                    // tips". An empty query matches every title, because every string contains the
                    // empty string. Locale.US keeps lowercasing the same whatever the device
                    // language is.
                    String charString = charSequence.toString().toLowerCase(Locale.US);
                    FilterResults filterResults = new FilterResults();
                    ArrayList<InformationModel> tempList = new ArrayList<>();

                    for (InformationModel newsItem : news) {
                        if (newsItem.getTitle().toLowerCase(Locale.US).contains(charString)) {
                            tempList.add(newsItem);
                        }
                    }

                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Filter runs performFiltering on a worker thread and delivers this on the UI
                    // thread, so the list is swapped only here. Each call has its own Filter, so the
                    // result of an earlier query may arrive after a newer one; only the query in
                    // the search box now is shown.
                    if (!charSequence.toString().equals(query)) return;
                    // The unchecked cast holds because performFiltering always stores an ArrayList
                    // in values.
                    filteredNews = (ArrayList<InformationModel>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Holds the row's child views in its tag so that recycled rows skip findViewById.
     */
    public static class NewsViewHolder {
        ImageView newsImage;
        TextView newsTitle;
        TextView newsReadMore;
    }

    public static class BannerViewHolder {
        ImageView bannerImageView;
        TextView titleTextView;
    }
}
