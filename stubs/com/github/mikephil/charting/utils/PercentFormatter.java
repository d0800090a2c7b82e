// Stand-in for MPAndroidChart (com.github.mikephil.charting), served by no registry: the formatter that shows values as
// percentages. The charts here draw no values, so it carries nothing.
package com.github.mikephil.charting.utils;

public class PercentFormatter {
}
