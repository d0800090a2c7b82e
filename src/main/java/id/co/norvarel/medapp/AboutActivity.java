/*
 * Shows the app's about text. onCreate sets up the action bar and views, then fetchAppInfo sends
 * type app_about through APIClient. On a valid reply it parses the body with the shared Gson into
 * AppInfoModel and renders its content as HTML. The progress bar shows while the request runs and
 * is hidden when the callback runs, whatever the outcome.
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

public class AboutActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.activity_title_about);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_about);
        progressBar = (ProgressBar) findViewById(R.id.about_progress_bar);
        // Both views must be bound before fetchAppInfo runs, since its callback reads them.
        contentTextView = (TextView) findViewById(R.id.about_content_text_view);

        this.fetchAppInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow closes this screen.
        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void fetchAppInfo()
    {
        progressBar.setVisibility(View.VISIBLE);
        HashMap<String, String> data = new HashMap<>();
        data.put("type", "app_about");
        APIClient.getClient().getAppInfo(this, data, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                // Hidden before branching, so neither the result nor an error dialog leaves the
                // bar spinning.
                progressBar.setVisibility(View.GONE);

                if (e != null) {
                    DialogUtils.showExceptionDialog(AboutActivity.this, e);
                } else {
                    // A reply counts as valid only with status 200 and an X-App header present;
                    // any other reply has its body passed to showAPIExceptionDialog.
                    if (response.getHeaders().code() == 200 && response.getHeaders().getHeaders().get("X-App") != null) {
                        AppInfoModel appInfoModel = StoreManager.getManager().getGson().fromJson(response.getResult(), AppInfoModel.class);
                        contentTextView.setText(Html.fromHtml(appInfoModel.getContent()));
                    } else {
                        DialogUtils.showAPIExceptionDialog(AboutActivity.this, response.getResult());
                    }
                }
            }
        });
    }
}
