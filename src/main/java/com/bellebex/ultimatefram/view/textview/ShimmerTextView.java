/*
 * Animates a repeating horizontal LinearGradient across the view's text paint. Settings come from
 * attributes or defaults in readAttributes, and the gradient is built once the first nonzero width
 * is known. Each onDraw shifts it by a tenth of the width and schedules the next frame after
 * interval milliseconds, so the animation is a self-posting redraw loop while enabled. The color,
 * position and tile-mode setters rebuild the gradient; interval and direction are read on the next
 * frame.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.bellebex.ultimatefram.R;

import java.util.Arrays;

public class ShimmerTextView extends CompatTextView {

    public ShimmerTextView(Context context) {
        this(context,null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without attrs the default colours, tile mode and interval are used until the setters
        // change them.
        readAttributes(attrs);
    }

    /**
     * Fallback palette, used by updateShader whenever colors is null.
     */
    private int[] defaultColors;

    private LinearGradient shader;
    private Matrix shaderMatrix;
    private Shader.TileMode tileMode;
    private boolean reverse;
    private int[] colors;
    private float[] positions;
    private int interval;

    /**
     * Captured once at the first nonzero size; later size changes do not rebuild the gradient.
     */
    private int width = 0;
    /**
     * Current horizontal translation of the gradient in pixels.
     */
    private int offset = 0;
    private boolean enable = true;

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
            int colorsId = typedArray.getResourceId(R.styleable.ShimmerTextView_shimmerColors, 0);
            if (colorsId != 0) {
                colors = getResources().getIntArray(colorsId);
            } else {
                // Without a color array resource, the default palette is loaded and colors stays
                // null.
                defaultColors = getResources().getIntArray(R.array.c_array_light);
            }

            // Mode 2 (REPEAT) is the default; any value other than 0, 1 or 2 throws.
            int tile = typedArray.getInt(R.styleable.ShimmerTextView_shimmerMode, 2);
            switch (tile) {
                case 0:
                    tileMode = Shader.TileMode.CLAMP;
                    break;
                case 1:
                    tileMode = Shader.TileMode.MIRROR;
                    break;
                case 2:
                    tileMode = Shader.TileMode.REPEAT;
                    break;
                default:
                    throw new IllegalArgumentException("Must is CLAMP,MIRROR or REPEAT");
            }

            reverse = typedArray.getBoolean(R.styleable.ShimmerTextView_shimmerReverse, false);

            CharSequence[] textArray = typedArray.getTextArray(R.styleable.ShimmerTextView_shimmerPosition);

            if (textArray != null) {
                positions = new float[textArray.length];
                for (int i = 0; i < textArray.length; i++) {
                    // Each entry is parsed as a float, and a non-numeric one throws
                    // NumberFormatException; with no positions the array stays null and the
                    // gradient spreads its colors evenly.
                    positions[i] = Float.valueOf(textArray[i].toString());
                }
            }
            // The default redraw delay is 100 ms.
            interval = typedArray.getInt(R.styleable.ShimmerTextView_shimmerInterval, 100);
            typedArray.recycle();
        } else {
            defaultColors = getResources().getIntArray(R.array.c_array_light);
            tileMode = Shader.TileMode.REPEAT;
            interval = 100;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (width == 0) {
            width = getMeasuredWidth();
            if (width > 0) {
                updateShader();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shader != null) {
            if (shaderMatrix == null)
                shaderMatrix = new Matrix();

            if (enable) {
                // With width 200, each frame moves the gradient 20 px; once offset passes 400 it
                // jumps to -200, restarting the sweep.
                offset += width / 10;
                if (offset > width * 2) {
                    offset = -width;
                }
                // Reverse negates the translation, so the sweep runs the other way.
                shaderMatrix.setTranslate(reverse ? -offset : offset, 0);
                shader.setLocalMatrix(shaderMatrix);
                // Each draw schedules the next one; while disabled no frame is scheduled, and
                // re-enabling does not itself request a draw.
                postInvalidateDelayed(interval);
            }
        }
    }

    /**
     * Set this view's shimmerEnable property.
     *
     * @param enabled
     *            The boolean value for this view's shimmerEnable property.
     */
    public void setShimmerEnable(boolean enabled) {
        enable = enabled;
    }

    /**
     * Set this view's shimmerMode property.
     *
     * @param tileMode
     *            The TileMode for this view's shimmerMode property.
     *
     */
    public void setShimmerMode(Shader.TileMode tileMode) {
        if (this.tileMode != tileMode) {
            this.tileMode = tileMode;
            updateShader();
        }
    }

    /**
     * Set this view's shimmerColors and shimmerPosition property.
     *
     * @param colorsId
     *            the color resource id for this view's shimmerColors property.
     * @param   positions
     *            the float array for this view's shimmerPosition property.
     */
    public void setShimmerColorPosition(int colorsId, float[] positions){
        int[] colors = getResources().getIntArray(colorsId);
        // Arrays.equals treats two nulls as equal and null against an array as different.
        boolean colorsChanged = !Arrays.equals(this.colors, colors);

        if(colorsChanged){
            this.colors = colors;
        }

        boolean positionsChanged = !Arrays.equals(this.positions, positions);
        if(positionsChanged){
            this.positions = positions;
        }

        if (colorsChanged || positionsChanged) {
            updateShader();
        }

    }
    /**
     * Set this view's shimmerInterval property.
     *
     * @param interval
     *            The interval for this view's shimmerInterval property.
     */
    public void setShimmerInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Set this view's shimmerReverse property.
     *
     * @param reverse
     *            The boolean value for this view's shimmerReverse property.
     */
    public void setShimmerReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Update the LinearGradient for the Shimmer effect
     */
    private void updateShader() {
        shader=null;
        // The gradient spans one width ending at x=0, and the tile mode repeats, mirrors or clamps
        // it beyond that span.
        shader = new LinearGradient(-width,
                0,
                0,
                0,
                colors==null?defaultColors:colors,
                positions,
                tileMode);
        // Setting the shader on the TextView's own paint makes the text itself draw with the
        // gradient.
        getPaint().setShader(shader);
    }
}
