// Stand-in of MPAndroidChart 3.0.x: the legend (a coloured square and the label of each data set, lower left).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
