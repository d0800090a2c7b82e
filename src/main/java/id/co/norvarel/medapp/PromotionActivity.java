/*
 * Shows promotions on three pages (city, category and date) in a ViewPager, keeps a TabLayout in
 * step with it, and filters all three pages at once from a search view in the action bar. onCreate
 * first settles which fragment instances to use, then builds the tabs and the pager. The pager
 * adapter returns the same instances held in the fields, so the search listener filters exactly
 * the fragments the pager shows. The tabs and pager follow each other through two listeners: a
 * page swipe selects its tab, and a tab tap moves the pager.
 */
package id.co.norvarel.medapp;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.medapp.fragments.PromotionCategoryFragment;
import id.co.norvarel.medapp.fragments.PromotionCityFragment;
import id.co.norvarel.medapp.fragments.PromotionDateFragment;

public class PromotionActivity extends AppCompatActivity {

    private ViewPager promotionViewPager;
    private TabLayout promotionTabLayout;
    private PromotionPagerAdapter promotionPagerAdapter;

    /**
     * Set once in onCreate before the pager is built. getItem and the query listener both read
     * these, so they must stay the instances the pager displays.
     */
    private PromotionCityFragment promotionCityFragment;
    private PromotionCategoryFragment promotionCategoryFragment;
    private PromotionDateFragment promotionDateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_promotion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Each fragment is kept in a field. The pager adapter hands out these same instances, and
        // the search listener reaches their adapters through them. After a rotation the pager
        // keeps the fragments it gets back (tagged with the pager's id and the position) and asks
        // for none, so those are taken; a page it has not made yet gets a new fragment.
        String tag = "android:switcher:" + R.id.activity_promotion_view_pager + ":";
        // The suffixes 0, 1 and 2 follow getItem's position order, so each cast below matches the
        // type of fragment stored at that position.
        Fragment city = getSupportFragmentManager().findFragmentByTag(tag + 0);
        Fragment category = getSupportFragmentManager().findFragmentByTag(tag + 1);
        Fragment date = getSupportFragmentManager().findFragmentByTag(tag + 2);
        promotionCityFragment = city != null ? (PromotionCityFragment) city : PromotionCityFragment.newInstance();
        promotionCategoryFragment = category != null ? (PromotionCategoryFragment) category : PromotionCategoryFragment.newInstance();
        promotionDateFragment = date != null ? (PromotionDateFragment) date : PromotionDateFragment.newInstance();

        setContentView(R.layout.activity_promotion);

        // Get view.
        promotionViewPager = (ViewPager) findViewById(R.id.activity_promotion_view_pager);
        promotionTabLayout = (TabLayout) findViewById(R.id.activity_promotion_tab_layout);

        // Setup view pager.
        promotionTabLayout.addTab(promotionTabLayout.newTab().setText(R.string.promotion_city_tab_text));
        promotionTabLayout.addTab(promotionTabLayout.newTab().setText(R.string.promotion_category_tab_text));
        promotionTabLayout.addTab(promotionTabLayout.newTab().setText(R.string.promotion_date_tab_text));

        promotionPagerAdapter = new PromotionPagerAdapter(getSupportFragmentManager());
        promotionViewPager.setAdapter(promotionPagerAdapter);
        promotionViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Sync tab selected position with view pager.
                promotionTabLayout.getTabAt(position).select();
            }
        });

        // Sync tab with view pager.
        promotionTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (promotionViewPager != null) {
                    promotionViewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the current tab again leaves the page unchanged.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.promotion, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.promotion_menu_item_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(getString(R.string.menu_filter_by_title_text));
        // Search configuration is taken from this activity's own component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Both submit and each keystroke pass the same query to all three filters, so pages that
        // are not visible are filtered too and already show matches when the user swipes to them.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An adapter that is still null is skipped, and that page's list is left
                // unfiltered by this query.
                if (promotionCityFragment.getPromotionAdapter() != null) {
                    promotionCityFragment.getPromotionAdapter().getFilter().filter(s);
                }
                if (promotionCategoryFragment.getPromotionAdapter() != null) {
                    promotionCategoryFragment.getPromotionAdapter().getFilter().filter(s);
                }
                if (promotionDateFragment.getPromotionAdapter() != null) {
                    promotionDateFragment.getPromotionAdapter().getFilter().filter(s);
                }
                // Returning true marks the submit as handled, so SearchView does not run its
                // default search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (promotionCityFragment.getPromotionAdapter() != null) {
                    promotionCityFragment.getPromotionAdapter().getFilter().filter(s);
                }
                if (promotionCategoryFragment.getPromotionAdapter() != null) {
                    promotionCategoryFragment.getPromotionAdapter().getFilter().filter(s);
                }
                if (promotionDateFragment.getPromotionAdapter() != null) {
                    promotionDateFragment.getPromotionAdapter().getFilter().filter(s);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes this screen instead of navigating to a declared parent, and super still runs
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager and calls getItem only
     * for positions it cannot find there. The tag lookup in onCreate relies on that.
     */
    public class PromotionPagerAdapter extends FragmentPagerAdapter {

        public PromotionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs added in onCreate.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return promotionCityFragment;
                case 1:
                    return promotionCategoryFragment;
                case 2:
                    return promotionDateFragment;
                // getCount limits positions to 0–2, so the pager never reaches this branch.
                default:
                    return promotionCityFragment;
            }
        }

    }

}
