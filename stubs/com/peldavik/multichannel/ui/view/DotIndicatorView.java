// Stand-in for the chat module's carousel page indicator (com.peldavik.multichannel, absent from the repo): a plain
// view, so that item_carousel_mc inflates.
package com.peldavik.multichannel.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DotIndicatorView extends View {

    public DotIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
