package id.co.norvarel.medapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The packaged resources carry the committed R ids: a screen inflated from its real layout shows the text of its
 * string resource, and ids of the swapped types (anim 0x01, attr) resolve to their names.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void introShowsItsSkipTextThroughTheCommittedIds() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();

        TextView skipTextView = activity.findViewById(R.id.skip_text_view);
        assertEquals("Skip", skipTextView.getText().toString());
        assertEquals("intro_skip_text", activity.getResources().getResourceEntryName(R.string.intro_skip_text));
        assertEquals("anim/progress", activity.getResources().getResourceName(R.anim.progress).split(":")[1]);
        assertEquals(androidx.appcompat.R.attr.colorPrimary,
                activity.getResources().getIdentifier("colorPrimary", "attr", activity.getPackageName()));
    }
}
