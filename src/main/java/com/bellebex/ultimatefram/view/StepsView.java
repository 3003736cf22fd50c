/*
 * Step-progress indicator: a row of circles joined by lines, with optional text inside each circle
 * and an optional label below it. Steps before arrivedPosition use the arrived color. init reads
 * the XML attributes and fills any missing colors from the theme or from color resources. render
 * works out how many steps to draw, spaces them evenly between the paddings, and paints circles,
 * lines, texts and labels in one pass. Mutators change the lists or counters and ask for a redraw.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;

import java.util.ArrayList;
import java.util.List;

public class StepsView extends GraphicalView {
    /**
     * Values for stepStyle. NORMAL draws plain circles, DIFFUSION adds a faint halo on the current
     * step, and RT draws only the current step's label.
     */
    public static final int NORMAL = 0;
    public static final int DIFFUSION = 1;
    public static final int RT = 2;
    private List<String> stepTexts;
    private Paint textPaint;
    private Paint shapePaint;
    /**
     * Optional cap on the number of steps. Zero lets the text and label lists decide.
     */
    private int stepSize;
    private int stepArrivedColor;
    private int stepUnArrivedColor;
    private float stepRadius;
    private float stepWidth;
    private float textSize;
    private float labelSize;
    private int textColor;
    private int labelColor;
    private int stepStyle;
    private List<String> labels;
    /**
     * Number of arrived steps. Indices below it use the arrived colors, and arrivedPosition - 1 is
     * the current step.
     */
    private int arrivedPosition;
    private static final float defaultStepRadius = 20 + ScreenInfo.dip2Px(7);
    private static final float defaultStepWidth = ScreenInfo.dip2Px(2);
    private final float defaultPaddingLeft = ScreenInfo.px2Dip(50);
    private final float defaultPaddingRight = ScreenInfo.px2Dip(50);
    private static final float defaultSpacing = ScreenInfo.dip2Px(5);
    private float spacing;//label与number的距离

    public StepsView(Context context) {
        super(context);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StepsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint.setStyle(Paint.Style.FILL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StepsView, defStyleAttr, defStyleRes);
        stepSize = typedArray.getInt(R.styleable.StepsView_numberOfSteps, 0);
        arrivedPosition = typedArray.getInt(R.styleable.StepsView_arrivedPosition, 0);
        // Radius, line width and spacing are read as plain floats with no unit conversion, so the
        // XML values are used directly as pixels.
        stepRadius = typedArray.getFloat(R.styleable.StepsView_stepRadius, defaultStepRadius);
        stepWidth = typedArray.getFloat(R.styleable.StepsView_stepWidth, defaultStepWidth);
        spacing = typedArray.getFloat(R.styleable.StepsView_space, defaultSpacing);
        stepArrivedColor = typedArray.getColor(R.styleable.StepsView_stepArrivedColor, 0);
        stepUnArrivedColor = typedArray.getColor(R.styleable.StepsView_stepUnArrivedColor, 0);
        String steps = typedArray.getString(R.styleable.StepsView_text);
        // Comma-separated list. Each piece goes through addStepText, which drops empty pieces, so
        // "a,,b" yields two steps.
        if (!UltimateUtils.isEmpty(steps)) {
            String[] splitSteps = steps.split(",");
            for (String step : splitSteps) {
                addStepText(step);
            }
        }
        textColor = typedArray.getColor(R.styleable.StepsView_textColor, Color.WHITE);
        textSize = Compatible.compatTextSize(typedArray.getFloat(R.styleable.StepsView_textSize, 40));
        String labelString = typedArray.getString(R.styleable.StepsView_label);
        if (!UltimateUtils.isEmpty(labelString)) {
            String[] splitLabels = labelString.split(",");
            for (String label : splitLabels) {
                addLabel(label);
            }
        }
        labelColor = typedArray.getColor(R.styleable.StepsView_labelColor, 0);
        labelSize = Compatible.compatTextSize(typedArray.getFloat(R.styleable.StepsView_labelSize, 50));
        stepStyle = typedArray.getInt(R.styleable.StepsView_stepStyle, NORMAL);
        typedArray.recycle();
        // A color of 0 (fully transparent) counts as unset. Arrived falls back to the theme's
        // flexBackgroundColor or a color resource, the label color falls back to the arrived
        // color, and unarrived falls back to another resource.
        if (stepArrivedColor == 0) {
            TypedArray typedArray1 = context.obtainStyledAttributes(new int[]{R.attr.flexBackgroundColor});
            int color = typedArray1.getColor(0, getResources().getColor(R.color.c_53ccde));
            typedArray1.recycle();
            stepArrivedColor = color;
        }
        if (labelColor == 0) {
            labelColor = stepArrivedColor;
        }
        if (stepUnArrivedColor == 0) {
            stepUnArrivedColor = getResources().getColor(R.color.c_999999);
        }
        if (getPaddingTop() == 0) {
            setPadding(getPaddingLeft(), (int) ScreenInfo.px2Dip(10), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void render(Canvas canvas) {
        int size;
        // Step count is the shorter list when both lists have entries, otherwise whichever list
        // has entries. A nonzero stepSize then caps it, or supplies it when both lists are empty.
        // With 4 texts, 3 labels and stepSize 5 the count is 3; with no lists and stepSize 4 it is
        // 4.
        if (!UltimateUtils.isCollectionEmpty(stepTexts) && !UltimateUtils.isCollectionEmpty(labels)) {
            size = Math.min(UltimateUtils.getCollectionSize(stepTexts), UltimateUtils.getCollectionSize(labels));
        } else {
            size = UltimateUtils.getCollectionSize(stepTexts);
            if (size == 0) {
                size = UltimateUtils.getCollectionSize(labels);
            }
        }
        if (stepSize != 0) {
            if (size == 0) {
                size = stepSize;
            } else {
                size = Math.min(size, stepSize);
            }
        }
        // The gap below divides by size - 1, so at least two steps are required.
        if (size < 2) {
            throw new IllegalArgumentException("The size must be larger than 2.");
        }
        boolean hasStepText = !UltimateUtils.isCollectionEmpty(stepTexts);
        boolean hasLabel = !UltimateUtils.isCollectionEmpty(labels);
        float y;
        // With labels, the circles sit at the top below paddingTop and leave room underneath for
        // the labels. Without labels, the row is vertically centered.
        if (hasLabel) {
            y = stepRadius + getPaddingTop();
        } else {
            y = getHeight() / 2;
        }
        float left = getPaddingLeft();
        if (left == 0) {
            left = defaultPaddingLeft;
        }
        int startX = (int) (left + stepRadius);
        float right = getPaddingRight();
        if (right == 0) {
            right = defaultPaddingRight;
        }
        int endX = (int) (getWidth() - right - stepRadius);
        // Integer gap between circle centers. The last circle is pinned to endX, so any remainder
        // goes into the final gap: startX 60, endX 400 and 4 steps give a gap of 113 and centers
        // at 60, 173, 286 and 400.
        int distance = (endX - startX) / (size - 1);
        int lastPosition = size - 1;
        for (int i = 0; i < size; i++) {
            boolean lastOne = i == lastPosition;
            int curX;
            if (lastOne) {
                curX = endX;
            } else {
                curX = startX + i * distance;
            }
            int color;
            switch (stepStyle) {
                case NORMAL:
                case RT:
                    color = i < arrivedPosition ? stepArrivedColor : stepUnArrivedColor;
                    shapePaint.setColor(color);
                    canvas.drawCircle(curX, y, stepRadius, shapePaint);
                    break;
                case DIFFUSION:
                    color = i < arrivedPosition ? stepArrivedColor : stepUnArrivedColor;
                    shapePaint.setColor(color);
                    canvas.drawCircle(curX, y, stepRadius, shapePaint);
                    // Drawn over the current step's circle, at 1.5 times the radius and 20% of the
                    // arrived color's alpha.
                    if (i == arrivedPosition - 1) {
                        shapePaint.setColor(blendAlpha(stepArrivedColor, 0.2f));
                        canvas.drawCircle(curX, y, stepRadius * 1.5f, shapePaint);
                    }
                    break;
            }
            if (hasStepText) {
                String text = stepTexts.get(i);
                textPaint.setColor(textColor);
                textPaint.setTextSize(textSize);
                Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                int baseline = 0;
                if (hasLabel) {
                    // Centers the font box within the circle row, which spans paddingTop to
                    // paddingTop + 2 * stepRadius.
                    float textHeight = (stepRadius * 2 - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                    baseline = (int) textHeight + getPaddingTop();
                } else {
                    baseline = (getHeight() - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                }
                canvas.drawText(text, curX, baseline, textPaint);
            }
            //画线
            if (!lastOne) {
                shapePaint.setStrokeWidth(stepWidth);
                color = i < arrivedPosition - 1 ? stepArrivedColor : stepUnArrivedColor;
                shapePaint.setColor(color);
                // Starts at this circle's right edge and ends at the next center, where the next
                // circle drawn covers it.
                canvas.drawLine(stepRadius + curX, y, curX + distance, y, shapePaint);
            }
            //画标签
            if (hasLabel) {
                // RT shows only the current step's label, and every other style labels all steps.
                switch (stepStyle) {
                    case RT:
                        if (i == arrivedPosition - 1) {
                            drawLabel(canvas, y, i, curX);
                        }
                        break;
                    default:
                        drawLabel(canvas, y, i, curX);
                        break;
                }
            }
        }
    }

    private void drawLabel(Canvas canvas, float y, int i, int curX) {
        String label = labels.get(i);
        int color = i < arrivedPosition ? labelColor : stepUnArrivedColor;
        textPaint.setColor(color);
        textPaint.setTextSize(labelSize);
        // Subtracting the descent from the full font height makes the label's font box start
        // exactly spacing below the circle's bottom edge.
        canvas.drawText(label, curX, y + stepRadius + spacing + GraphicsUtil.getPaintFontHeight(textPaint) - textPaint.getFontMetrics().descent, textPaint);
    }

    public void addLabel(String text) {
        addLabel(text, -1);
    }

    /**
     * Empty text is ignored, and the list is created on the first accepted label. A negative
     * position appends; any other position inserts at that index, which must lie between 0 and the
     * current size or ArrayList.add throws.
     */
    public void addLabel(String text, int position) {
        if (!UltimateUtils.isEmpty(text)) {
            if (labels == null) {
                labels = new ArrayList<>();
            }
            if (position < 0) {
                labels.add(text);
            } else {
                labels.add(position, text);
            }
            invalidate();
        }
    }

    public void addStepText(String text) {
        addStepText(text, -1);
    }

    public void addStepText(String text, int position) {
        if (!UltimateUtils.isEmpty(text)) {
            if (stepTexts == null) {
                stepTexts = new ArrayList<>();
            }
            if (position < 0) {
                stepTexts.add(text);
            } else {
                stepTexts.add(position, text);
            }
            invalidate();
        }
    }

    public void setStepSize(int size) {
        stepSize = size;
        invalidate();
    }

    public void setArriveStepPosition(int position) {
        arrivedPosition = position;
        invalidate();
    }

    /**
     * Steps back once but never below the first step, so an arrivedPosition of 0 or 1 is left
     * unchanged.
     */
    public void goBack() {
        if (arrivedPosition > 1) {
            --arrivedPosition;
            invalidate();
        }
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
        // Spacing is part of the measured height, so a new layout is requested.
        requestLayout();
        invalidate();
    }

    public void setStepStyle(int style) {
        stepStyle = style;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Circle diameter plus vertical padding, plus spacing and one label line when labels exist.
     * EXACTLY specs are used as given. As a side effect it sets textPaint to labelSize, but render
     * sets the size again before each text.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = 0;
            result += stepRadius * 2 + getPaddingTop() + getPaddingBottom();
            if (!UltimateUtils.isCollectionEmpty(labels)) {
                textPaint.setTextSize(labelSize);
                result += spacing + GraphicsUtil.getPaintFontHeight(textPaint);
            }
        }
        return result;
    }

    /**
     * 描述:透明度(0~1)
     */
    private static int blendAlpha(int color, float fraction) {
        // Keeps RGB and scales only the alpha: alpha 255 with fraction 0.2 gives round(51.0) = 51.
        return Color.argb(Math.round(Color.alpha(color) * fraction), Color.red(color), Color.green(color), Color.blue(color));
    }

}
