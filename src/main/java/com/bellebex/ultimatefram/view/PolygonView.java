/*
 * Custom view that reads a shape type and fill color from XML attributes and paints the shape
 * across its full width and height. Each constructor sets the line color and then loads the
 * attributes, which also creates the Paint. Setters change the state and call invalidate so onDraw
 * repaints with the new values. The hollow flag switches the paint between outline and fill.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.bellebex.ultimatefram.R;

public class PolygonView extends View {

    /**
     * Declaration order matters, because the integer XML attribute is used as an index into
     * values(): 0 is square and 1 is triangle.
     */
    public enum Polygon{
        square,triangle,trapezoid,circle,pentagon
    }

    private Polygon polygonType = Polygon.square;
    private boolean hollow;
    private int polygonColor;
    private Paint paint;
    private int lineColor;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PolygonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        lineColor = Color.BLACK;
        loadAttributes(attrs);
    }

    @TargetApi(21)
    public PolygonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        lineColor = Color.BLACK;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attributeSet){
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,R.styleable.PolygonView);
        // An absent type defaults to index 1, triangle. A stored value outside 0 to 4 makes
        // values()[type] throw.
        int type = typedArray.getInt(R.styleable.PolygonView_polygonType,1);
        polygonColor = typedArray.getColor(R.styleable.PolygonView_polygonColor,Color.BLACK);
        polygonType = Polygon.values()[type];
        typedArray.recycle();
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(hollow ? Paint.Style.STROKE:Paint.Style.FILL);
        paint.setColor(polygonColor);
        switch (polygonType){
            case triangle:
                Path path = new Path();
                // Isosceles triangle filling the bounds, with its apex at the top center and its
                // base along the bottom edge. A 100 by 80 view gives the points (50,0), (100,80)
                // and (0,80).
                path.moveTo(width / 2,0);
                path.lineTo(width,height);
                path.lineTo(0,height);
                path.close();
                canvas.drawPath(path,paint);
                break;
        }
    }

    public void setHollow(boolean hollow) {
        this.hollow = hollow;
        invalidate();
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public void setPolygonColor(int polygonColor) {
        this.polygonColor = polygonColor;
        invalidate();
    }

    public void setPolygonType(Polygon polygonType) {
        this.polygonType = polygonType;
        invalidate();
    }
}
