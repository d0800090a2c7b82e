// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: what both data sets share: the
// entries, the label and whether values are drawn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class DataSet<E> {

    private final ArrayList<E> entries;
    private final String label;
    private boolean drawValues;

    protected DataSet(ArrayList<E> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public ArrayList<E> getEntries() {
        return entries;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
