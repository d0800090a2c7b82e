// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a bar chart's y axis settings.
package com.github.mikephil.charting.components;

/**
 * Setters only store; nothing draws a y axis, unlike MPAndroidChart, whose renderer uses them.
 */
public class YAxis {

    private boolean drawLabels;
    private boolean drawAxisLine;
    private boolean drawGridLines;
    private boolean drawTopYLabelEntry;
    private boolean drawLimitLinesBehindData;

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setDrawTopYLabelEntry(boolean drawTopYLabelEntry) {
        this.drawTopYLabelEntry = drawTopYLabelEntry;
    }

    public void setDrawLimitLinesBehindData(boolean drawLimitLinesBehindData) {
        this.drawLimitLinesBehindData = drawLimitLinesBehindData;
    }
}
