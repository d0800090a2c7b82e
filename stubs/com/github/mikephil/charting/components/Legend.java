// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a chart's legend settings.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition { RIGHT_OF_CHART }

    private boolean enabled;
    private LegendPosition position;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
