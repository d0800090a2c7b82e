/*
 * Five-page introduction shown in a ViewPager2. onCreate builds one IntroFragment per background
 * drawable, hands that list to IntroPagerAdapter, and links a worm dots indicator to the pager.
 * The skip text just closes the activity. PageListener maps page positions 0 to 4 to indicator
 * images.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import id.co.norvarel.medapp.fragments.IntroFragment;

import java.util.ArrayList;

public class IntroActivity extends AppCompatActivity {

    private ArrayList<IntroFragment> introFragments;
    private IntroPagerAdapter introPagerAdapter;
    private ViewPager2 introViewPager;
    private WormDotsIndicator introDotsIndicator;
    private TextView skipTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Template list: the adapter reads only each entry's background id and the list size, so
        // the order of these calls is the page order.
        introFragments = new ArrayList<>();
        introFragments.add(IntroFragment.newInstance(R.drawable.introbg1));
        introFragments.add(IntroFragment.newInstance(R.drawable.introbg2));
        introFragments.add(IntroFragment.newInstance(R.drawable.introbg3));
        introFragments.add(IntroFragment.newInstance(R.drawable.introbg4));
        introFragments.add(IntroFragment.newInstance(R.drawable.introbg5));

        setContentView(R.layout.activity_intro);

        introViewPager = findViewById(R.id.intro_view_pager);
        introDotsIndicator = findViewById(R.id.intro_dots_indicator);
        skipTextView = findViewById(R.id.skip_text_view);

        introPagerAdapter = new IntroPagerAdapter(getSupportFragmentManager(), getLifecycle(), introFragments);

        introViewPager.setAdapter(introPagerAdapter);
        // The adapter is set before this call because the indicator reads its page count from the
        // pager's adapter.
        introDotsIndicator.setViewPager2(introViewPager);

        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip only closes the intro and stores nothing.
                finish();
            }
        });
    }

    /**
     * Swaps the given ImageView to one of five indicator drawables by page position. Positions
     * outside 0 to 4 leave the image unchanged.
     */
    private static class PageListener extends ViewPager.SimpleOnPageChangeListener {

        ImageView imageView;

        public PageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onPageSelected(int position) {

            switch (position) {
                case 0:
                    imageView.setImageResource(R.drawable.im_indicator_1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.im_indicator_2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.im_indicator_3);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.im_indicator_4);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.im_indicator_5);
                    break;
            }
        }
    }

    /**
     * Makes a new fragment with the background of the page's fragment built in onCreate each time
     * the pager asks for a page. The list must hold exactly one fragment per page.
     */
    public class IntroPagerAdapter extends FragmentStateAdapter {

        private ArrayList<IntroFragment> fragments;

        public IntroPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, @NonNull ArrayList<IntroFragment> fragments) {
            super(fragmentManager, lifecycle);
            this.fragments = fragments;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return IntroFragment.newInstance(fragments.get(position).getBackgroundResId());
        }

        @Override
        public int getItemCount() {
            // Five fragments are added in onCreate, so the pager shows five pages.
            return fragments.size();
        }
    }
}
