// Stand-in of MPAndroidChart 3.0.x: the chart's view port, handed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
