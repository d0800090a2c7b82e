// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: the slices of a pie chart and how
// they look.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {

    /** One colour per slice. */
    private ArrayList<Integer> colors;
    private float sliceSpace;
    private float selectionShift;
    private int valueTextColor;
    private float valueTextSize;

    public PieDataSet(ArrayList<Entry> entries, String label) {
        super(entries, label);
    }

    public ArrayList<Integer> getColors() {
        return colors;
    }

    public void setColors(ArrayList<Integer> colors) {
        this.colors = colors;
    }

    public void setSliceSpace(float sliceSpace) {
        this.sliceSpace = sliceSpace;
    }

    public void setSelectionShift(float selectionShift) {
        this.selectionShift = selectionShift;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }
}
