/*
 * Shows one family member's card on two swipeable tabs: the card, then a QR code. onCreate reads
 * the "family_member" JSON extra and rebuilds the ProfileModel with the stored Gson. It then
 * creates all four fragments from that profile before the pager is set up, and the pager adapter
 * returns these held instances instead of building new ones. The card tab picks one of three card
 * fragments by the logged-in user's TPA ID, not by the member on screen. A page-change callback
 * and a tab listener keep TabLayout and ViewPager2 on the same position in both directions.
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
import com.google.gson.Gson;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.fragments.MedicillinCardFragment;
import id.co.norvarel.medapp.fragments.MedicillinCardQRFragment;
import id.co.norvarel.medapp.fragments.MedicillinJSmartCardFragment;
import id.co.norvarel.medapp.fragments.MeditapCardFragment;
import id.co.norvarel.medapp.models.ProfileModel;

public class MedicillinCardDetailActivity extends AppCompatActivity {

    /**
     * Non-static so that createFragment can return the activity's fragment fields, which must
     * already be set when setAdapter runs.
     */
    public class MedicillinCardDetailPagerAdapter extends FragmentStateAdapter {

        public MedicillinCardDetailPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // Position 0 maps TPA "T88PA00001" to MedicillinCardFragment, "T88TE00004" to
            // MeditapCardFragment and any other ID to MedicillinJSmartCardFragment; position 1 is
            // the QR code. Since getItemCount is 2, only those two positions are requested.
            switch (position) {
                case 0:
                    // The card layout depends on the logged-in user's TPA
                    final ProfileModel loggedInProfile = StoreManager.getManager().getLoggedInUserProfile();
                    
                    if (loggedInProfile.getTpaID().equals("T88PA00001"))
                        return medicillinCardFragment;
                    else if (loggedInProfile.getTpaID().equals("T88TE00004"))
                        return meditapCardFragment;
                    else return medicillinJSmartCardFragment;
                case 1:
                    return medicillinCardQRFragment;
                default:
                    return medicillinCardFragment;
            }
        }

        @Override
        public int getItemCount() {
            // Must equal the number of tabs added in onCreate, because onPageSelected calls
            // getTabAt(position) for every page.
            return 2;
        }
    }

    private ProfileModel familyMember;
    private TabLayout medicillinCardTabLayout;
    private ViewPager2 medicillinCardViewPager;
    private MedicillinCardDetailPagerAdapter medicillinCardDetailPagerAdapter;
    private MedicillinCardFragment medicillinCardFragment;
    private MeditapCardFragment meditapCardFragment;
    private MedicillinJSmartCardFragment medicillinJSmartCardFragment;
    private MedicillinCardQRFragment medicillinCardQRFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getIntent().getExtras();
        // Without extras there is no member to show, so the screen closes before any view is
        // built.
        if (extras == null) {
            finish();
            return;
        }
        final String familyMemberJSON = extras.getString("family_member");
        final Gson gson = StoreManager.getManager().getGson();
        // Rebuilds the member chosen on the list screen from the JSON that MedicillinCardActivity
        // stored.
        this.familyMember = gson.fromJson(familyMemberJSON, ProfileModel.class);
        setTitle(R.string.activity_title_medicillin_card);
        // All four fragments are built now, although the card tab shows only one of the first
        // three.
        this.medicillinCardFragment = MedicillinCardFragment.newInstance(this.familyMember);
        this.meditapCardFragment = MeditapCardFragment.newInstance(this.familyMember);
        this.medicillinJSmartCardFragment = MedicillinJSmartCardFragment.newInstance(this.familyMember);
        this.medicillinCardQRFragment = MedicillinCardQRFragment.newInstance(this.familyMember);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_medicillin_card_detail);
        medicillinCardTabLayout = findViewById(R.id.activity_medicillin_card_tab_layout);
        medicillinCardViewPager = findViewById(R.id.activity_medicillin_card_detail_view_pager);
        // Tabs are added in page order, so a tab's index equals its pager position.
        medicillinCardTabLayout.addTab(medicillinCardTabLayout.newTab().setText(R.string.medicillin_card_card_tab_text));
        medicillinCardTabLayout.addTab(medicillinCardTabLayout.newTab().setText(R.string.medicillin_card_qr_code_tab_text));
        medicillinCardDetailPagerAdapter = new MedicillinCardDetailPagerAdapter(getSupportFragmentManager(), getLifecycle());
        medicillinCardViewPager.setAdapter(medicillinCardDetailPagerAdapter);
        medicillinCardViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The onTabSelected this triggers asks the pager for the page it is already on, so
                // the two listeners do not keep calling each other.
                medicillinCardTabLayout.getTabAt(position).select();
            }
        });
        medicillinCardTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches the pager to the page whose position matches the selected tab.
                if (medicillinCardViewPager != null)
                    medicillinCardViewPager.setCurrentItem(tab.getPosition());
            }

            // Leaving or reselecting a tab needs no action, since the pager only follows
            // selection.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Same Up handling as the list screen: close, then let super see the event.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
