/*
 * Shows hospitals on two tabs, a city list and a nearby list, each a fragment page in a ViewPager2
 * that is moved only by tab selection. A search view in the action bar sends every typed or
 * submitted query to the filter of the list adapter on the selected tab. The activity keeps both
 * fragments in fields so the search listener can reach them: onCreate fills them with restored or
 * new fragments, and the pager adapter overwrites them when it creates a page.
 */
package id.co.norvarel.medapp;

import android.app.SearchManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.medapp.fragments.HospitalCityFragment;
import id.co.norvarel.medapp.fragments.HospitalNearbyFragment;

public class HospitalActivity extends AppCompatActivity
{
    /**
     * The selected tab's position decides which fragment's list receives the search query.
     */
    private TabLayout hospitalTabLayout;
    private ViewPager2 hospitalViewPager;
    private HospitalPagerAdapter hospitalPagerAdapter;

    /**
     * Written in onCreate and again by createFragment; read by the search listener.
     */
    private HospitalCityFragment hospitalCityFragment;
    private HospitalNearbyFragment hospitalNearbyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_hospital);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Both fragments are kept in fields, through which the search listener reaches their
        // adapters: after a rotation the ones the pager gets back (tagged "f" and the position),
        // else new ones, which createFragment replaces as it makes each page.
        Fragment city = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment nearby = getSupportFragmentManager().findFragmentByTag("f1");
        // A restored fragment is cast to the type its position holds, so these tags have to follow
        // the positions used in createFragment.
        this.hospitalCityFragment = city != null ? (HospitalCityFragment) city : HospitalCityFragment.newInstance();
        this.hospitalNearbyFragment = nearby != null ? (HospitalNearbyFragment) nearby : HospitalNearbyFragment.newInstance();

        setContentView(R.layout.activity_hospital);

        this.hospitalTabLayout = findViewById(R.id.activity_hospital_tab_layout);
        this.hospitalViewPager = findViewById(R.id.activity_hospital_view_pager);

        // Tab order matches the pager positions: 0 is the city page and 1 the nearby page.
        this.hospitalTabLayout.addTab(this.hospitalTabLayout.newTab().setText(R.string.hospital_city_tab_text));
        this.hospitalTabLayout.addTab(this.hospitalTabLayout.newTab().setText(R.string.hospital_nearby_tab_text));

        this.hospitalPagerAdapter = new HospitalPagerAdapter(getSupportFragmentManager(), getLifecycle());

        this.hospitalViewPager.setAdapter(this.hospitalPagerAdapter);
        // Swiping is off and no pager callback updates the tabs, so pages change only through the
        // tab listener below, which keeps the selected tab and the shown page in step.
        this.hospitalViewPager.setUserInputEnabled(false);

        this.hospitalTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                if (hospitalViewPager != null)
                    hospitalViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.hospital, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.hospital_menu_item_search).getActionView();

        // Links the search view to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Tab 0 filters the city list and any other tab the nearby list; the same routing
                // runs on each text change, so the list narrows as the user types.
                if (HospitalActivity.this.hospitalTabLayout.getSelectedTabPosition() == 0)
                    HospitalActivity.this.hospitalCityFragment.getCityAdapter().getFilter().filter(query);
                else
                    HospitalActivity.this.hospitalNearbyFragment.getNearbyAdapter().getFilter().filter(query);

                // Returning true marks the submit as handled, so the search view does not run its
                // default action of sending a search intent.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                if (HospitalActivity.this.hospitalTabLayout.getSelectedTabPosition() == 0)
                    HospitalActivity.this.hospitalCityFragment.getCityAdapter().getFilter().filter(newText);
                else
                    HospitalActivity.this.hospitalNearbyFragment.getNearbyAdapter().getFilter().filter(newText);

                return true;
            }
        });

        // True so the inflated menu is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Page source for the pager; its positions must follow the tab order.
     */
    public class HospitalPagerAdapter extends FragmentStateAdapter
    {
        public HospitalPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle)
        {
            super(fragmentManager, lifecycle);
        }

        /**
         * Position 1 is a new nearby fragment; every other position, including 0, gets a new city
         * fragment. Each is kept in the activity's field.
         */
        @Override
        public Fragment createFragment(int position)
        {
            Fragment fragment;

            switch (position)
            {
                case 1:
                    fragment = HospitalActivity.this.hospitalNearbyFragment = HospitalNearbyFragment.newInstance();
                    break;
                default:
                    fragment = HospitalActivity.this.hospitalCityFragment = HospitalCityFragment.newInstance();
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemCount()
        {
            // Two pages, one per tab.
            return 2;
        }
    }
}
