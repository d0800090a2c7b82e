/*
 * Turns shared BMI settings into a picture and opens the system share sheet for it. onCreate
 * rebuilds the settings from the bmiSettings JSON extra, fills the classification and value views,
 * and waits for the first layout pass. takeScreenshotAndShare then writes the snapshot layout to a
 * file and shares it as a JPEG through a FileProvider URI, with a text summary. It then finishes
 * the activity.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;

import java.io.File;
import java.text.DecimalFormat;

public class BMIShareActivity extends AppCompatActivity {
    /**
     * Must match the authority of a FileProvider declared for this app whose paths cover the
     * screenshot file, or getUriForFile throws.
     */
    private static final String IMAGE_FILE_PROVIDER = "id.co.norvarel.medapp.fileprovider";
    private LinearLayout snapshotLinearLayout;
    private TextView classificationTextView;
    private Button resultValueButton;
    private BMISettingsModel bmiSettings;
    private DecimalFormat decimalFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();

        // Started without extras there is nothing to draw, so the screen closes at once.
        if (extras == null) {
            this.finish();
            return;
        }
        String bmiSettingsJSON = extras.getString("bmiSettings");
        bmiSettings = StoreManager.getManager().getGson().fromJson(bmiSettingsJSON, BMISettingsModel.class);
        decimalFormat = new DecimalFormat("###.#");

        this.setContentView(R.layout.activity_bmi_share);
        snapshotLinearLayout = (LinearLayout) findViewById(R.id.bmi_share_linear_layout);
        classificationTextView = (TextView) findViewById(R.id.bmi_share_classification_text_view);
        resultValueButton = (Button) findViewById(R.id.bmi_share_result_value_button);
        // Upper-cased only for the picture; the share text below uses the classification as it is.
        classificationTextView.setText(bmiSettings.getBMIClassification(this).toUpperCase());
        resultValueButton.setText(decimalFormat.format(bmiSettings.getBMIValue()));

        // Share once the layout has been measured so the snapshot is not empty
        snapshotLinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the share runs once, because the global layout event also fires
                // on every later layout pass.
                snapshotLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                takeScreenshotAndShare();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void takeScreenshotAndShare() {
        // CommonUtils draws the layout to an image file and returns only its path.
        String imagePath = CommonUtils.getScreenshotFilePathFromView(snapshotLinearLayout, this.getApplicationContext());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/jpeg");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bmi_share_subject_text));
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getString(R.string.bmi_share_text, decimalFormat.format(bmiSettings.getBMIValue()),
                        bmiSettings.getBMIClassification(BMIShareActivity.this)));
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, IMAGE_FILE_PROVIDER, new File(imagePath)));
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_to)));
        // Closes right after starting the chooser, so leaving the share sheet returns to the
        // previous screen.
        this.finish();
    }
}
