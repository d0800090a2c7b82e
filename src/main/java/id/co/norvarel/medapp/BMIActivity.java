/*
 * Lets the user set gender, height and weight, shows the body mass index with its classification,
 * saves the settings and hands them to BMIShareActivity. Every handler edits one copy of the
 * stored settings held in bmiSettings; only the save button writes it back through StoreManager
 * and persists it. Calculate, share and save each check gender, height and weight first, in that
 * order, and share also needs the settings to have been saved.
 */
package id.co.norvarel.medapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;

import java.text.DecimalFormat;
import java.util.Date;

public class BMIActivity extends AppCompatActivity {
    private Button calculateButton;
    private Button heightButton;
    private TextView heightUnitTextView;
    private Button weightButton;
    private TextView weightUnitTextView;
    private ImageView maleImageView;
    private TextView maleTextView;
    private ImageView femaleImageView;
    private TextView femaleTextView;
    private ImageView shareImageView;
    private ImageView saveImageView;
    private Button resultValueButton;
    private TextView resultDescriptionTextView;
    private ImageView informationImageView;
    /**
     * A copy from getBmiSettingsCopy, so changes to gender, height and weight stay here until the
     * save button hands it back to StoreManager.
     */
    private BMISettingsModel bmiSettings;
    /**
     * At most one decimal and no forced zeros: a value of 22.86 shows as 22.9, and 22.0 shows as
     * 22.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("###.#");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTitle(R.string.activity_title_BMI);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.navbar_background));
        this.setContentView(R.layout.activity_bmi);
        calculateButton = (Button) findViewById(R.id.bmi_calculate_button);
        heightButton = (Button) findViewById(R.id.bmi_height_button);
        heightUnitTextView = (TextView) findViewById(R.id.bmi_height_unit_text_view);
        weightButton = (Button) findViewById(R.id.bmi_weight_button);
        weightUnitTextView = (TextView) findViewById(R.id.bmi_weight_unit_text_view);
        maleImageView = (ImageView) findViewById(R.id.bmi_male_image_view);
        maleTextView = (TextView) findViewById(R.id.bmi_male_text_view);
        femaleImageView = (ImageView) findViewById(R.id.bmi_female_image_view);
        femaleTextView = (TextView) findViewById(R.id.bmi_female_text_view);
        shareImageView = (ImageView) findViewById(R.id.bmi_share_image_view);
        saveImageView = (ImageView) findViewById(R.id.bmi_save_image_view);
        resultValueButton = (Button) findViewById(R.id.bmi_result_value_button);
        resultDescriptionTextView = (TextView) findViewById(R.id.bmi_result_description_text_view);
        informationImageView = (ImageView) findViewById(R.id.bmi_information_image_view);
        bmiSettings = StoreManager.getManager().getBmiSettingsCopy();

        // Restores the last saved state into the views; unsaved settings leave the layout's
        // defaults.
        if (bmiSettings.isHasBeenSaved()) {
            // Any saved gender other than male, in any letter case, highlights the female choice.
            if (bmiSettings.getGender().equalsIgnoreCase("male")) {
                maleImageView.setImageResource(R.drawable.im_bmi_male_selected);
                // Only the saved choice is highlighted; the other figure keeps its layout default.
                maleTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
            } else {
                femaleImageView.setImageResource(R.drawable.im_bmi_female_selected);
                femaleTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
            }

            // The numbers are shown even when zero; only positive ones below also get the filled
            // circle and the colored unit.
            heightButton.setText(String.valueOf(bmiSettings.getHeight()));
            weightButton.setText(String.valueOf(bmiSettings.getWeight()));

            if (bmiSettings.getHeight() > 0) {
                // A filled circle with white text marks an entered value.
                heightButton.setBackgroundResource(R.drawable.dark_brown_solid_circle);
                heightButton.setTextColor(Color.WHITE);
                heightUnitTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
            }

            if (bmiSettings.getWeight() > 0) {
                weightButton.setBackgroundResource(R.drawable.dark_brown_solid_circle);
                weightButton.setTextColor(Color.WHITE);
                weightUnitTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
            }

            // Value and classification are computed from the restored settings rather than stored
            // as text.
            resultValueButton.setText(decimalFormat.format(bmiSettings.getBMIValue()));
            resultDescriptionTextView.setText(bmiSettings.getBMIClassification(BMIActivity.this));
        }

        maleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores male, which the restore step matches, then moves the highlight to the
                // male figure and label.
                bmiSettings.setGender("male");
                femaleImageView.setImageResource(R.drawable.im_bmi_female);
                femaleTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                maleImageView.setImageResource(R.drawable.im_bmi_male_selected);
                maleTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
            }
        });

        femaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting female turns the male figure and its label back to the unselected
                // look, mirroring the male handler.
                bmiSettings.setGender("female");
                femaleImageView.setImageResource(R.drawable.im_bmi_female_selected);
                femaleTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
                maleImageView.setImageResource(R.drawable.im_bmi_male);
                maleTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
            }
        });

        heightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the height in a numeric input dialog; the value is applied in onInput
                // when the input is confirmed.
                new MaterialDialog.Builder(BMIActivity.this)
                        .title(R.string.bmi_height_title)
                        .content(R.string.bmi_enter_height_text)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("", (bmiSettings.getHeight() > 0) ? String.valueOf(bmiSettings.getHeight()) : "", new MaterialDialog.InputCallback() {
                            @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                                // Confirming an empty box keeps the previous height.
                                if (!input.toString().equals("")) {
                                    // Digits beyond an int's range leave the value unchanged and ask for it again.
                                    try {
                                        bmiSettings.setHeight(Integer.valueOf(input.toString()));
                                    } catch (NumberFormatException e) {
                                        DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_height);
                                        return;
                                    }
                                    // Button text and colors change only after a value was
                                    // accepted.
                                    heightButton.setText(String.valueOf(bmiSettings.getHeight()));
                                    heightButton.setBackgroundResource(R.drawable.dark_brown_solid_circle);
                                    heightUnitTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
                                }
                            }
                        }).show();
            }
        });

        weightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(BMIActivity.this)
                        .title(R.string.bmi_weight_title)
                        .content(R.string.bmi_enter_weight_text)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("", (bmiSettings.getWeight() > 0) ? String.valueOf(bmiSettings.getWeight()) : "", new MaterialDialog.InputCallback() {
                            @Override public void onInput(MaterialDialog dialog, CharSequence input) {
                                if (!input.toString().equals("")) {
                                    // Digits beyond an int's range leave the value unchanged and ask for it again.
                                    try {
                                        bmiSettings.setWeight(Integer.valueOf(input.toString()));
                                    } catch (NumberFormatException e) {
                                        DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_weight);
                                        return;
                                    }
                                    weightButton.setText(String.valueOf(bmiSettings.getWeight()));
                                    weightButton.setBackgroundResource(R.drawable.dark_brown_solid_circle);
                                    weightUnitTextView.setTextColor(getResources().getColor(R.color.dark_brown, getTheme()));
                                }
                            }
                        }).show();
            }
        });

        // Calculate only displays the result; it neither saves nor stores anything.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero height or weight means not entered. The number input takes digits only, so
                // an entry such as 000 parses to 0 and is stopped here too.
                if (bmiSettings.getGender().equals("")) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_gender);
                } else if (bmiSettings.getHeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_height);
                } else if (bmiSettings.getWeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_weight);
                } else {
                    // Reached only with a gender set and nonzero height and weight; the value and
                    // text come from getBMIValue and getBMIClassification.
                    resultValueButton.setText(decimalFormat.format(bmiSettings.getBMIValue()));
                    resultDescriptionTextView.setText(bmiSettings.getBMIClassification(BMIActivity.this));
                }
            }
        });

        informationImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialogWrapper.Builder builder = new AlertDialogWrapper.Builder(BMIActivity.this);
                // The BMI levels table from layout_bmi_level_result is shown in a dialog whose
                // single OK button just closes it.
                builder.setView(getLayoutInflater().inflate(R.layout.layout_bmi_level_result, null));
                builder.setPositiveButton(R.string.dialog_ok_button_text, null);
                builder.show();
            }
        });

        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same three checks as calculate, each with its own notice, before the saved
                // check.
                if (bmiSettings.getGender().equals("")) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_gender);
                } else if (bmiSettings.getHeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_height);
                } else if (bmiSettings.getWeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_weight);
                } else if (!bmiSettings.isHasBeenSaved()) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_cannot_share_not_saved);
                } else {
                    Gson gson = StoreManager.getManager().getGson();
                    Intent intent = new Intent(BMIActivity.this, BMIShareActivity.class);
                    // The settings travel as a JSON string under bmiSettings, which
                    // BMIShareActivity turns back into a model with the same Gson.
                    intent.putExtra("bmiSettings", gson.toJson(bmiSettings));
                    // The share screen receives the in-memory copy, including any change made
                    // since the last save.
                    BMIActivity.this.startActivity(intent);
                }
            }
        });

        saveImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs the same three values as calculate; nothing is stored while any of
                // them is missing.
                if (bmiSettings.getGender().equals("")) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_gender);
                } else if (bmiSettings.getHeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_height);
                } else if (bmiSettings.getWeight() == 0) {
                    DialogUtils.showErrorDialog(BMIActivity.this, R.string.bmi_error_empty_weight);
                } else {
                    // Marks and stamps the copy before setBmiSettings, so the stored settings
                    // carry the flag and both times when save persists them.
                    bmiSettings.setHasBeenSaved(true);
                    bmiSettings.setLastSaved(new Date());
                    // Seconds since the epoch: milliseconds divided by 1000 with the remainder
                    // dropped, so 1234567 ms gives 1234.
                    bmiSettings.setTimestamp(System.currentTimeMillis() / 1000);
                    StoreManager.getManager().setBmiSettings(bmiSettings);
                    StoreManager.getManager().save(BMIActivity.this);
                    // A long toast confirms the save; the screen stays open.
                    Toast.makeText(BMIActivity.this, R.string.bmi_save_success, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The up arrow closes the screen without saving.
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
