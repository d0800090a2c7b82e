package id.co.norvarel.medapp.classes;

import android.content.Context;

import id.co.norvarel.medapp.R;
import id.co.norvarel.medapp.models.HealthyTimeEmoticonModel;

/**
 * Steps through the Healthy Time moods. The index is what healthytimes.emoticon stores (and what
 * My Health sync exchanges), so the order below must never change: 0 healthy, 1 getting sick,
 * 2 sick, 3 recovery.
 */
public class EmoticonManager {

    private final HealthyTimeEmoticonModel[] emoticons;
    private int index = 0;

    public EmoticonManager(Context context) {
        emoticons = new HealthyTimeEmoticonModel[]{
                new HealthyTimeEmoticonModel(R.drawable.im_healthy_time_healthy, R.drawable.im_healthy_time_healthy_small, context.getString(R.string.healthy_time_im_healthy)),
                new HealthyTimeEmoticonModel(R.drawable.im_healthy_time_im_getting_sick, R.drawable.im_healthy_time_im_getting_sick_small, context.getString(R.string.healthy_time_im_getting_sick_text)),
                new HealthyTimeEmoticonModel(R.drawable.im_healthy_time_im_sick, R.drawable.im_healthy_time_im_sick_small, context.getString(R.string.healthy_time_im_sick_text)),
                new HealthyTimeEmoticonModel(R.drawable.im_healthy_time_recovery, R.drawable.im_healthy_time_recovery_small, context.getString(R.string.healthy_time_recovery_text))
        };
    }

    /**
     * Moves on by one, from the last mood back to the first.
     */
    public void next() {
        index = (index + 1) % emoticons.length;
    }

    /**
     * Moves back by one, from the first mood to the last.
     */
    public void prev() {
        index = (index + emoticons.length - 1) % emoticons.length;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public HealthyTimeEmoticonModel getCurrentEmoticon() {
        return emoticons[index];
    }
}
