/*
 * Lets the user enter gender, birth date and weight for water tracking, and saves them as the
 * finished setup. A settings model taken from StoreManager is edited directly by the view
 * listeners, while page 1 shows only a button that swaps in the page 2 form. The save button
 * checks gender, birth date and weight in that order. It then marks the model as set up with a
 * timestamp in seconds, hands it to StoreManager and persists it. Finally it finishes, first
 * opening TheWaterActivity when the launching intent asked for that.
 */
package id.co.norvarel.medapp;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.classes.CommonUtils;
import id.co.norvarel.classes.DialogUtils;
import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TheWaterSetupActivity extends AppCompatActivity {

    /**
     * Working model for the whole screen: the gender, date and weight listeners write into it, and
     * only the save button passes it back to StoreManager and persists it.
     */
    private TheWaterSettingsModel settings;

    /**
     * Read from the launching intent; false when the extra is absent, as in both launches made by
     * TheWaterActivity.
     */
    private boolean openTheWaterActivity;

    // Page 1
    private LinearLayout page1LinearLayout;
    private Button page1SetupButton;

    // Page 2
    private ScrollView page2ScrollView;
    private ImageView page2FemaleImageView;
    private ImageView page2MaleImageView;
    private TextView page2FemaleTextView;
    private TextView page2MaleTextView;
    private TextView page2BirthDateTextView;
    private Button page2WeightButton;
    private TextView page2AgeTextView;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openTheWaterActivity = getIntent().getBooleanExtra("open_the_water_activity", false);

        setTitle(R.string.activity_title_the_water);

        // Set the back arrow in the action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));

        setContentView(R.layout.activity_the_water_setup);

        page1LinearLayout = (LinearLayout)findViewById(R.id.activity_the_water_setup_page_1_linear_layout);
        page1SetupButton = (Button)findViewById(R.id.activity_the_water_setup_page_1_setup_button);

        page2ScrollView = (ScrollView)findViewById(R.id.activity_the_water_setup_page_2_scroll_view);
        page2FemaleImageView = (ImageView)findViewById(R.id.activity_the_water_setup_female_image_view);
        page2MaleImageView = (ImageView)findViewById(R.id.activity_the_water_setup_male_image_view);
        page2FemaleTextView = (TextView)findViewById(R.id.activity_the_water_setup_female_text_view);
        page2MaleTextView = (TextView)findViewById(R.id.activity_the_water_setup_male_text_view);
        page2BirthDateTextView = (TextView)findViewById(R.id.activity_the_water_setup_page_2_birth_date_text_view);
        page2WeightButton = (Button)findViewById(R.id.activity_the_water_setup_page_2_weight_button);
        page2AgeTextView = (TextView)findViewById(R.id.activity_the_water_setup_page_2_age_text_view);
        saveButton = (Button)findViewById(R.id.activity_the_water_setup_page_2_save_button);

        // Page 1 always shows first, even when setup already exists; page 2 is prefilled below but
        // stays hidden until the setup button is pressed.
        page1LinearLayout.setVisibility(View.VISIBLE);
        page2ScrollView.setVisibility(View.GONE);

        settings = StoreManager.getManager().getWaterSettingsCopy();
        // Prefill happens only for an existing setup; otherwise the widgets keep whatever the
        // layout gives them and the model starts unset.
        if (settings.isHasBeenSetup()) {
            page2BirthDateTextView.setText(CommonUtils.formatDisplayDate(settings.getBirthDate()));
            // The tag carries the Date itself so the picker can later open on it; the visible text
            // is only a formatted copy.
            page2BirthDateTextView.setTag(settings.getBirthDate());
            page2AgeTextView.setText(getString(R.string.the_water_setup_page_2_age_text, CommonUtils.getYearsDifference(settings.getBirthDate(), new Date())));
            page2WeightButton.setText(String.valueOf(settings.getWeight()));
            // Gender is compared without regard to case here, so a stored "Male" still highlights
            // the male picture; any other value highlights neither.
            if (settings.getGender().equalsIgnoreCase("male")) {
                page2MaleImageView.setImageResource(R.drawable.im_water_male_selected);
                page2MaleTextView.setTextColor(getResources().getColor(R.color.dark_blue, getTheme()));
            } else if (settings.getGender().equalsIgnoreCase("female")) {
                page2FemaleImageView.setImageResource(R.drawable.im_water_female_selected);
                page2FemaleTextView.setTextColor(getResources().getColor(R.color.dark_blue, getTheme()));
            }
        }

        page1SetupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page1LinearLayout.setVisibility(View.GONE);
                page2ScrollView.setVisibility(View.VISIBLE);
            }
        });

        page2MaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice repaints both pictures, so only one gender is ever shown as
                // selected.
                settings.setGender("male");
                page2FemaleImageView.setImageResource(R.drawable.im_water_female);
                page2FemaleTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
                page2MaleImageView.setImageResource(R.drawable.im_water_male_selected);
                page2MaleTextView.setTextColor(getResources().getColor(R.color.dark_blue, getTheme()));
            }
        });

        page2FemaleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.setGender("female");
                page2FemaleImageView.setImageResource(R.drawable.im_water_female_selected);
                page2FemaleTextView.setTextColor(getResources().getColor(R.color.dark_blue, getTheme()));
                page2MaleImageView.setImageResource(R.drawable.im_water_male);
                page2MaleTextView.setTextColor(getResources().getColor(R.color.white, getTheme()));
            }
        });

        page2BirthDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no date chosen yet, the picker opens on today; once a date is set, it
                // reopens on that date.
                Calendar c = Calendar.getInstance();
                if (page2BirthDateTextView.getTag() != null) {
                    c.setTime((Date)page2BirthDateTextView.getTag());
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(TheWaterSetupActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months are zero-based, and GregorianCalendar takes
                                // them the same way, so 5 March 1990 arrives as (1990, 2, 5). The
                                // Date is midnight of that day in the default time zone.
                                GregorianCalendar gc = new GregorianCalendar(year, month, day);
                                Date date = gc.getTime();

                                // Tag, label and age text are updated together so that a later
                                // reopen and the age shown stay in step with the model.
                                page2BirthDateTextView.setTag(date);
                                page2BirthDateTextView.setText(CommonUtils.formatDisplayDate(date));
                                page2AgeTextView.setText(getString(R.string.the_water_setup_page_2_age_text, CommonUtils.getYearsDifference(date, new Date())));

                                settings.setBirthDate(date);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.show();
            }
        });

        page2WeightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(TheWaterSetupActivity.this)
                        .title(R.string.the_water_setup_page_2_weight_title)
                        .content(R.string.the_water_setup_page_2_enter_weight_text)
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .input("", settings.getWeight() > 0 ? String.valueOf(settings.getWeight()) : "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                // An empty entry is ignored, leaving both the model and the button
                                // text as they were.
                                if (!input.toString().equals("")) {
                                    // Digits beyond an int's range leave the weight unchanged and ask for it again.
                                    try {
                                        // The dialog accepts digits only, so "72" becomes 72; the
                                        // button text changes only after parsing succeeds.
                                        settings.setWeight(Integer.valueOf(input.toString()));
                                    } catch (NumberFormatException e) {
                                        DialogUtils.showErrorDialog(TheWaterSetupActivity.this, R.string.the_water_setup_error_empty_weight);
                                        return;
                                    }
                                    page2WeightButton.setText(String.valueOf(settings.getWeight()));
                                }
                            }
                        }).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failing check shows an error and nothing is stored. A weight of 0
                // counts as missing, the same as an empty gender or a null date.
                if (settings.getGender().equals("")) {
                    DialogUtils.showErrorDialog(TheWaterSetupActivity.this, R.string.the_water_setup_error_empty_gender);
                } else if (settings.getBirthDate() == null) {
                    DialogUtils.showErrorDialog(TheWaterSetupActivity.this, R.string.the_water_setup_error_empty_birth_date);
                } else if (settings.getWeight() == 0) {
                    DialogUtils.showErrorDialog(TheWaterSetupActivity.this, R.string.the_water_setup_error_empty_weight);
                } else {
                    Toast.makeText(TheWaterSetupActivity.this, R.string.the_water_setup_save_success, Toast.LENGTH_LONG).show();

                    settings.setHasBeenSetup(true);
                    // Milliseconds are cut to whole seconds by integer division; for example,
                    // 12,345 ms becomes 12.
                    settings.setTimestamp(System.currentTimeMillis() / 1000);
                    // The model is put into the manager before save so that the write includes the
                    // new values.
                    StoreManager.getManager().setTheWaterSettings(settings);
                    StoreManager.getManager().save(TheWaterSetupActivity.this);

                    // TheWaterActivity is started only when the caller asked for it; the activity
                    // finishes either way.
                    if (openTheWaterActivity) {
                        Intent intent = new Intent(TheWaterSetupActivity.this, TheWaterActivity.class);
                        startActivity(intent);
                    }

                    finish();
                }
            }
        });
    }

    // Define the action bar items onclick methods
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes this screen, and unsaved edits are not written.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
