/*
 * Claim history screen with four tabbed pages built from the name, date, status and hospital
 * fragments. A ViewPager2 gets its pages from an inner FragmentStateAdapter. Two listeners keep
 * the pager and the TabLayout in step: swiping selects the matching tab, and tapping a tab moves
 * the pager. The tab order added in onCreate must match the position mapping in createFragment.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.fragments.ClaimHistoryDateFragment;
import id.co.norvarel.medapp.fragments.ClaimHistoryHospitalFragment;
import id.co.norvarel.medapp.fragments.ClaimHistoryNameFragment;
import id.co.norvarel.medapp.fragments.ClaimHistoryStatusFragment;

public class ClaimHistoryActivity extends AppCompatActivity {

    private TabLayout claimHistoryTabLayout;
    private ViewPager2 claimHistoryViewPager;

    /**
     * The fragment of each page that the adapter made last. createFragment makes a new one each
     * time the pager asks for a page, as the pager takes each fragment it is given for itself.
     */
    private ClaimHistoryNameFragment nameFragment;
    private ClaimHistoryHospitalFragment hospitalFragment;
    private ClaimHistoryDateFragment dateFragment;
    private ClaimHistoryStatusFragment statusFragment;
    
    /**
     * The adapter that builds the four pages; it is set on the pager in onCreate.
     */
    private ClaimHistoryPagerAdapter claimHistoryPagerAdapter;

    /**
     * An inner rather than static class, so createFragment can store each new page in the
     * activity's fields.
     */
    public class ClaimHistoryPagerAdapter extends FragmentStateAdapter{

        public ClaimHistoryPagerAdapter(FragmentManager fragmentManager,Lifecycle lifecycle){
            super(fragmentManager,lifecycle);
        }

        @Override
        public Fragment createFragment(int i) {
            // Positions 0 to 3 follow the tab order name, date, status, hospital. Because
            // getItemCount returns 4, the pager never asks for a position that would reach the
            // default case.
            switch (i){
                case 0:
                    return ClaimHistoryActivity.this.nameFragment = ClaimHistoryNameFragment.newInstance();
                case 1:
                    return ClaimHistoryActivity.this.dateFragment = ClaimHistoryDateFragment.newInstance();
                case 2:
                    return ClaimHistoryActivity.this.statusFragment = ClaimHistoryStatusFragment.newInstance();
                case 3:
                    return ClaimHistoryActivity.this.hospitalFragment = ClaimHistoryHospitalFragment.newInstance();
                default:
                    return ClaimHistoryActivity.this.nameFragment = ClaimHistoryNameFragment.newInstance();
            }
        }

        /**
         * Must equal the number of tabs added in onCreate, since tab and page positions are used
         * as each other's index.
         */
        @Override
        public int getItemCount() {
            return 4;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // prevent access from logged out member
        if(StoreManager.getManager().getLoggedInUserProfile() == null){
            // Closes the screen when no profile is stored for a logged-in member.
            finish();
        }

        setTitle(R.string.activity_title_claim_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.navbar_background));

        // createFragment replaces these with the fragments it makes for the pager.
        this.nameFragment = ClaimHistoryNameFragment.newInstance();
        this.dateFragment = ClaimHistoryDateFragment.newInstance();
        this.statusFragment = ClaimHistoryStatusFragment.newInstance();
        this.hospitalFragment = ClaimHistoryHospitalFragment.newInstance();

        setContentView(R.layout.activity_claim_history);

        this.claimHistoryTabLayout = (TabLayout) this.findViewById(R.id.activity_claim_history_tab_layout);
        this.claimHistoryViewPager = (ViewPager2) this.findViewById(R.id.activity_claim_history_view_pager);

        // This order fixes tab positions 0 to 3, and it must match the cases in createFragment.
        this.claimHistoryTabLayout.addTab(this.claimHistoryTabLayout.newTab().setText(R.string.claim_history_name_tab_text));
        this.claimHistoryTabLayout.addTab(this.claimHistoryTabLayout.newTab().setText(R.string.claim_history_date_tab_text));
        this.claimHistoryTabLayout.addTab(this.claimHistoryTabLayout.newTab().setText(R.string.claim_history_status_tab_text));
        this.claimHistoryTabLayout.addTab(this.claimHistoryTabLayout.newTab().setText(R.string.claim_history_hospital_tab_text));

        // The adapter is tied to this activity's fragment manager and lifecycle, so the pager's
        // fragments belong to this activity.
        this.claimHistoryPagerAdapter = new ClaimHistoryPagerAdapter(getSupportFragmentManager(),getLifecycle());
        this.claimHistoryViewPager.setAdapter(this.claimHistoryPagerAdapter);

        this.claimHistoryViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // A swipe to a page selects the tab at the same position. getTabAt returns null
                // for a position that has no tab, so page and tab counts must agree.
                ClaimHistoryActivity.this.claimHistoryTabLayout.getTabAt(position).select();
            }
        });

        this.claimHistoryTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the page at that tab's position.
                if(ClaimHistoryActivity.this.claimHistoryViewPager != null){
                    ClaimHistoryActivity.this.claimHistoryViewPager.setCurrentItem(tab.getPosition());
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The up arrow closes the screen, and every item is still passed to the superclass.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
