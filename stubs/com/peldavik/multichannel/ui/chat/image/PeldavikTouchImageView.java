// Stand-in for the chat module's zoomable image view (com.peldavik.multichannel, absent from the repo): a plain
// image view without zoom, so that image_dialog_view_mc inflates.
package com.peldavik.multichannel.ui.chat.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PeldavikTouchImageView extends ImageView {

    public PeldavikTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
