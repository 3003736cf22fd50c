// Stand-in of MPAndroidChart 3.0.x: the type of a line data set.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
