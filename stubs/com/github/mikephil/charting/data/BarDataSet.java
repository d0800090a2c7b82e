// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: the bars of a bar chart and how
// they look.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

    /** One colour per stack segment. */
    private int[] colors;
    private boolean highlightEnabled;

    public BarDataSet(ArrayList<BarEntry> entries, String label) {
        super(entries, label);
    }

    public int[] getColors() {
        return colors;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }
}
