// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a pie chart view that keeps its
// data and settings.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

    private float centerTextSize;
    private boolean drawSliceText;
    private boolean usePercentValues;
    private String noDataText;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterTextSize(float centerTextSize) {
        this.centerTextSize = centerTextSize;
    }

    public void setDrawSliceText(boolean drawSliceText) {
        this.drawSliceText = drawSliceText;
    }

    public void setUsePercentValues(boolean usePercentValues) {
        this.usePercentValues = usePercentValues;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
    }
}
