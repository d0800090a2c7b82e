/*
 * Shows one news item that arrives as Gson JSON in the "news" extra: its image, display date,
 * title, HTML content and a source link that opens in a viewer app. The toolbar's share item calls
 * shareNews. shareNews reads back the image that the view has already loaded, saves it as a JPEG
 * and sends it with a text message through a share chooser. Sharing works only after the image
 * load started in onCreate has finished.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.InformationModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NewsDetailActivity extends AppCompatActivity {
    /**
     * Authority passed to FileProvider.getUriForFile. It must equal the authority of a provider
     * declared for the app, or getUriForFile throws.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";
    private ImageView mainImageView;
    private ProgressBar mainImageProgressBar;
    private TextView dateTextView, titleTextView, contentTextView, sourceTextView;
    private InformationModel news;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no item to show, so the screen closes at once, and the return
        // keeps the rest of onCreate from running.
        if(extras==null) {
            finish();
            return;
        }
        String newsJSON = extras.getString("news");
        Gson gson = StoreManager.getManager().getGson();
        news = gson.fromJson(newsJSON, InformationModel.class);
        setTitle(news.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        setContentView(R.layout.activity_news_detail);

        mainImageView = (ImageView) findViewById(R.id.activity_news_detail_image_view);
        mainImageProgressBar = (ProgressBar) findViewById(R.id.activity_news_detail_image_progress_bar);
        dateTextView = (TextView) findViewById(R.id.activity_news_detail_date_text_view);
        titleTextView = (TextView) findViewById(R.id.activity_news_detail_title_text_view);
        contentTextView = (TextView) findViewById(R.id.activity_news_detail_content_text_view);
        sourceTextView = (TextView) findViewById(R.id.activity_news_detail_source_text_view);

        Ion.with(mainImageView)
                .load(news.getImageUrl())
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                    // Runs on success and on failure alike, so the spinner always goes away once
                    // loading ends; a failed load just leaves the view empty.
                    mainImageProgressBar.setVisibility(View.GONE);
                    }
                });

        dateTextView.setText(CommonUtils.formatDisplayDate(news.getPostedAt()));
        titleTextView.setText(news.getTitle());
        // The content is HTML and is rendered as styled text.
        contentTextView.setText(Html.fromHtml(news.getContent()));
        sourceTextView.setText(news.getSource());
        sourceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The source text itself is parsed as the URI, so it must be a full link for a
                // viewer app to accept it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getSource()));
                startActivity(browserIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        else if (id == R.id.news_detail_menu_item_share) {
            shareNews();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_detail, menu);
        return true;
    }

    public void shareNews() {
        // Returns a bitmap only once the image has loaded into the view. Before that it is null,
        // and the user is asked to wait.
        Bitmap imageBitmap = Ion.with(mainImageView).getBitmap();
        if(imageBitmap!=null){
            try {
                // Because the file name is fixed, each share overwrites the image saved by the
                // previous one.
                String path = CommonUtils.getApplicationDocumentDirectory(getApplicationContext()) + "/news.jpeg";
                File file = new File(path);

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // Written as JPEG at quality 70 out of 100.
                imageBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.close();

                //Share
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_SUBJECT, news.getTitle());
                String contentMessage = "This is sharing from Carewell Mobile app";
                contentMessage += "\n";
                // Items whose media is "website_app" share their link. Others share a blank line
                // followed by the content with its HTML tags stripped.
                if(news.getMedia().equals("website_app")) {
                    contentMessage += news.getUrl();
                }else{
                    contentMessage += "\n";
                    contentMessage += Html.fromHtml(news.getContent()).toString();
                }
                intent.putExtra(Intent.EXTRA_TEXT, contentMessage);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                // This extra uses the same key as the file URI above and so replaces it; receivers
                // get the provider's content URI.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, IMAGE_FILE_PROVIDER, file));
                startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
            }
            catch (IOException ex){
                DialogUtils.showExceptionDialog(NewsDetailActivity.this, ex);
            }
        }else{
            DialogUtils.showErrorDialog(this, "Please wait until image has been loaded");
        }
    }
}
