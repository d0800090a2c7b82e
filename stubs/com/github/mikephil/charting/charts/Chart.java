// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: what both charts share: the data
// and settings it is given. Each chart draws its data itself, at once: no axes, grid, touch, animation or value texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {

    private final Legend legend = new Legend();
    private T data;
    private String description;
    private int animationMillis;
    private Easing.EasingOption animationEasing;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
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
