/*
 * Lets the user log a drink by choosing one of eight drink types and one of twelve preset
 * containers, adjusting that container's volume by 1 ml steps if needed, and then saving. onCreate
 * binds the views and tags each one with the key its click handler reads back. It also fills the
 * container labels from the water settings and wires up the handlers. The type handler and the
 * container handler keep selectedDrinkType and selectedDrinkContainer current and redraw the
 * highlight. The +/- handlers change the selected container's volume inside the shared settings
 * object. The save handler adds that volume to today's row for the chosen type in the thewaters
 * table, hands the settings back to StoreManager, and closes with RESULT_OK.
 */
package id.co.norvarel.medapp;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.TheWaterSettingsModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen state lives in fields shared by anonymous listeners, some created as field initialisers
 * and some inside onCreate. The listeners read the fields only when clicked, so they see the views
 * and settings that onCreate assigned before any click can arrive.
 */
public class TheWaterAddDrinkActivity extends AppCompatActivity {

    /**
     * Database handle taken from StoreManager in onCreate; only the save handler uses it, to read
     * and write the thewaters table.
     */
    private SQLiteDatabase db;

    /**
     * Holds the volumes of the twelve container slots. The +/- handlers change this object in
     * place, and the save handler passes the same object to StoreManager.setTheWaterSettings, so
     * volume edits reach StoreManager only through a save.
     */
    private TheWaterSettingsModel settings;

    /**
     * Key of the chosen drink type, always one of the string tags set in onCreate. It is stored
     * verbatim as drink_type in thewaters, so renaming a tag changes which rows a save adds to.
     */
    private String selectedDrinkType;
    /**
     * Chosen container slot, 1 to 12, matching the tile tags; 0 means no slot. With 0 the +/-
     * handlers do nothing and a save would add 0 ml, but onCreate leaves it at 0 only until its
     * final performClick selects slot 1.
     */
    private int selectedDrinkContainer;

    /**
     * The eight drink-type buttons. Each shows its icon as a top compound drawable above its
     * label, and both the icon and the text color are swapped to mark the selection.
     */
    private TextView waterTextView;
    private TextView coffeeTextView;
    private TextView teaTextView;
    private TextView juiceTextView;
    private TextView milkTextView;
    private TextView sodaTextView;
    private TextView ionTextView;
    private TextView otherTextView;

    /**
     * The twelve clickable container tiles. The selected tile gets a highlight background and all
     * the others have none.
     */
    private FrameLayout drink1FrameLayout;
    private FrameLayout drink2FrameLayout;
    private FrameLayout drink3FrameLayout;
    private FrameLayout drink4FrameLayout;
    private FrameLayout drink5FrameLayout;
    private FrameLayout drink6FrameLayout;
    private FrameLayout drink7FrameLayout;
    private FrameLayout drink8FrameLayout;
    private FrameLayout drink9FrameLayout;
    private FrameLayout drink10FrameLayout;
    private FrameLayout drink11FrameLayout;
    private FrameLayout drink12FrameLayout;

    /**
     * Labels inside the tiles that show each container's current volume; the +/- handlers keep
     * them in step with settings.
     */
    private TextView drink1TextView;
    private TextView drink2TextView;
    private TextView drink3TextView;
    private TextView drink4TextView;
    private TextView drink5TextView;
    private TextView drink6TextView;
    private TextView drink7TextView;
    private TextView drink8TextView;
    private TextView drink9TextView;
    private TextView drink10TextView;
    private TextView drink11TextView;
    private TextView drink12TextView;

    /**
     * Large readout of the selected container's volume, for example "250ml".
     */
    private TextView volumeTextView;

    /**
     * Tapping these steps the selected container's volume by 1 ml up or down.
     */
    private ImageView increaseVolumeImageView;
    private ImageView decreaseVolumeImageView;

    private Button saveButton;

