/*
 * Horizontal strip of text segments joined edge to edge, with rounded outer ends, an optional
 * border and an optional small triangle on one side; tapping a segment selects it. onMeasure sizes
 * the strip from the text widths and paddings. onDraw lays out and paints each segment and records
 * its right edge. dispatchTouchEvent hit-tests finger-up positions against those recorded edges,
 * so nothing can be selected before the first draw. Size setters take dp, store pixels and request
 * a new layout.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnakeView extends View {

    private Paint textPaint;
    private Paint backupPaint;
    private Paint shapePaint;
    private List<String> snakeTexts;
    /**
     * Right edge in pixels of each segment, keyed by position. It is cleared and rebuilt on every
     * draw and read by dispatchTouchEvent for hit-testing.
     */
    private Map<Integer, Float> itemRightEdges;
    private final int minimumSize = 3;
    private final int maximumSize = 5;
    private int fontHeight;
    private int triangleVisibility = View.VISIBLE;
    private int currentSelectItem;
    /**
     * Pixels. It is both the space reserved beside the strip and half the length of the triangle's
     * base.
     */
    private float triangleLength;
    private float strokeWidth;
    private int backgroundColor = Color.BLACK;
    private int selectedBackgroundColor = Color.TRANSPARENT;
    private int textColor = Color.WHITE;
    private int selectedTextColor = Color.TRANSPARENT;
    private int strokeColor = Color.WHITE;
    /**
     * Takes one of the nested SnakeView.Gravity constants, which decides where the triangle sits
     * and where its space is reserved.
     */
    private int triangleGravity = Gravity.END;
    private int cornerRadius = (int) ScreenInfo.dip2Px(4);
    private int horizontalPadding = (int) ScreenInfo.dip2Px(7);
    private int verticalPadding = (int) ScreenInfo.dip2Px(4);

    private OnSnakeItemClickListener itemClickListener;

    public void setTextColor(int textColor, int selectedTextColor) {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
    }

    public void setSnakeBackgroundColor(int backgroundColor, int selectedBackgroundColor) {
        this.backgroundColor = backgroundColor;
        this.selectedBackgroundColor = selectedBackgroundColor;
    }

    public SnakeView(Context context) {
        this(context, null);
    }

    public SnakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnakeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    private void initPaints() {
        snakeTexts = new ArrayList<>();
        itemRightEdges = new HashMap<>();
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(Compatible.compatTextSize(50));
        textPaint.setTextAlign(Paint.Align.CENTER);
        backupPaint = new Paint();
        backupPaint.setColor(Color.WHITE);
        backupPaint.setTextSize(Compatible.compatTextSize(50));
        backupPaint.setTextAlign(Paint.Align.CENTER);
        shapePaint = new Paint();
        shapePaint.setAntiAlias(true);

        fontHeight = (int) GraphicsUtil.getPaintFontHeight(textPaint);
        // Runs while triangleGravity still holds its END default, so the starting length is 3 dp.
        setTriangleLength(triangleGravity == Gravity.TOP || triangleGravity == Gravity.BOTTOM ? 5:3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        itemRightEdges.clear();
        // An empty strip paints nothing, not even the triangle.
        if (getSnakeSize() > 0) {
            float strokeWidth = getSnakeStrokeWidth();
            // INVISIBLE still counts as shown: its space is reserved and a transparent triangle is
            // drawn. GONE reserves nothing.
            boolean triangleShown = triangleVisibility == VISIBLE || triangleVisibility == INVISIBLE;
            // A START triangle shifts the first segment right by triangleLength, and a TOP
            // triangle shifts every segment down by the same amount.
            int currentX = triangleShown && triangleGravity == Gravity.START ? (int) triangleLength : 0;
            float segmentTop = triangleShown && triangleGravity == Gravity.TOP ? triangleLength : 0;
            for (int position = 0; position < getSnakeSize(); position++) {
                shapePaint.setColor(Color.BLACK);
                String text = getSnakeText(position);
                float fontWidth = GraphicsUtil.getPaintFontWidth(textPaint, text);

                // currentX advances inside the constructor call, and the compound assignment
                // truncates to int. A 54.6 px segment starting at 0 gets right = 54, and the next
                // starts there. Height is fontHeight + 2 * verticalPadding, with top at 0, or below
                // a TOP triangle.
                RectF bounds = new RectF(currentX, segmentTop, currentX += (fontWidth + horizontalPadding * 2), segmentTop + verticalPadding * 2 + fontHeight);

                // Stored before painting so touch handling can find this segment. The next segment
                // starts at this edge, so neighbours share one x.
                itemRightEdges.put(position, bounds.right);

                shapePaint.setStyle(Paint.Style.FILL);
                shapePaint.setColor(backgroundColor);
                // drawSnakeItem replaces the fill color with the selected or normal background, so
                // the setColor above only prepares the style.
                drawSnakeItem(canvas, position, bounds, shapePaint);
                if (strokeWidth > 0) {
                    drawItemBorder(canvas, position, bounds);
                }

                Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
                // Centers the font box vertically in the segment. With top 0, bottom 40, metrics
                // top -30 and bottom 8, the baseline is (40 + 0 - 8 + 30) / 2 = 31, so the glyph
                // box runs from 1 to 39.
                float baseline = (bounds.bottom + bounds.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2f;
                if (currentSelectItem == position) {
                    textPaint.setColor(selectedTextColor);
                } else {
                    textPaint.setColor(textColor);
                }
                canvas.drawText(text, bounds.centerX(), baseline, textPaint);
            }
            shapePaint.setColor(Color.BLACK);
            shapePaint.setStyle(Paint.Style.FILL);
            Path shapePath = new Path();
            // VISIBLE paints black and INVISIBLE paints transparent. Any other value, such as
            // GONE, returns before the path is built.
            switch (triangleVisibility) {
                case INVISIBLE:
                    shapePaint.setColor(Color.TRANSPARENT);
                    break;
                case VISIBLE:
                    break;
                default:
                    return;
            }
            switch (triangleGravity) {
                case Gravity.START:
                    // Left-pointing arrow inside the reserved space: its base is at x =
                    // triangleLength, spanning triangleLength above and below the view's middle,
                    // and its tip is at x = 0.
                    shapePath.moveTo(triangleLength, getHeight() / 2 - triangleLength);
                    shapePath.lineTo(triangleLength, getHeight() / 2 + triangleLength);
                    shapePath.lineTo(0, getHeight() / 2);
                    break;
                case Gravity.TOP:
                    // Upward arrow centered horizontally, with its tip at y = 0 and its base at y
                    // = triangleLength, where the segments begin.
                    shapePath.moveTo(getWidth()/2 - triangleLength, triangleLength);
                    shapePath.lineTo(getWidth()/2 + triangleLength, triangleLength);
                    shapePath.lineTo(getWidth()/2,0);
                    break;
                case Gravity.END:
                    // currentX now holds the last segment's right edge, so the right-pointing
                    // arrow starts where the strip ends.
                    shapePath.moveTo(currentX, getHeight() / 2 - triangleLength);
                    shapePath.lineTo(currentX, getHeight() / 2 + triangleLength);
                    shapePath.lineTo(currentX + triangleLength, getHeight() / 2);
                    break;
                case Gravity.BOTTOM:
                    // Downward arrow centered horizontally, with its base at verticalPadding +
                    // fontHeight and its tip triangleLength below that.
                    shapePath.moveTo(getWidth()/2 - triangleLength,verticalPadding + fontHeight);
                    shapePath.lineTo(getWidth()/2 + triangleLength,verticalPadding + fontHeight);
                    shapePath.lineTo(getWidth()/2,verticalPadding + fontHeight + triangleLength);
                    break;
            }
            shapePath.close();
            canvas.drawPath(shapePath, shapePaint);
        }
    }

    /**
     * Picks the selected or normal background. The first segment draws a square rectangle to the
     * right of the corner radius plus stroke width, then a rounded rectangle over the full bounds,
     * which supplies the rounded left corners. The last segment mirrors this on the right, and
     * middle segments are plain rectangles.
     */
    private void drawSnakeItem(Canvas canvas, int position, RectF bounds, Paint customizedShapePaint) {
        if (currentSelectItem == position) {
            customizedShapePaint.setColor(selectedBackgroundColor);
        } else {
            customizedShapePaint.setColor(backgroundColor);
        }
        if (position == 0) {
            canvas.drawRect(bounds.left + cornerRadius + getSnakeStrokeWidth(), bounds.top, bounds.right, bounds.bottom, customizedShapePaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, customizedShapePaint);
        } else if (position == getSnakeSize() - 1) {
            canvas.drawRect(bounds.left, bounds.top, bounds.right - cornerRadius - getSnakeStrokeWidth(), bounds.bottom, customizedShapePaint);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, customizedShapePaint);
        } else {
            canvas.drawRect(bounds, customizedShapePaint);
        }
    }

    /**
     * Outlines one segment with a new GradientDrawable. The radii array holds x,y pairs for
     * top-left, top-right, bottom-right and bottom-left, so the first segment rounds its left
     * corners and the last its right ones. Every later segment's bounds are widened left by the
     * stroke width, so its left stroke overlaps the previous segment's right stroke.
     */
    private void drawItemBorder(Canvas canvas, int position, RectF bounds) {
        GradientDrawable drawable = createBorderDrawable();
        drawable.setStroke((int) getSnakeStrokeWidth(), strokeColor);
        drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
        if (position == 0) {
            drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius});
        } else if (position == getSnakeSize() - 1) {
            drawable.setBounds((int) (bounds.left - getSnakeStrokeWidth()), (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.setCornerRadii(new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0});
        } else {
            drawable.setBounds((int) (bounds.left - getSnakeStrokeWidth()), (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, 0, 0});
        }
        drawable.draw(canvas);
    }

    @NonNull
    private GradientDrawable createBorderDrawable() {
        return new GradientDrawable();
    }

    /**
     * Returns true for every event without calling super, so the whole gesture is consumed and
     * onTouchEvent never runs. Only ACTION_UP selects. Item 0 matches any x left of its right
     * edge, including a START triangle's area. Item i matches x strictly between the edges of
     * items i - 1 and i, so a release exactly on a shared edge selects nothing.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float currentX = event.getX();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for(int i = 0;i < itemRightEdges.size(); i++){
                Float rightEdge = itemRightEdges.get(i);
                if(i == 0) {
                    if (currentX < rightEdge) {
                        currentSelectItem = i;
                        if (itemClickListener != null) {
                            itemClickListener.onSnackItemClick(this, i, getSnakeText(i));
                        }
                    }
                }else{
                    float leftEdge = itemRightEdges.get(i - 1);
                    if(currentX < rightEdge && currentX > leftEdge){
                        currentSelectItem = i;
                        if (itemClickListener != null) {
                            itemClickListener.onSnackItemClick(this, i, getSnakeText(i));
                        }
                    }
                }
                // Repaints after each item is checked, so the new selection colors show even when
                // no listener is set.
                invalidate();
            }
        }
        return true;
    }

    public void setOnItemClickListener(OnSnakeItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public int getItemCount() {
        return getSnakeSize();
    }

    /**
     * The measured width depends on the texts, so both add methods request a new layout as well as
     * a redraw.
     */
    public void addSnakeText(String text) {
        snakeTexts.add(text);
        requestLayout();
        invalidate();
    }

    public void addSnakeText(List<String>texts){
        snakeTexts.addAll(texts);
        requestLayout();
        invalidate();
    }

    public void cleanSnakeText(){
        snakeTexts.clear();
        invalidate();
    }

    public void setTriangleGravity(int triangleGravity) {
        this.triangleGravity = triangleGravity;
        invalidate();
    }

    public void setTriangleVisibility(int triangleVisible) {
        this.triangleVisibility = triangleVisible;
        requestLayout();
    }

    public void setTriangleLength(float length) {
        this.triangleLength = ScreenInfo.dip2Px(length);
        requestLayout();
    }

    public void setSnakeStrokeWidth(float strokeWidth) {
        this.strokeWidth = ScreenInfo.dip2Px(strokeWidth);
        requestLayout();
    }

    public float getSnakeStrokeWidth() {
        return strokeWidth;
    }

    public int getCurrentSelectItem() {
        return currentSelectItem;
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = (int) ScreenInfo.dip2Px(horizontalPadding);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY specs are used as given. Otherwise the width is the padding, plus each text's width
     * and two horizontal paddings, plus triangleLength for a shown START or END triangle. The +=
     * truncates to int at each step: texts of 60.7 and 40.5 px with horizontalPadding 14 and a 9
     * px END triangle give 88, then 156, then 165, plus padding.
     */
    private int measureWidth(int widthMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = 0;
            result += getPaddingLeft() + getPaddingRight();
            int snakeItemCount = getSnakeSize();
            for (int position = 0; position < snakeItemCount; position++) {
                String text = getSnakeText(position);
                result += GraphicsUtil.getPaintFontWidth(textPaint, text) + horizontalPadding * 2;
            }
            if(triangleVisibility == VISIBLE||triangleVisibility == INVISIBLE) {
                if(triangleGravity == Gravity.START || triangleGravity == Gravity.END) {
                    result += triangleLength;
                }
            }
        }
        return result;
    }

    private String getSnakeText(int position) {
        return snakeTexts.get(position);
    }

    private int getSnakeSize() {
        return snakeTexts.size();
    }

    /**
     * One text line plus two vertical paddings and the view padding, plus triangleLength when a
     * shown triangle sits at TOP or BOTTOM. EXACTLY specs are used as given.
     */
    private int measureHeight(int heightMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            result = 0;
            result += getPaddingTop() + getPaddingBottom();
            result += verticalPadding * 2 + fontHeight;
            if(triangleVisibility == VISIBLE||triangleVisibility == INVISIBLE) {
                if(triangleGravity == Gravity.TOP || triangleGravity == Gravity.BOTTOM) {
                    result += triangleLength;
                }
            }
        }
        return result;
    }

    /**
     * Called for a release that lands on a segment, after currentSelectItem already holds the new
     * position.
     */
    public interface OnSnakeItemClickListener {
        void onSnackItemClick(SnakeView snakeView, int position, String text);
    }

    public static final class Gravity {
        public static final int START = 1;
        public static final int TOP = 2;
        public static final int END = 3;
        public static final int BOTTOM = 4;
    }
}
