// Stand-in of MPAndroidChart 3.0.x: a labelled list of entries drawn as one line with circles; keeps the caller's list.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> values;
    private final String label;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private int circleHoleColor = Color.WHITE;
    private int highLightColor = Color.rgb(255, 187, 115);
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private float circleHoleRadius = 4f;
    private float valueTextSize = 9f;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public List<Entry> getValues() {
        return values;
    }

    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColorHole(int color) {
        circleHoleColor = color;
    }

    public int getCircleHoleColor() {
        return circleHoleColor;
    }

    /**
     * Only stored: this stub draws no highlight.
     */
    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = Math.max(0.2f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /**
     * A radius under 1 becomes 1 here, while MPAndroidChart keeps the old radius and logs an
     * error. Sizes stay in dp until LineChart draws them.
     */
    public void setCircleRadius(float radius) {
        circleRadius = Math.max(1f, radius);
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = Math.max(0.5f, radius);
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
