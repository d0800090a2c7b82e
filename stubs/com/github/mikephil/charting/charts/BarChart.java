// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a bar chart view that keeps its
// data, axes and settings and draws its stacked bars with the x labels under them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private boolean drawBorders;
    private boolean highlightEnabled;
    private boolean doubleTapToZoomEnabled;
    private boolean pinchZoom;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setDrawBorders(boolean drawBorders) {
        this.drawBorders = drawBorders;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
        this.doubleTapToZoomEnabled = doubleTapToZoomEnabled;
    }

    public void setPinchZoom(boolean pinchZoom) {
        this.pinchZoom = pinchZoom;
    }

    /**
     * One bar per entry at its x index, a slot of the width per x label; each stack segment, bottom first, in the
     * data set's colour for that segment, the heights scaled to the tallest stack; the x labels under the bars.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        BarData data = getData();
        if (data == null || data.getXVals().isEmpty()) {
            return;
        }
        float slot = getWidth() / (float) data.getXVals().size();
        paint.setTextSize(Math.min(labelTextSize, slot * 0.7f));
        float barsBottom = getHeight() - paint.getFontSpacing();
        float tallest = 0;
        for (BarEntry entry : data.getDataSet().getEntries()) {
            float stack = 0;
            for (float val : entry.getVals()) {
                stack += val;
            }
            tallest = Math.max(tallest, stack);
        }
        int[] colors = data.getDataSet().getColors();
        for (BarEntry entry : data.getDataSet().getEntries()) {
            float left = slot * (entry.getXIndex() + 0.15f);
            float bottom = barsBottom;
            for (int i = 0; i < entry.getVals().length && tallest > 0; i++) {
                float top = bottom - entry.getVals()[i] / tallest * barsBottom;
                paint.setColor(colors[i % colors.length]);
                canvas.drawRect(left, top, left + slot * 0.7f, bottom, paint);
                bottom = top;
            }
        }
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), slot * (i + 0.5f), getHeight() - paint.descent(), paint);
        }
    }
}
