/*
 * Shows a passed-in time and emoticon in a layout, then turns that layout into an image and offers
 * it through the system share chooser. onCreate reads the "time" string and the "emoticon" JSON
 * from the extras, fills the views and waits for the first layout pass. Only then does
 * takeScreenshotAndShare capture the laid-out view, wrap the image file in a content URI and start
 * the chooser before closing the screen. With no extras the activity closes at once.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

import java.io.File;

public class HealthyTimeShareActivity extends AppCompatActivity
{
    /**
     * Authority handed to FileProvider.getUriForFile; it has to name a provider the app declares,
     * or no URI can be made for the screenshot.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";

    /**
     * The view that is captured as the shared image.
     */
    private LinearLayout snapshotLinearLayout;
    private TextView timeTextView;
    private TextView emoticonDescriptionTextView;
    private ImageView emoticonImageView;

    private String time;
    private HealthyTimeEmoticonModel emoticon;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Without extras there is nothing to show or share, so the screen closes before any layout
        // is set.
        if (extras == null)
        {
            finish();
            return;
        }

        String emoticonJSON = extras.getString("emoticon");

        this.time = extras.getString("time");
        // The emoticon arrives as a JSON string and is turned back into a model with the shared
        // Gson instance; time and emoticon are read again later for the share text.
        this.emoticon = StoreManager.getManager().getGson().fromJson(emoticonJSON, HealthyTimeEmoticonModel.class);

        setContentView(R.layout.activity_healthy_time_share);

        this.snapshotLinearLayout = findViewById(R.id.activity_healthy_time_share_snapshot_linear_layout);
        this.timeTextView = findViewById(R.id.activity_healthy_time_share_time_text_view);
        this.emoticonDescriptionTextView = findViewById(R.id.activity_healthy_time_share_emoticon_description_text_view);
        this.emoticonImageView = findViewById(R.id.activity_healthy_time_share_emoticon_image_view);

        this.timeTextView.setText(this.time);
        this.emoticonDescriptionTextView.setText(this.emoticon.getDescription());
        this.emoticonImageView.setImageResource(this.emoticon.getImageResId());

        // Take the screenshot once the snapshot layout has been laid out.
        this.snapshotLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // onGlobalLayout runs on every layout pass, so the listener removes itself first;
                // otherwise each later pass would take another screenshot and open another
                // chooser.
                HealthyTimeShareActivity.this.snapshotLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                HealthyTimeShareActivity.this.takeScreenshotAndShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    public void takeScreenshotAndShare()
    {
        String imageFilePath = CommonUtils.getScreenshotFilePathFromView(this.snapshotLinearLayout, getApplicationContext());

        Intent shareIntent = new Intent();

        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.healthy_time_share_subject_text));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.healthy_time_share_text, time, emoticon.getDescription()));

        // A content URI from the FileProvider, rather than a plain file path, lets the receiving
        // app read the image; newer Android versions reject file URIs passed to other apps.
        Uri photoURI = FileProvider.getUriForFile(this, IMAGE_FILE_PROVIDER, new File(imageFilePath));

        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.share_to)));

        // Closes right after launching the chooser, so leaving the chooser returns to the screen
        // that opened this one.
        finish();
    }
}
