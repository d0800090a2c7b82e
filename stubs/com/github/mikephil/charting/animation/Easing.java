// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: the easing curves a chart
// animation may take.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption { EaseOutBack }
}
