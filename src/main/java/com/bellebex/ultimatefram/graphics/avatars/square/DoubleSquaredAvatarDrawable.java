/*
 * Draws two bitmaps side by side as one square avatar by wrapping each canvas in a SquareCanvas
 * from the provider and giving it the left bitmap, then the right one. Where each bitmap lands and
 * how the border is applied is decided by SquareCanvas.
 */
package com.bellebex.ultimatefram.graphics.avatars.square;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bellebex.ultimatefram.graphics.avatars.square.utils.SquareCanvas;
import com.bellebex.ultimatefram.graphics.avatars.square.utils.SquareCanvasProvider;

public class DoubleSquaredAvatarDrawable extends Drawable {

    private final Bitmap bitmapLeft, bitmapRight;

    private final SquareCanvasProvider squareCanvasProvider;

    public DoubleSquaredAvatarDrawable(SquareCanvasProvider squareCanvasProvider, Bitmap bitmapLeft,
                                       Bitmap bitmapRight) {
        this.squareCanvasProvider = squareCanvasProvider;
        this.bitmapLeft = bitmapLeft;
        this.bitmapRight = bitmapRight;
    }

    @Override
    public void draw(Canvas canvas) {
        // A new SquareCanvas is made on each draw, since it is bound to the canvas passed in for
        // that call.
        SquareCanvas squareCanvas = squareCanvasProvider.getSquareCanvas(canvas);
        squareCanvas.drawBitmapLeft(bitmapLeft);
        squareCanvas.drawBitmapRight(bitmapRight);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
