/*
 * Checks that EmoticonManager wraps around its four moods in both directions and gives the large
 * and small drawables of the current mood.
 */
package id.co.norvarel.medapp.classes;

import static org.junit.Assert.assertEquals;

import id.co.norvarel.medapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmoticonManagerTest {

    @Test
    public void stepsThroughTheMoodsAndWraps() {
        EmoticonManager manager = new EmoticonManager(RuntimeEnvironment.getApplication());
        // From a new manager, prev wraps to the last mood, index 3; next from there wraps back to
        // 0.
        manager.prev();
        assertEquals(3, manager.getIndex());
        assertEquals(R.drawable.im_healthy_time_recovery, manager.getCurrentEmoticon().getImageResId());
        manager.next();
        assertEquals(0, manager.getIndex());
        manager.next();
        assertEquals(R.drawable.im_healthy_time_im_getting_sick_small, manager.getCurrentEmoticon().getSmallImageResId());
    }
}
