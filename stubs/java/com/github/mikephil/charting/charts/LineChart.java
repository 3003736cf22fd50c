// Stand-in of MPAndroidChart 3.0.x: a line chart view that keeps the data, axes, legend and description it is given
// and draws them plainly: axis labels (through the given axis formatter), grid lines, one line per data set with
// circles and value labels (through the given value formatter), the legend and the description; the library's
// no-data text when it has no data. The right axis is not drawn; no touch gestures and no animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {
    private static final int LABEL_COUNT = 6;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private float[] viewPortOffsets;
    private boolean drawGridBackground;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public LineData getLineData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** The ranges are worked out from the data on each draw, so there is nothing to recompute here. */
    public void notifyDataSetChanged() {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        viewPortOffsets = new float[]{left, top, right, bottom};
    }

    /** Draws at once: the stand-in does not animate. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    static void drawNoData(View view, Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(247, 189, 51));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * view.getResources().getDisplayMetrics().density);
        canvas.drawText("No chart data available.", view.getWidth() / 2f, view.getHeight() / 2f, paint);
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            drawNoData(this, canvas);
            return;
        }
        List<LineDataSet> sets = new ArrayList<>();
        for (ILineDataSet set : data.getDataSets())
            if (set != null)
                sets.add((LineDataSet) set);

        float[] xRange = range(sets, true, xAxis);
        float[] yRange = range(sets, false, axisLeft);
        List<Double> xLabels = labels(xRange[0], xRange[1]);
        List<Double> yLabels = labels(yRange[0], yRange[1]);

        float xText = dp(xAxis.getTextSize());
        float yText = dp(axisLeft.getTextSize());
        float legendText = dp(legend.getTextSize());
        float yLabelWidth = 0;
        if (axisLeft.isEnabled()) {
            paint.setTextSize(yText);
            for (double v : yLabels)
                yLabelWidth = Math.max(yLabelWidth, paint.measureText(axisLabel(axisLeft, v, yLabels)));
        }
        float xLabelHeight = xAxis.isEnabled() ? xText + dp(6) : 0;
        boolean xAtTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float legendHeight = legend.isEnabled() && !sets.isEmpty() ? legendText + dp(8) : 0;
        // The automatic margins are fixed dp amounts plus the room taken by the y labels, the x
        // labels and the legend. No room is kept on the right for a right axis, which
        // MPAndroidChart draws and makes room for unless it is disabled, so the content area can
        // come out wider here than in the library.
        RectF content = viewPortOffsets != null
                ? new RectF(viewPortOffsets[0], viewPortOffsets[1], getWidth() - viewPortOffsets[2],
                getHeight() - viewPortOffsets[3])
                : new RectF(dp(10) + (yLabelWidth > 0 ? yLabelWidth + dp(5) : 0), dp(15) + (xAtTop ? xLabelHeight : 0),
                getWidth() - dp(15), getHeight() - dp(10) - legendHeight - (xAtTop ? 0 : xLabelHeight));
        if (content.width() <= 0 || content.height() <= 0)
            return;

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        paint.setStrokeWidth(dp(1));
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        if (axisLeft.isEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
            for (double v : yLabels) {
                float y = toY(v, yRange, content);
                if (axisLeft.isDrawGridLinesEnabled())
                    canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        if (xAxis.isEnabled()) {
            float y = xAtTop ? content.top : content.bottom;
            canvas.drawLine(content.left, y, content.right, y, paint);
            if (xAxis.isDrawGridLinesEnabled())
                for (double v : xLabels) {
                    float x = toX(v, xRange, content);
                    canvas.drawLine(x, content.top, x, content.bottom, paint);
                }
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        if (axisLeft.isEnabled()) {
            paint.setTextSize(yText);
            paint.setTextAlign(Paint.Align.RIGHT);
            for (double v : yLabels)
                canvas.drawText(axisLabel(axisLeft, v, yLabels), content.left - dp(5),
                        toY(v, yRange, content) + yText / 3, paint);
        }
        if (xAxis.isEnabled()) {
            paint.setTextSize(xText);
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAtTop ? content.top - dp(4) : content.bottom + dp(4) + xText;
            for (double v : xLabels)
                canvas.drawText(axisLabel(xAxis, v, xLabels), toX(v, xRange, content), y, paint);
        }

        drawSets(canvas, sets, xRange, yRange, content);

        if (legendHeight > 0) {
            paint.setTextSize(legendText);
            paint.setTextAlign(Paint.Align.LEFT);
            float x = dp(10);
            float y = getHeight() - dp(10);
            for (LineDataSet set : sets) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - dp(8), x + dp(8), y, paint);
                x += dp(13);
                paint.setColor(Color.BLACK);
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + dp(6);
            }
        }
        if (description != null && description.isEnabled() && description.getText() != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(dp(description.getTextSize()));
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), content.right - 10,
                    content.bottom - 10, paint);
        }
    }

    private void drawSets(Canvas canvas, List<LineDataSet> sets, float[] xRange, float[] yRange, RectF content) {
        IValueFormatter formatter = data.getValueFormatter();
        DecimalFormat defaultFormat = decimalFormat(valueDigits(sets));
        canvas.save();
        canvas.clipRect(content.left - dp(10), content.top - dp(20), content.right + dp(10), content.bottom + dp(10));
        for (int i = 0; i < sets.size(); i++) {
            LineDataSet set = sets.get(i);
            List<Entry> values = set.getValues();
            Path path = new Path();
            for (int j = 0; j < values.size(); j++) {
                float x = toX(values.get(j).getX(), xRange, content), y = toY(values.get(j).getY(), yRange, content);
                if (j == 0)
                    path.moveTo(x, y);
                else
                    path.lineTo(x, y);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(set.getValueTextSize()));
            paint.setTextAlign(Paint.Align.CENTER);
            for (Entry entry : values) {
                float x = toX(entry.getX(), xRange, content), y = toY(entry.getY(), yRange, content);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                paint.setColor(set.getCircleHoleColor());
                canvas.drawCircle(x, y, dp(set.getCircleHoleRadius()), paint);
                if (set.isDrawValuesEnabled()) {
                    String text = formatter != null
                            ? formatter.getFormattedValue(entry.getY(), entry, i, viewPortHandler)
                            : defaultFormat.format(entry.getY());
                    paint.setColor(Color.BLACK);
                    canvas.drawText(text, x, y - dp(set.getCircleRadius()) * 1.75f, paint);
                }
            }
        }
        canvas.restore();
    }

    /** The axis range: its fixed ends where set, else the data's, widened by a y axis's space. */
    private static float[] range(List<LineDataSet> sets, boolean x, AxisBase axis) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : sets)
            for (Entry entry : set.getValues()) {
                float v = x ? entry.getX() : entry.getY();
                min = Math.min(min, v);
                max = Math.max(max, v);
            }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (axis instanceof YAxis) {
            float span = max - min;
            if (!axis.isAxisMinCustom())
                min -= span * ((YAxis) axis).getSpaceBottom() / 100f;
            if (!axis.isAxisMaxCustom())
                max += span * ((YAxis) axis).getSpaceTop() / 100f;
        }
        if (axis.isAxisMinCustom())
            min = axis.getAxisMinimum();
        if (axis.isAxisMaxCustom())
            max = axis.getAxisMaximum();
        // A flat range only gets 1 added on top. A lone y value of 5 gives 5 to 6 here, with the
        // point on the bottom edge. MPAndroidChart first widens a flat data range by 1 each way,
        // to 4 to 6, and then adds the 10% spaces, giving 3.8 to 6.2.
        if (max <= min)
            max = min + 1;
        return new float[]{min, max};
    }

    /** About LABEL_COUNT label values at a round interval, as the library places them. */
    private static List<Double> labels(float min, float max) {
        double interval = roundToNextSignificant((max - min) / (double) LABEL_COUNT);
        double magnitude = roundToNextSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5)
            interval = Math.floor(10 * magnitude);
        List<Double> labels = new ArrayList<>();
        if (interval <= 0)
            return labels;
        for (double v = Math.ceil(min / interval) * interval; v <= max + interval * 1e-6; v += interval)
            labels.add(v);
        return labels;
    }

    private static double roundToNextSignificant(double number) {
        if (Double.isInfinite(number) || Double.isNaN(number) || number == 0)
            return 0;
        int digits = (int) Math.ceil(Math.log10(Math.abs(number)));
        double magnitude = Math.pow(10, 1 - digits);
        return Math.round(number * magnitude) / magnitude;
    }

    private String axisLabel(AxisBase axis, double value, List<Double> labels) {
        if (axis.getValueFormatter() != null)
            return axis.getValueFormatter().getFormattedValue((float) value, axis);
        double interval = labels.size() > 1 ? labels.get(1) - labels.get(0) : 1;
        return decimalFormat((int) Math.ceil(-Math.log10(interval))).format(value);
    }

    /** Decimals of the default value labels, from the span of the values, as the library works them out. */
    private static int valueDigits(List<LineDataSet> sets) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        int count = 0;
        for (LineDataSet set : sets)
            for (Entry entry : set.getValues()) {
                min = Math.min(min, entry.getY());
                max = Math.max(max, entry.getY());
                count++;
            }
        if (count == 0)
            return 0;
        double reference = count < 2 ? Math.max(Math.abs(min), Math.abs(max)) : Math.abs(max - min);
        double rounded = roundToNextSignificant(reference);
        return rounded == 0 ? 0 : (int) Math.ceil(-Math.log10(rounded)) + 2;
    }

    private static DecimalFormat decimalFormat(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0)
            pattern.append('.');
        for (int i = 0; i < digits; i++)
            pattern.append('0');
        return new DecimalFormat(pattern.toString());
    }

    private static float toX(double value, float[] range, RectF content) {
        return (float) (content.left + (value - range[0]) / (range[1] - range[0]) * content.width());
    }

    private static float toY(double value, float[] range, RectF content) {
        return (float) (content.bottom - (value - range[0]) / (range[1] - range[0]) * content.height());
    }
}