    /**
     * One handler serves all eight type buttons. It first restores every button to its unselected
     * icon and color, then highlights only the button whose tag matches the clicked view.
     * Resetting first is what leaves exactly one button looking selected after each click.
     */
    private View.OnClickListener drinkTypeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Reset all icons and texts
            waterTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_water, 0, 0);
            // Unselected buttons use a paler text color; each selected branch below switches to a
            // darker color and the _selected icon variant.
            waterTextView.setTextColor(Color.parseColor("#b3e4f6"));
            coffeeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_coffee, 0, 0);
            coffeeTextView.setTextColor(Color.parseColor("#dacbc3"));
            teaTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_tea, 0, 0);
            teaTextView.setTextColor(Color.parseColor("#d1efc6"));
            juiceTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_juice, 0, 0);
            juiceTextView.setTextColor(Color.parseColor("#fddcb3"));
            milkTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_milk, 0, 0);
            milkTextView.setTextColor(Color.parseColor("#b8b8b8"));
            sodaTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_soda, 0, 0);
            sodaTextView.setTextColor(Color.parseColor("#c0bcd8"));
            ionTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_ion, 0, 0);
            ionTextView.setTextColor(Color.parseColor("#e8e9e9"));
            otherTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_other, 0, 0);
            otherTextView.setTextColor(Color.parseColor("#dcdcdc"));

            // Select clicked view
            selectedDrinkType = (String) view.getTag();

            // The tag, not the view object, picks the branch. The tag must be non-null because
            // equals is called on it. A tag outside these eight strings leaves every button
            // unselected but is still stored in selectedDrinkType.
            if (selectedDrinkType.equals("water")) {
                waterTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_water_selected, 0, 0);
                waterTextView.setTextColor(Color.parseColor("#00a3db"));
            } else if (selectedDrinkType.equals("coffee")) {
                coffeeTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_coffee_selected, 0, 0);
                coffeeTextView.setTextColor(Color.parseColor("#7b5539"));
            } else if (selectedDrinkType.equals("tea")) {
                teaTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_tea_selected, 0, 0);
                teaTextView.setTextColor(Color.parseColor("#82bf40"));
            } else if (selectedDrinkType.equals("juice")) {
                juiceTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_juice_selected, 0, 0);
                juiceTextView.setTextColor(Color.parseColor("#ea8b2b"));
            } else if (selectedDrinkType.equals("milk")) {
                milkTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_milk_selected, 0, 0);
                milkTextView.setTextColor(Color.parseColor("#121212"));
            } else if (selectedDrinkType.equals("soda")) {
                sodaTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_soda_selected, 0, 0);
                sodaTextView.setTextColor(Color.parseColor("#222a78"));
            } else if (selectedDrinkType.equals("ion")) {
                ionTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_ion_selected, 0, 0);
                ionTextView.setTextColor(Color.parseColor("#b2b5b4"));
            } else if (selectedDrinkType.equals("other")) {
                otherTextView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_water_other_selected, 0, 0);
                otherTextView.setTextColor(Color.parseColor("#888a8a"));
            }
        }

    };

    /**
     * One handler serves all twelve tiles. It clears every tile's background, then highlights the
     * tapped tile and shows its volume in volumeTextView. Clearing first keeps a single tile
     * highlighted.
     */
    private View.OnClickListener drinkVolumeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Reset all containers
            drink1FrameLayout.setBackgroundResource(0);
            drink2FrameLayout.setBackgroundResource(0);
            drink3FrameLayout.setBackgroundResource(0);
            drink4FrameLayout.setBackgroundResource(0);
            drink5FrameLayout.setBackgroundResource(0);
            drink6FrameLayout.setBackgroundResource(0);
            drink7FrameLayout.setBackgroundResource(0);
            drink8FrameLayout.setBackgroundResource(0);
            drink9FrameLayout.setBackgroundResource(0);
            drink10FrameLayout.setBackgroundResource(0);
            drink11FrameLayout.setBackgroundResource(0);
            drink12FrameLayout.setBackgroundResource(0);

            // Select clicked container
            selectedDrinkContainer = (int) view.getTag();

            // The slot number comes from unboxing the Integer tag set in onCreate. For example,
            // tapping drink3FrameLayout yields 3, highlights that tile and shows
            // getDrink3Volume(). A tile without a tag would throw on the cast. A number outside 1
            // to 12 leaves all tiles plain and the readout unchanged.
            if (selectedDrinkContainer == 1) {
                drink1FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                // The readout is built by string concatenation, so a volume of 250 shows as
                // "250ml"; the tile labels use the same format.
                volumeTextView.setText(settings.getDrink1Volume() + "ml");
            } else if (selectedDrinkContainer == 2) {
                drink2FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink2Volume() + "ml");
            } else if (selectedDrinkContainer == 3) {
                drink3FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink3Volume() + "ml");
            } else if (selectedDrinkContainer == 4) {
                drink4FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink4Volume() + "ml");
            } else if (selectedDrinkContainer == 5) {
                drink5FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink5Volume() + "ml");
            } else if (selectedDrinkContainer == 6) {
                drink6FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink6Volume() + "ml");
            } else if (selectedDrinkContainer == 7) {
                drink7FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink7Volume() + "ml");
            } else if (selectedDrinkContainer == 8) {
                drink8FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink8Volume() + "ml");
            } else if (selectedDrinkContainer == 9) {
                drink9FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink9Volume() + "ml");
            } else if (selectedDrinkContainer == 10) {
                drink10FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink10Volume() + "ml");
            } else if (selectedDrinkContainer == 11) {
                drink11FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink11Volume() + "ml");
            } else if (selectedDrinkContainer == 12) {
                drink12FrameLayout.setBackgroundResource(R.drawable.light_blue_blunt_box);
                volumeTextView.setText(settings.getDrink12Volume() + "ml");
            }
        }

    };

    /**
     * Order matters in this method. setContentView must run before the findViewById calls, and the
     * tags must be set before any click reaches the handlers. The listeners must be registered
     * before the closing performClick calls, so that the preselection goes through the same
     * handlers as a user tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.activity_title_the_water_add_drink);

        // getSupportActionBar() is dereferenced directly, so the activity's theme has to provide
        // an action bar. onOptionsItemSelected handles the Up arrow enabled here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.navbar_background));
        // Views are looked up below only after this call inflates the layout; looking them up
        // before it would return null.
        setContentView(R.layout.activity_the_water_add_drink);

        // Inicializuj
        selectedDrinkType = "water";
        // Slot 0 is a placeholder meaning no container; the performClick at the end of this method
        // replaces it with 1.
        selectedDrinkContainer = 0;

        // Fetched once per creation of the activity; the save handler later writes through this
        // handle.
        db = StoreManager.getManager().getDb();

        // The +/- handlers mutate this object, and the save handler returns it to StoreManager.
        settings = StoreManager.getManager().getWaterSettingsCopy();

        // Each id must exist in activity_the_water_add_drink. A missing id yields null, which
        // crashes at the first setTag, setText or listener call on that view.
        waterTextView = findViewById(R.id.activity_the_water_add_drink_water_text_view);
        coffeeTextView = findViewById(R.id.activity_the_water_add_drink_coffee_text_view);
        teaTextView = findViewById(R.id.activity_the_water_add_drink_tea_text_view);
        juiceTextView = findViewById(R.id.activity_the_water_add_drink_juice_text_view);
        milkTextView = findViewById(R.id.activity_the_water_add_drink_milk_text_view);
        sodaTextView = findViewById(R.id.activity_the_water_add_drink_soda_text_view);
        ionTextView = findViewById(R.id.activity_the_water_add_drink_ion_text_view);
        otherTextView = findViewById(R.id.activity_the_water_add_drink_other_text_view);

        drink1FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_1_frame_layout);
        drink2FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_2_frame_layout);
        drink3FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_3_frame_layout);
        drink4FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_4_frame_layout);
        drink5FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_5_frame_layout);
        drink6FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_6_frame_layout);
        drink7FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_7_frame_layout);
        drink8FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_8_frame_layout);
        drink9FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_9_frame_layout);
        drink10FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_10_frame_layout);
        drink11FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_11_frame_layout);
        drink12FrameLayout = findViewById(R.id.activity_the_water_add_drink_drink_12_frame_layout);

        drink1TextView = findViewById(R.id.activity_the_water_add_drink_drink_1_text_view);
        drink2TextView = findViewById(R.id.activity_the_water_add_drink_drink_2_text_view);
        drink3TextView = findViewById(R.id.activity_the_water_add_drink_drink_3_text_view);
        drink4TextView = findViewById(R.id.activity_the_water_add_drink_drink_4_text_view);
        drink5TextView = findViewById(R.id.activity_the_water_add_drink_drink_5_text_view);
        drink6TextView = findViewById(R.id.activity_the_water_add_drink_drink_6_text_view);
        drink7TextView = findViewById(R.id.activity_the_water_add_drink_drink_7_text_view);
        drink8TextView = findViewById(R.id.activity_the_water_add_drink_drink_8_text_view);
        drink9TextView = findViewById(R.id.activity_the_water_add_drink_drink_9_text_view);
        drink10TextView = findViewById(R.id.activity_the_water_add_drink_drink_10_text_view);
        drink11TextView = findViewById(R.id.activity_the_water_add_drink_drink_11_text_view);
        drink12TextView = findViewById(R.id.activity_the_water_add_drink_drink_12_text_view);

        // The readout, the two step buttons and the save button are looked up from the same layout
        // and wired further below.
        volumeTextView = findViewById(R.id.activity_the_water_add_drink_volume_text_view);

        increaseVolumeImageView = findViewById(R.id.activity_the_water_add_drink_increase_volume_image_view);
        decreaseVolumeImageView = findViewById(R.id.activity_the_water_add_drink_decrease_volume_image_view);

        saveButton = findViewById(R.id.activity_the_water_add_drink_save_button);

        // These string tags serve two purposes: they are the keys the type handler compares
        // against, and they are the drink_type values written to the database.
        waterTextView.setTag("water");
        coffeeTextView.setTag("coffee");
        teaTextView.setTag("tea");
        juiceTextView.setTag("juice");
        milkTextView.setTag("milk");
        sodaTextView.setTag("soda");
        ionTextView.setTag("ion");
        otherTextView.setTag("other");

        // The Integer tags are autoboxed here; the container handler unboxes them with (int) to
        // recover the slot number.
        drink1FrameLayout.setTag(1);
        drink2FrameLayout.setTag(2);
        drink3FrameLayout.setTag(3);
        drink4FrameLayout.setTag(4);
        drink5FrameLayout.setTag(5);
        drink6FrameLayout.setTag(6);
        drink7FrameLayout.setTag(7);
        drink8FrameLayout.setTag(8);
        drink9FrameLayout.setTag(9);
        drink10FrameLayout.setTag(10);
        drink11FrameLayout.setTag(11);
        drink12FrameLayout.setTag(12);

        // The labels start from the stored volumes; after this, only the +/- handlers update them.
        drink1TextView.setText(settings.getDrink1Volume() + "ml");
        drink2TextView.setText(settings.getDrink2Volume() + "ml");
        drink3TextView.setText(settings.getDrink3Volume() + "ml");
        drink4TextView.setText(settings.getDrink4Volume() + "ml");
        drink5TextView.setText(settings.getDrink5Volume() + "ml");
        drink6TextView.setText(settings.getDrink6Volume() + "ml");
        drink7TextView.setText(settings.getDrink7Volume() + "ml");
        drink8TextView.setText(settings.getDrink8Volume() + "ml");
        drink9TextView.setText(settings.getDrink9Volume() + "ml");
        drink10TextView.setText(settings.getDrink10Volume() + "ml");
        drink11TextView.setText(settings.getDrink11Volume() + "ml");
        drink12TextView.setText(settings.getDrink12Volume() + "ml");

        // All type buttons share one handler, which tells them apart by their tags.
        waterTextView.setOnClickListener(drinkTypeOnClickListener);
        coffeeTextView.setOnClickListener(drinkTypeOnClickListener);
        teaTextView.setOnClickListener(drinkTypeOnClickListener);
        juiceTextView.setOnClickListener(drinkTypeOnClickListener);
        milkTextView.setOnClickListener(drinkTypeOnClickListener);
        sodaTextView.setOnClickListener(drinkTypeOnClickListener);
        ionTextView.setOnClickListener(drinkTypeOnClickListener);
        otherTextView.setOnClickListener(drinkTypeOnClickListener);

        // All tiles share one handler, which tells them apart by their tags.
        drink1FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink2FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink3FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink4FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink5FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink6FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink7FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink8FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink9FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink10FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink11FrameLayout.setOnClickListener(drinkVolumeOnClickListener);
        drink12FrameLayout.setOnClickListener(drinkVolumeOnClickListener);

        // Adds 1 ml to the selected container
        increaseVolumeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the selected slot changes. Its value is read from settings, incremented and
                // written back, and then both its tile label and the large readout are redrawn.
                // For example, slot 2 at 330 becomes 331, and both views show "331ml". When the
                // slot is 0, no branch matches and nothing happens.
                if (selectedDrinkContainer == 1) {
                    // The labels below read the value back through the getter, so they show what
                    // the model holds after the setter rather than a number computed locally.
                    settings.setDrink1Volume(settings.getDrink1Volume() + 1);
                    drink1TextView.setText(settings.getDrink1Volume() + "ml");
                    volumeTextView.setText(settings.getDrink1Volume() + "ml");
                } else if (selectedDrinkContainer == 2) {
                    settings.setDrink2Volume(settings.getDrink2Volume() + 1);
                    drink2TextView.setText(settings.getDrink2Volume() + "ml");
                    volumeTextView.setText(settings.getDrink2Volume() + "ml");
                } else if (selectedDrinkContainer == 3) {
                    settings.setDrink3Volume(settings.getDrink3Volume() + 1);
                    drink3TextView.setText(settings.getDrink3Volume() + "ml");
                    volumeTextView.setText(settings.getDrink3Volume() + "ml");
                } else if (selectedDrinkContainer == 4) {
                    settings.setDrink4Volume(settings.getDrink4Volume() + 1);
                    drink4TextView.setText(settings.getDrink4Volume() + "ml");
                    volumeTextView.setText(settings.getDrink4Volume() + "ml");
                } else if (selectedDrinkContainer == 5) {
                    settings.setDrink5Volume(settings.getDrink5Volume() + 1);
                    drink5TextView.setText(settings.getDrink5Volume() + "ml");
                    volumeTextView.setText(settings.getDrink5Volume() + "ml");
                } else if (selectedDrinkContainer == 6) {
                    settings.setDrink6Volume(settings.getDrink6Volume() + 1);
                    drink6TextView.setText(settings.getDrink6Volume() + "ml");
                    volumeTextView.setText(settings.getDrink6Volume() + "ml");
                } else if (selectedDrinkContainer == 7) {
                    settings.setDrink7Volume(settings.getDrink7Volume() + 1);
                    drink7TextView.setText(settings.getDrink7Volume() + "ml");
                    volumeTextView.setText(settings.getDrink7Volume() + "ml");
                } else if (selectedDrinkContainer == 8) {
                    settings.setDrink8Volume(settings.getDrink8Volume() + 1);
                    drink8TextView.setText(settings.getDrink8Volume() + "ml");
                    volumeTextView.setText(settings.getDrink8Volume() + "ml");
                } else if (selectedDrinkContainer == 9) {
                    settings.setDrink9Volume(settings.getDrink9Volume() + 1);
                    drink9TextView.setText(settings.getDrink9Volume() + "ml");
                    volumeTextView.setText(settings.getDrink9Volume() + "ml");
                } else if (selectedDrinkContainer == 10) {
                    settings.setDrink10Volume(settings.getDrink10Volume() + 1);
                    drink10TextView.setText(settings.getDrink10Volume() + "ml");
                    volumeTextView.setText(settings.getDrink10Volume() + "ml");
                } else if (selectedDrinkContainer == 11) {
                    settings.setDrink11Volume(settings.getDrink11Volume() + 1);
                    drink11TextView.setText(settings.getDrink11Volume() + "ml");
                    volumeTextView.setText(settings.getDrink11Volume() + "ml");
                } else if (selectedDrinkContainer == 12) {
                    settings.setDrink12Volume(settings.getDrink12Volume() + 1);
                    drink12TextView.setText(settings.getDrink12Volume() + "ml");
                    volumeTextView.setText(settings.getDrink12Volume() + "ml");
                }
            }

        });

        // Removes 1 ml from the selected container
        decreaseVolumeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirrors the increase handler with a step of -1. For example, slot 1 at 250
                // becomes 249, and both its tile label and the readout show "249ml". The new value
                // goes straight to the setter.
                if (selectedDrinkContainer == 1) {
                    settings.setDrink1Volume(settings.getDrink1Volume() - 1);
                    drink1TextView.setText(settings.getDrink1Volume() + "ml");
                    volumeTextView.setText(settings.getDrink1Volume() + "ml");
                } else if (selectedDrinkContainer == 2) {
                    settings.setDrink2Volume(settings.getDrink2Volume() - 1);
                    drink2TextView.setText(settings.getDrink2Volume() + "ml");
                    volumeTextView.setText(settings.getDrink2Volume() + "ml");
                } else if (selectedDrinkContainer == 3) {
                    settings.setDrink3Volume(settings.getDrink3Volume() - 1);
                    drink3TextView.setText(settings.getDrink3Volume() + "ml");
                    volumeTextView.setText(settings.getDrink3Volume() + "ml");
                } else if (selectedDrinkContainer == 4) {
                    settings.setDrink4Volume(settings.getDrink4Volume() - 1);
                    drink4TextView.setText(settings.getDrink4Volume() + "ml");
                    volumeTextView.setText(settings.getDrink4Volume() + "ml");
                } else if (selectedDrinkContainer == 5) {
                    settings.setDrink5Volume(settings.getDrink5Volume() - 1);
                    drink5TextView.setText(settings.getDrink5Volume() + "ml");
                    volumeTextView.setText(settings.getDrink5Volume() + "ml");
                } else if (selectedDrinkContainer == 6) {
                    settings.setDrink6Volume(settings.getDrink6Volume() - 1);
                    drink6TextView.setText(settings.getDrink6Volume() + "ml");
                    volumeTextView.setText(settings.getDrink6Volume() + "ml");
                } else if (selectedDrinkContainer == 7) {
                    settings.setDrink7Volume(settings.getDrink7Volume() - 1);
                    drink7TextView.setText(settings.getDrink7Volume() + "ml");
                    volumeTextView.setText(settings.getDrink7Volume() + "ml");
                } else if (selectedDrinkContainer == 8) {
                    settings.setDrink8Volume(settings.getDrink8Volume() - 1);
                    drink8TextView.setText(settings.getDrink8Volume() + "ml");
                    volumeTextView.setText(settings.getDrink8Volume() + "ml");
                } else if (selectedDrinkContainer == 9) {
                    settings.setDrink9Volume(settings.getDrink9Volume() - 1);
                    drink9TextView.setText(settings.getDrink9Volume() + "ml");
                    volumeTextView.setText(settings.getDrink9Volume() + "ml");
                } else if (selectedDrinkContainer == 10) {
                    settings.setDrink10Volume(settings.getDrink10Volume() - 1);
                    drink10TextView.setText(settings.getDrink10Volume() + "ml");
                    volumeTextView.setText(settings.getDrink10Volume() + "ml");
                } else if (selectedDrinkContainer == 11) {
                    settings.setDrink11Volume(settings.getDrink11Volume() - 1);
                    drink11TextView.setText(settings.getDrink11Volume() + "ml");
                    volumeTextView.setText(settings.getDrink11Volume() + "ml");
                } else if (selectedDrinkContainer == 12) {
                    settings.setDrink12Volume(settings.getDrink12Volume() - 1);
                    drink12TextView.setText(settings.getDrink12Volume() + "ml");
                    volumeTextView.setText(settings.getDrink12Volume() + "ml");
                }
            }

        });

        // Adds the selected volume to today's total for the selected drink type
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // volume stays 0 only when no slot is selected, because every slot from 1 to 12
                // has a branch below.
                int volume = 0;

                // Reads the slot's current volume, including any +/- steps made on this screen.
                // For example, if slot 4 holds 200 and is tapped up twice, the save records 202.
                if (selectedDrinkContainer == 1) {
                    volume = settings.getDrink1Volume();
                } else if (selectedDrinkContainer == 2) {
                    volume = settings.getDrink2Volume();
                } else if (selectedDrinkContainer == 3) {
                    volume = settings.getDrink3Volume();
                } else if (selectedDrinkContainer == 4) {
                    volume = settings.getDrink4Volume();
                } else if (selectedDrinkContainer == 5) {
                    volume = settings.getDrink5Volume();
                } else if (selectedDrinkContainer == 6) {
                    volume = settings.getDrink6Volume();
                } else if (selectedDrinkContainer == 7) {
                    volume = settings.getDrink7Volume();
                } else if (selectedDrinkContainer == 8) {
                    volume = settings.getDrink8Volume();
                } else if (selectedDrinkContainer == 9) {
                    volume = settings.getDrink9Volume();
                } else if (selectedDrinkContainer == 10) {
                    volume = settings.getDrink10Volume();
                } else if (selectedDrinkContainer == 11) {
                    volume = settings.getDrink11Volume();
                } else if (selectedDrinkContainer == 12) {
                    volume = settings.getDrink12Volume();
                }

                // Builds the day key as yyyy-MM-dd from the current date in the default time zone.
                // Locale.US keeps the digits in ASCII, so keys written under different device
                // locales compare equal in the WHERE clauses.
                String storeCreatedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

                // Counts the rows for this type and day to choose between insert and update. The
                // type and date are bound as parameters, not spliced into the SQL.
                Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM thewaters WHERE drink_type = ? AND created_date = ?", new String[] {
                        selectedDrinkType,
                        storeCreatedDate});
                int rowCount = 0;
                // COUNT(*) returns exactly one row, so moveToFirst succeeds in practice; if it did
                // not, rowCount would stay 0 and an insert would follow.
                if (cursor.moveToFirst()) {
                    rowCount = cursor.getInt(0);
                }
                // The cursor is closed before the write below.
                cursor.close();

                // This branch keeps one row per drink type per day: the first save of the day
                // creates the row and later saves add to it. For example, if water already has 500
                // today and 250 is saved, the row becomes 750 and its timestamp is refreshed.
                if (rowCount == 0) {
                    // timestamp is Unix time in whole seconds, computed as milliseconds divided by
                    // 1000 with the remainder dropped. All values are bound as strings, and SQLite
                    // stores them according to each column's declared type.
                    db.execSQL("INSERT INTO thewaters (drink_type, volume, created_date, timestamp) VALUES (?,?,?,?)", new String[] {
                            selectedDrinkType,
                            String.valueOf(volume),
                            storeCreatedDate,
                            String.valueOf(System.currentTimeMillis() / 1000L)});
                } else {
                    // volume + ? does the addition in SQL, so the existing total never has to be
                    // read into Java. SQLite converts the bound numeric text to a number for the
                    // addition.
                    db.execSQL("UPDATE thewaters SET volume = volume + ?, timestamp = ? WHERE drink_type = ? AND created_date = ?", new String[] {
                            String.valueOf(volume),
                            String.valueOf(System.currentTimeMillis() / 1000L),
                            selectedDrinkType,
                            storeCreatedDate});
                }

                // Hands the edited container volumes back and persists them, after the drink row
                // has been written. save receives this activity instance, and this is the only
                // path in the screen that stores the settings.
                StoreManager.getManager().setTheWaterSettings(settings);
                StoreManager.getManager().save(TheWaterAddDrinkActivity.this);

                // RESULT_OK tells the calling screen that a drink was recorded; the Up path
                // finishes without setting any result.
                setResult(Activity.RESULT_OK);
                // The activity closes right after the result is set, returning control to the
                // screen that started it.
                finish();
            }

        });

        // Preselect water and the first container
        waterTextView.performClick();
        // Clicking through the real handlers both sets the selection fields and draws the
        // highlights and the readout. As a result, the screen never opens showing slot 0 or an
        // unhighlighted type.
        drink1FrameLayout.performClick();
    }

    /**
     * Handles only the Up/Home item itself; every item, including that one, is also passed to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Leaving this way skips the save handler entirely. Nothing is written to thewaters,
            // settings is not handed back to StoreManager, and no result is set, which Android
            // reports to the caller as RESULT_CANCELED.
            finish();
        }
        // The superclass call still runs after finish(), and its return value is what the menu
        // system receives.
        return super.onOptionsItemSelected(item);

    }

}
