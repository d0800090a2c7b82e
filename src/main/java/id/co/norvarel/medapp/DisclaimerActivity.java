/*
 * Shows the app disclaimer. onCreate sets up the screen and starts fetchAppInfo, which asks the
 * API for the app_disclaimer entry and renders its content as HTML in the text view. A progress
 * bar shows until the reply arrives, and a dialog reports any failure.
 */
package id.co.norvarel.medapp;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.AppInfoModel;

import java.util.HashMap;

public class DisclaimerActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set activity title
        setTitle(R.string.activity_title_disclaimer);

        // Set activity actionBar parameters
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // Set activity content
        setContentView(R.layout.activity_disclaimer);

        progressBar = findViewById(R.id.disclaimer_progress_bar);
        contentTextView = findViewById(R.id.disclaimer_content_text_view);

        // Disclaimer
        fetchAppInfo();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return (super.onOptionsItemSelected(item));
    }

    public void fetchAppInfo() {
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> query = new HashMap<>();
        // This type value is the only query parameter sent with the request.
        query.put("type", "app_disclaimer");
        APIClient.getClient().getAppInfo(this, query, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The bar is hidden before any branch, so it stops on every outcome.
                progressBar.setVisibility(View.GONE);

                if (e != null) {
                    DialogUtils.showExceptionDialog(DisclaimerActivity.this, e);
                    return;
                }

                // String.valueOf makes a missing Content-Type compare as text and fail the check,
                // so such replies go to the API error dialog with the raw body.
                if (result.getHeaders().code() == 200 && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                    AppInfoModel appInfo = StoreManager.getManager().getGson().fromJson(result.getResult(), AppInfoModel.class);
                    // The content is HTML, so Html.fromHtml turns its tags into styled text
                    // instead of showing them literally.
                    contentTextView.setText(Html.fromHtml(appInfo.getContent()));
                } else {
                    DialogUtils.showAPIExceptionDialog(DisclaimerActivity.this, result.getResult());
                }
            }
        });
    }
}
