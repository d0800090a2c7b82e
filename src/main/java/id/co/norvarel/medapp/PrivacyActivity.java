/*
 * Shows the app's privacy text on a screen with an up arrow. onCreate sets up the action bar and
 * layout, keeps the progress bar and text view, then calls fetchAppInfo. fetchAppInfo shows the
 * spinner and asks APIClient for app info of type "app_privacy". Its callback hides the spinner
 * and either shows the returned content as HTML or opens an error dialog. The two view fields must
 * be set before fetchAppInfo runs, because it and its callback use them.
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

public class PrivacyActivity extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.activity_title_privacy);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        // The layout must be inflated before the findViewById calls below, or they would find no
        // views.
        this.setContentView(R.layout.activity_privacy);

        this.progressBar = this.findViewById(R.id.privacy_progress_bar);
        this.contentTextView = this.findViewById(R.id.privacy_content_text_view);

        this.fetchAppInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen; super still runs and its result is returned.
        if (id == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void fetchAppInfo() {
        this.progressBar.setVisibility(View.VISIBLE);
        HashMap<String,String> params = new HashMap<>();
        params.put("type", "app_privacy");
        APIClient.getClient().getAppInfo(this, params, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    // A non-null exception means no usable response, so response is not read on
                    // this path.
                    DialogUtils.showExceptionDialog(PrivacyActivity.this, e);
                } else {
                    // The body is parsed only for status 200 with a JSON Content-Type;
                    // String.valueOf turns a missing header into "null", which fails the check
                    // instead of throwing.
                    if (response.getHeaders().code() == 200 && String.valueOf(response.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        AppInfoModel info = StoreManager.getManager().getGson().fromJson(response.getResult(), AppInfoModel.class);
                        contentTextView.setText(Html.fromHtml(info.getContent()));
                    } else {
                        // Any other status or content type passes the raw body to the API error
                        // dialog.
                        DialogUtils.showAPIExceptionDialog(PrivacyActivity.this, response.getResult());
                    }
                }
            }
        });

    }

}
