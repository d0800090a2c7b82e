// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a pie chart's data: slice labels,
// one data set and the formatter of the values.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.PercentFormatter;

import java.util.ArrayList;

public class PieData extends ChartData<PieDataSet> {

    private PercentFormatter valueFormatter;

    public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
        super(xVals, dataSet);
    }

    public void setValueFormatter(PercentFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }
}
