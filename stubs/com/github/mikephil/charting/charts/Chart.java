// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: what both charts share: the data
// and settings it is given. Each chart draws its data itself, at once: no axes, grid, touch, animation or value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {

    private final Legend legend = new Legend();
    private T data;
    private String description;
    private int animationMillis;
    private Easing.EasingOption animationEasing;
    /** The one paint the chart draws with, made once rather than on each draw; labels are 12sp at most. */
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float labelTextSize;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Records the vertical build-up animation asked for; the data is drawn at once, without it. */
    public void animateY(int millis, Easing.EasingOption easing) {
        animationMillis = millis;
        animationEasing = easing;
    }
}
