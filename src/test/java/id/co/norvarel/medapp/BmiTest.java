/*
 * Robolectric tests that drive the BMI screen: choosing a gender, entering height and weight
 * through input dialogs, calculating, saving, and sharing the saved result as an image. Each test
 * builds a fresh BMIActivity after the store is loaded, and the `enter` and `assertResult` helpers
 * handle dialog input and checks on the two result views. Saved values are checked on three
 * readers: the store, the My Health list, and a new BMI screen.
 */
package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import id.co.norvarel.medapp.classes.StoreManager;
import id.co.norvarel.medapp.models.BMISettingsModel;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** BMI: calculate, level table, save, and share as an image. */
public class BmiTest extends ScreenTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();
    private BMIActivity activity;

    @Before
    public void openBmi() {
        // The store is loaded before the activity is built, so the screen and the later
        // saved-value checks read the same manager.
        StoreManager.getManager().load(app);
        activity = Robolectric.buildActivity(BMIActivity.class).setup().get();
    }

    @Test
    public void calculatesTheBmiWithItsLevelAndSavesIt() {
        // Calculate with nothing chosen is refused, and the gender message is the one shown.
        activity.findViewById(R.id.bmi_calculate_button).performClick();
        assertEquals(app.getString(R.string.bmi_error_empty_gender), dialogMessage());
        activity.findViewById(R.id.bmi_male_image_view).performClick();
        enter(R.id.bmi_height_button, "175");
        enter(R.id.bmi_weight_button, "70");
        activity.findViewById(R.id.bmi_calculate_button).performClick();
        // 70 / (1.75 × 1.75) = 22.86, which the screen shows as 22.9.
        assertResult("22.9", R.string.bmi_normal_text);
        activity.findViewById(R.id.bmi_female_image_view).performClick();
        enter(R.id.bmi_weight_button, "80");
        // With the weight changed to 80 and the height kept, 80 / 3.0625 = 26.12 gives 26.1 and a
        // level of overweight.
        activity.findViewById(R.id.bmi_calculate_button).performClick();
        assertResult("26.1", R.string.bmi_overweight_text);

        activity.findViewById(R.id.bmi_information_image_view).performClick();
        // The information icon opens a dialog, which is expected to be the level table.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.findViewById(R.id.bmi_save_image_view).performClick();
        assertEquals(app.getString(R.string.bmi_save_success), ShadowToast.getTextOfLatestToast());
        // An edit after Save that is not saved leaves the stored BMI and My Health's row as saved.
        enter(R.id.bmi_weight_button, "95");
        // The store still holds the female, 80 kg values from Save rather than the 95 typed
        // afterwards.
        BMISettingsModel saved = StoreManager.getManager().getBmiSettings();
        assertEquals("female", saved.getGender());
        assertEquals(80, saved.getWeight());
        ListView myHealth = Robolectric.buildActivity(MyHealthActivity.class).setup().get().findViewById(R.id.my_health_list_view);
        // Row 2 of the My Health list is the BMI row; its value text is the saved level, not a
        // recomputed one.
        TextView bmiRow = myHealth.getAdapter().getView(2, null, myHealth).findViewById(R.id.li_my_health_value_text_view);
        assertEquals(app.getString(R.string.bmi_overweight_text), bmiRow.getText().toString());
        // A new screen restores the saved result instead of a result for 95 kg.
        activity = Robolectric.buildActivity(BMIActivity.class).setup().get();
        assertResult("26.1", R.string.bmi_overweight_text);
    }

    @Test
    public void sharesTheSavedResultAsAnImage() {
        activity.findViewById(R.id.bmi_male_image_view).performClick();
        enter(R.id.bmi_height_button, "180");
        enter(R.id.bmi_weight_button, "90");
        // Share before any Save is refused with its own message, and no activity is started.
        activity.findViewById(R.id.bmi_share_image_view).performClick();
        assertEquals(app.getString(R.string.bmi_error_cannot_share_not_saved), dialogMessage());
        activity.findViewById(R.id.bmi_save_image_view).performClick();
        activity.findViewById(R.id.bmi_share_image_view).performClick();
        Intent shareScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(BMIShareActivity.class.getName(), shareScreen.getComponent().getClassName());

        BMIShareActivity share = Robolectric.buildActivity(BMIShareActivity.class, shareScreen).setup().get();
        // Lets posted main-thread work run, so the classification is filled and the chooser is
        // started before the checks.
        ShadowLooper.idleMainLooper();
        TextView classification = share.findViewById(R.id.bmi_share_classification_text_view);
        // The share screen shows the level in upper case; 90 / (1.8 × 1.8) = 27.78 falls in
        // obesity.
        assertEquals(app.getString(R.string.bmi_obesity_text).toUpperCase(), classification.getText().toString());
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, so the text and image are read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.bmi_share_text, "27.8", app.getString(R.string.bmi_obesity_text)), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("id.co.norvarel.medapp.fileprovider", image.getAuthority());
        // The image is a content Uri from the app's FileProvider, backed by a non-empty file in
        // the app's files folder.
        assertTrue(new File(app.getFilesDir(), "snapshot.jpeg").length() > 0);
        assertTrue(share.isFinishing());
    }

    /**
     * Taps a field button, then types into the input dialog that tap opened and confirms it, so it
     * relies on that dialog being the latest one shown.
     */
    private void enter(int buttonId, String value) {
        activity.findViewById(buttonId).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private void assertResult(String value, int levelId) {
        assertEquals(value, ((TextView) activity.findViewById(R.id.bmi_result_value_button)).getText().toString());
        assertEquals(app.getString(levelId), ((TextView) activity.findViewById(R.id.bmi_result_description_text_view)).getText().toString());
    }
}
