// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: a chart's legend settings; a pie
// chart draws its legend while it is enabled (the default).
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition { RIGHT_OF_CHART }

    private boolean enabled = true;
    private LegendPosition position;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }
}
