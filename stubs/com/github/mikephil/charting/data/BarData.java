// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a bar chart's data: x labels and
// one data set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

    public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
        super(xVals, dataSet);
    }
}
