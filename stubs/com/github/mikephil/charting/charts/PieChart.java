// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a pie chart view that keeps its
// data and settings and draws its slices, with the legend to the right while it is enabled.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;

public class PieChart extends Chart<PieData> {

    private float centerTextSize;
    private boolean drawSliceText;
    private boolean usePercentValues;
    private String noDataText;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(labelTextSize);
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

    /**
     * One slice per entry, clockwise from the top, its angle in proportion to its value, in the data set's colours;
     * while the legend is enabled, each slice's colour and label beside the pie.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PieData data = getData();
        if (data == null) {
            return;
        }
        ArrayList<Entry> entries = data.getDataSet().getEntries();
        ArrayList<Integer> colors = data.getDataSet().getColors();
        float line = paint.getFontSpacing();
        float legendWidth = 0;
        if (getLegend().isEnabled()) {
            for (Entry entry : entries) {
                legendWidth = Math.max(legendWidth, line * 2 + paint.measureText(data.getXVals().get(entry.getXIndex())));
            }
        }
        float size = Math.min(getWidth() - legendWidth, getHeight());
        float total = 0;
        for (Entry entry : entries) {
            total += entry.getVal();
        }
        RectF pie = new RectF(0, (getHeight() - size) / 2, size, (getHeight() + size) / 2);
        float start = 270;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = entries.get(i).getVal() / total * 360;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(pie, start, sweep, true, paint);
            start += sweep;
        }
        if (legendWidth > 0) {
            float top = (getHeight() - line * entries.size()) / 2;
            for (int i = 0; i < entries.size(); i++, top += line) {
                paint.setColor(colors.get(i % colors.size()));
                canvas.drawRect(size + line * 0.5f, top + line * 0.2f, size + line * 1.1f, top + line * 0.8f, paint);
                paint.setColor(0xFF000000);
                canvas.drawText(data.getXVals().get(entries.get(i).getXIndex()), size + line * 1.5f, top + line * 0.5f - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
    }
}
