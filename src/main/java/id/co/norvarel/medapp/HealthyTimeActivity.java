/*
 * Shows three pages, today, weekly and monthly, in a ViewPager2 kept in step with a TabLayout. The
 * tabs are added by hand, so two listeners link the widgets. Swiping selects the matching tab, and
 * selecting a tab moves the pager and calls updateUIViews on that page's fragment. The three
 * fragment fields are shared: onCreate seeds them, the adapter overwrites them each time it makes
 * a page, and the tab listener reads them. The options menu opens HealthyTimeSetupActivity.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.medapp.fragments.HealthyTimeMonthlyFragment;
import id.co.norvarel.medapp.fragments.HealthyTimeTodayFragment;
import id.co.norvarel.medapp.fragments.HealthyTimeWeeklyFragment;

public class HealthyTimeActivity extends AppCompatActivity {

    private TabLayout healthyTimeTabLayout;
    private ViewPager2 healthyTimeViewPager;
    private HealthyTimeTodayFragment healthyTimeTodayFragment;
    private HealthyTimeWeeklyFragment healthyTimeWeeklyFragment;
    private HealthyTimeMonthlyFragment healthyTimeMonthlyFragment;
    private HealthyTimePagerAdapter healthyTimePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle(R.string.activity_title_healthy_time);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_healthy_time);

        // Fragments are held in fields, so the tab listener can call updateUIViews on the same
        // instances the pager shows: after a rotation the ones the pager gets back (tagged "f" and
        // the position), else new ones, which createFragment replaces as it makes each page.
        Fragment today = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment weekly = getSupportFragmentManager().findFragmentByTag("f1");
        Fragment monthly = getSupportFragmentManager().findFragmentByTag("f2");
        this.healthyTimeTodayFragment = today != null ? (HealthyTimeTodayFragment) today : HealthyTimeTodayFragment.newInstance();
        this.healthyTimeWeeklyFragment = weekly != null ? (HealthyTimeWeeklyFragment) weekly : HealthyTimeWeeklyFragment.newInstance();
        this.healthyTimeMonthlyFragment = monthly != null ? (HealthyTimeMonthlyFragment) monthly : HealthyTimeMonthlyFragment.newInstance();

        this.healthyTimeTabLayout = this.findViewById(R.id.activity_healthy_time_tab_layout);
        this.healthyTimeViewPager = this.findViewById(R.id.activity_healthy_time_view_pager);

        // The tab order must match the adapter's positions 0, 1 and 2, and also the branches in
        // onTabSelected.
        this.healthyTimeTabLayout.addTab(this.healthyTimeTabLayout.newTab().setText(R.string.healthy_time_today_tab_text));
        this.healthyTimeTabLayout.addTab(this.healthyTimeTabLayout.newTab().setText(R.string.healthy_time_weekly_tab_text));
        this.healthyTimeTabLayout.addTab(this.healthyTimeTabLayout.newTab().setText(R.string.healthy_time_monthly_tab_text));

        this.healthyTimePagerAdapter = new HealthyTimePagerAdapter(getSupportFragmentManager(), getLifecycle());
        this.healthyTimeViewPager.setAdapter(this.healthyTimePagerAdapter);
        // A limit of 3 with only three pages keeps every page alive once created, so the fragment
        // fields keep pointing at live fragments when the user switches tabs.
        this.healthyTimeViewPager.setOffscreenPageLimit(3);
        this.healthyTimeViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions 0 to 2 always have a tab, so getTabAt does not return null here.
                // Selecting a new tab runs onTabSelected, whose setCurrentItem targets the page
                // already shown and whose updateUIViews call refreshes the swiped-to page. A tab
                // that is already selected goes to onTabReselected instead, which does nothing.
                healthyTimeTabLayout.getTabAt(position).select();
            }
        });
        this.healthyTimeTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager field is assigned before this listener is added, so the check only
                // guards against a later reset.
                if (healthyTimeViewPager != null) {
                    healthyTimeViewPager.setCurrentItem(tab.getPosition());
                    // Each branch refreshes whichever fragment the field holds at that moment,
                    // normally the one the adapter made last for that position.
                    if (tab.getPosition() == 0) {
                        healthyTimeTodayFragment.updateUIViews();
                    } else if (tab.getPosition() == 1) {
                        healthyTimeWeeklyFragment.updateUIViews();
                    } else if (tab.getPosition() == 2) {
                        healthyTimeMonthlyFragment.updateUIViews();
                    }
                }
            }

            // Unselect and reselect need no work; only a newly selected tab moves the pager and
            // refreshes a page.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Both branches fall through to super, so the menu event is still passed on after finish
        // or after the setup screen starts.
        if (id == android.R.id.home) {
            this.finish();
        } else if (item.getItemId() == R.id.healthy_time_action_items_setting) {
            Intent setupIntent = new Intent(this, HealthyTimeSetupActivity.class);
            this.startActivity(setupIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the settings item that onOptionsItemSelected handles.
        this.getMenuInflater().inflate(R.menu.healthy_time, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Makes a new fragment for each page the pager asks for and keeps it in the activity's field.
     */
    public class HealthyTimePagerAdapter extends FragmentStateAdapter {

        /**
         * The lifecycle passed in is the activity's, so the pages follow the activity's state.
         */
        public HealthyTimePagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Every call builds a new fragment and stores it in the activity's field, replacing
            // any instance found by tag in onCreate.
            switch (position) {
                case 0:
                    return HealthyTimeActivity.this.healthyTimeTodayFragment = HealthyTimeTodayFragment.newInstance();
                case 1:
                    return HealthyTimeActivity.this.healthyTimeWeeklyFragment = HealthyTimeWeeklyFragment.newInstance();
                case 2:
                    return HealthyTimeActivity.this.healthyTimeMonthlyFragment = HealthyTimeMonthlyFragment.newInstance();
                // This branch is never reached while getItemCount returns 3; if it were, it would
                // return another today page.
                default:
                    return HealthyTimeActivity.this.healthyTimeTodayFragment = HealthyTimeTodayFragment.newInstance();
            }
        }

        @Override
        public int getItemCount() {
            // This must equal the number of tabs added in onCreate, or getTabAt in the page
            // callback could return null.
            return 3;
        }
    }
}
