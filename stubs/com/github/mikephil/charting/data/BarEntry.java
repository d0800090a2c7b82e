// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: one stacked bar: its segment
// values, bottom first, at an x index.
package com.github.mikephil.charting.data;

public class BarEntry {

    private final float[] vals;
    private final int xIndex;

    public BarEntry(float[] vals, int xIndex) {
        this.vals = vals;
        this.xIndex = xIndex;
    }

    public float[] getVals() {
        return vals;
    }

    public int getXIndex() {
        return xIndex;
    }
}
