/*
 * Loads one points program from the server and shows its banner, title, period and content. Two
 * links open the claim upload screen and PointCheckActivity, each passing the loaded program as
 * JSON under the extra key point_information. The content stays hidden behind a progress bar until
 * the reply arrives, and it stays hidden after a failed request while an error dialog explains
 * why.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.APIClient;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.PointInformationModel;
import id.co.norvarel.medapp.models.ProfileModel;

import java.net.HttpURLConnection;

public class PointInformationActivity extends AppCompatActivity {

    private ScrollView mainScrollView;
    private ProgressBar progressBar;
    private ImageView bannerImageView;
    private TextView titleTextView;
    private TextView periodTextView;
    private TextView contentTextView;
    private TextView uploadClaimTextView;
    private TextView checkPointTextView;

    /**
     * Null until fetchPointInformation succeeds, and both link handlers serialize this object into
     * the next screen's intent.
     */
    private PointInformationModel pointInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only checks that someone is logged in, and the profile itself is not used further here.
        ProfileModel loggedInUserProfile = StoreManager.getManager().getLoggedInUserProfile();
        if (loggedInUserProfile == null) {
            finish();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        // The title starts blank and is replaced by the program title once the data arrives.
        setTitle("");
        setContentView(R.layout.activity_point_information);

        mainScrollView = (ScrollView) findViewById(R.id.activity_point_information_scroll_view);
        progressBar = (ProgressBar) findViewById(R.id.activity_point_information_progress_bar);
        bannerImageView = (ImageView) findViewById(R.id.activity_point_information_banner_image_view);
        titleTextView = (TextView) findViewById(R.id.activity_point_information_title_text_view);
        periodTextView = (TextView) findViewById(R.id.activity_point_information_period_text_view);
        contentTextView = (TextView) findViewById(R.id.activity_point_information_content_text_view);
        uploadClaimTextView = (TextView) findViewById(R.id.activity_point_information_upload_claim_text_view);
        checkPointTextView = (TextView) findViewById(R.id.activity_point_information_check_point_text_view);

        uploadClaimTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointInformationActivity.this, PointUploadClaimActivity.class);
                // Uses the same extra key and Gson instance that the receiving screen uses to
                // decode the program.
                intent.putExtra("point_information", StoreManager.getManager().getGson().toJson(pointInformation));
                startActivity(intent);
            }
        });

        checkPointTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PointInformationActivity.this, PointCheckActivity.class);
                intent.putExtra("point_information", StoreManager.getManager().getGson().toJson(pointInformation));
                startActivity(intent);
            }
        });

        fetchPointInformation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server for the program and, on an HTTP 200 reply with a JSON content type, decodes
     * it with Gson and fills the views.
     */
    public void fetchPointInformation() {
        mainScrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        APIClient.getClient().getPointInformation(this, new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                // The progress bar is hidden on every outcome, but the scroll view is shown only
                // on a valid reply.
                progressBar.setVisibility(View.GONE);
                if (e != null) {
                    DialogUtils.showExceptionDialog(PointInformationActivity.this, e);
                } else {
                    if (result.getHeaders().code() == HttpURLConnection.HTTP_OK
                            && String.valueOf(result.getHeaders().getHeaders().get("Content-Type")).contains("application/json")) {
                        mainScrollView.setVisibility(View.VISIBLE);
                        Gson gson = StoreManager.getManager().getGson();
                        pointInformation = gson.fromJson(result.getResult(), PointInformationModel.class);
                        setTitle(pointInformation.getTitle());

                        Ion.with(PointInformationActivity.this)
                                .load(pointInformation.getImageUrl())
                                .intoImageView(bannerImageView);

                        titleTextView.setText(pointInformation.getTitle());
                        // Shows the period as start - end, formatting each date separately with
                        // CommonUtils.formatDisplayDate.
                        periodTextView.setText(CommonUtils.formatDisplayDate(pointInformation.getPeriodStart()) + " - " + CommonUtils.formatDisplayDate(pointInformation.getPeriodEnd()));
                        contentTextView.setText(pointInformation.getContent());
                    } else {
                        // A non-200 status or non-JSON body is shown as the raw response text,
                        // leaving the content hidden.
                        DialogUtils.showAPIExceptionDialog(PointInformationActivity.this, result.getResult());
                    }
                }
            }
        });
    }
}
