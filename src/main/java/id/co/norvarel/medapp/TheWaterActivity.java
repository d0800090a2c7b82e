package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.fragments.TheWaterMonthlyFragment;
import id.co.norvarel.medapp.fragments.TheWaterTodayFragment;
import id.co.norvarel.medapp.fragments.TheWaterWeeklyFragment;

/**
 * Shows today, weekly and monthly water data as three tabs over one ViewPager. Sends the user to
 * setup first while no settings are stored.
 */
public class TheWaterActivity extends AppCompatActivity {

    private TheWaterPagerAdapter theWaterPagerAdapter;

    private TheWaterTodayFragment theWaterTodayFragment;
    private TheWaterWeeklyFragment theWaterWeeklyFragment;
    private TheWaterMonthlyFragment theWaterMonthlyFragment;

    private ViewPager theWaterViewPager;
    private TabLayout theWaterTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until setup has been saved, setup is started and this activity is finished.
        if (!StoreManager.getManager().getTheWaterSettings().isHasBeenSetup()) {
            Intent intent = new Intent(TheWaterActivity.this, TheWaterSetupActivity.class);
            startActivity(intent);
            finish();
        }

        setTitle(R.string.activity_title_the_water);

        // Set the back arrow in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_the_water);

        // After a rotation the pager keeps the fragments it gets back (tagged with the pager's id
        // and the position) and asks for none, so the fields take those; else new ones.
        String tag = "android:switcher:" + R.id.activity_the_water_view_pager + ":";
        Fragment today = getSupportFragmentManager().findFragmentByTag(tag + 0);
        Fragment weekly = getSupportFragmentManager().findFragmentByTag(tag + 1);
        Fragment monthly = getSupportFragmentManager().findFragmentByTag(tag + 2);
        theWaterTodayFragment = today != null ? (TheWaterTodayFragment) today : TheWaterTodayFragment.newInstance();
        theWaterWeeklyFragment = weekly != null ? (TheWaterWeeklyFragment) weekly : TheWaterWeeklyFragment.newInstance();
        theWaterMonthlyFragment = monthly != null ? (TheWaterMonthlyFragment) monthly : TheWaterMonthlyFragment.newInstance();

        theWaterTabLayout = (TabLayout)findViewById(R.id.activity_the_water_tab_layout);
        theWaterViewPager = (ViewPager)findViewById(R.id.activity_the_water_view_pager);

        theWaterTabLayout.addTab(theWaterTabLayout.newTab().setText(R.string.the_water_today_tab_text));
        theWaterTabLayout.addTab(theWaterTabLayout.newTab().setText(R.string.the_water_weekly_tab_text));
        theWaterTabLayout.addTab(theWaterTabLayout.newTab().setText(R.string.the_water_monthly_tab_text));

        // Adding adapter for viewpager so that fragments change on each tab clicked
        theWaterPagerAdapter = new TheWaterPagerAdapter(getSupportFragmentManager());
        theWaterViewPager.setAdapter(theWaterPagerAdapter);
        // A limit of 3 keeps all three pages alive, so the fragments held in the fields stay the
        // instances on screen.
        theWaterViewPager.setOffscreenPageLimit(3);

        // Keeps the selected tab in step when the user swipes between pages.
        theWaterViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                theWaterTabLayout.getTabAt(position).select();
            }
        });

        // Adding onTabSelectedListener to support swap fragments on Tab clicked
        theWaterTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (theWaterViewPager != null) {
                    theWaterViewPager.setCurrentItem(tab.getPosition());

                    // Positions 0, 1 and 2 must follow the order the tabs were added and the cases
                    // in getItem. The chosen page refreshes its views each time its tab is
                    // selected.
                    if (tab.getPosition() == 0) {
                        theWaterTodayFragment.updateUIViews();
                    } else if (tab.getPosition() == 1) {
                        theWaterWeeklyFragment.updateUIViews();
                    } else if (tab.getPosition() == 2) {
                        theWaterMonthlyFragment.updateUIViews();
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // Define the action bar items onclick methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.the_water_action_items_setting) {
            Intent intent = new Intent(TheWaterActivity.this, TheWaterSetupActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    // Create the action bar from the menu file define the things we want to appear in the action bar in the menu file
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.the_water, menu);
        return super.onCreateOptionsMenu(menu);
    }

    // Define the class that will help make the pages swappable
    public class TheWaterPagerAdapter extends FragmentPagerAdapter {
        public TheWaterPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return theWaterTodayFragment;
                case 1:
                    return theWaterWeeklyFragment;
                case 2:
                    return theWaterMonthlyFragment;
                // Any position outside 0 to 2 falls back to the today page.
                default:
                    return theWaterTodayFragment;
            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }
}
