// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: what both chart data classes share:
// the x-axis labels and the data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class ChartData<S> {

    private final ArrayList<String> xVals;
    private final S dataSet;

    protected ChartData(ArrayList<String> xVals, S dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public ArrayList<String> getXVals() {
        return xVals;
    }

    public S getDataSet() {
        return dataSet;
    }
}
