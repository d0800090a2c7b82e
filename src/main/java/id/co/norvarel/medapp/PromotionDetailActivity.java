/*
 * Shows the details of one promotion, which arrives as a JSON string under "promotion" in the
 * launching intent. The JSON is parsed with StoreManager's shared Gson. The merchant name becomes
 * the title, and the text fields are filled from the model. The logo is loaded asynchronously with
 * Ion while a progress bar shows. After the first layout pass, the logo's height is set to the
 * scroll view's width. With no extras at all, the activity finishes before inflating any layout.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PromotionModel;

public class PromotionDetailActivity extends AppCompatActivity {

    private ScrollView scrollView;
    private ImageView logoImageView;
    private ProgressBar logoProgressBar;
    private TextView categoryTextView;
    private TextView cityTextView;
    private TextView merchantNameTextView;
    private TextView promoTextTextView;
    private TextView periodTextView;
    private TextView noteTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The return is needed because finish() does not stop onCreate. Without it, the code below
        // would try to read a missing extra.
        if (extras == null) {
            finish();
            return;
        }

        String promotionJson = extras.getString("promotion");

        // The model is rebuilt from JSON, so its fields are whatever the sending screen
        // serialized.
        PromotionModel promotion = StoreManager.getManager().getGson().fromJson(promotionJson, PromotionModel.class);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setTitle(promotion.getMerchantName());
        setContentView(R.layout.activity_promotion_detail);

        // Get view
        scrollView = (ScrollView) findViewById(R.id.activity_promotion_detail_scroll_view);
        logoImageView = (ImageView) findViewById(R.id.activity_promotion_detail_logo_image_view);
        logoProgressBar = (ProgressBar) findViewById(R.id.activity_promotion_detail_logo_progress_bar);
        categoryTextView = (TextView) findViewById(R.id.activity_promotion_detail_category_text_view);
        cityTextView = (TextView) findViewById(R.id.activity_promotion_detail_city_text_view);
        merchantNameTextView = (TextView) findViewById(R.id.activity_promotion_detail_merchant_name_text_view);
        promoTextTextView = (TextView) findViewById(R.id.activity_promotion_detail_promo_text_text_view);
        periodTextView = (TextView) findViewById(R.id.activity_promotion_detail_period_text_view);
        noteTextView = (TextView) findViewById(R.id.activity_promotion_detail_note_text_view);

        // Set view
        logoProgressBar.setVisibility(View.VISIBLE);

        Ion.with(this).load(promotion.getImageUrl())
                .intoImageView(logoImageView)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        logoProgressBar.setVisibility(View.GONE);
                    }
                });

        categoryTextView.setText(promotion.getPromotionCategoryName());
        cityTextView.setText(promotion.getCity());
        merchantNameTextView.setText(promotion.getMerchantName());
        promoTextTextView.setText(promotion.getPromoText());
        // The start and end dates, each formatted by CommonUtils, are joined with " - " into a
        // single line.
        periodTextView.setText(CommonUtils.formatDisplayDate(promotion.getPeriodStart()) + " - " + CommonUtils.formatDisplayDate(promotion.getPeriodEnd()));
        noteTextView.setText(promotion.getNote());

        // The scroll view's width is not known until layout, so the resize waits for the first
        // global layout.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first so it runs once. Otherwise every later layout,
                // including the one triggered by setLayoutParams below, would call it again.
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The cast requires the logo's parent to be a FrameLayout. Setting height to width
                // makes the logo square: a 1080 px wide scroll view gives a 1080 px tall image.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) logoImageView.getLayoutParams();
                layoutParams.height = scrollView.getMeasuredWidth();
                logoImageView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
