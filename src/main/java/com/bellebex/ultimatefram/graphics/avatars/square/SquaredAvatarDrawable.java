/*
 * Draws a single bitmap as a square avatar, leaving all placement and border drawing to a
 * SquareCanvas that the provider builds around each canvas passed to draw.
 */
package com.bellebex.ultimatefram.graphics.avatars.square;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.bellebex.ultimatefram.graphics.avatars.square.utils.SquareCanvas;
import com.bellebex.ultimatefram.graphics.avatars.square.utils.SquareCanvasProvider;

public class SquaredAvatarDrawable extends Drawable {

    private final Bitmap bitmap;

    private final SquareCanvasProvider squareCanvasProvider;

    public SquaredAvatarDrawable(SquareCanvasProvider squareCanvasProvider, Bitmap bitmap) {
        this.squareCanvasProvider = squareCanvasProvider;
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // Each draw call gets its own SquareCanvas bound to that call's canvas, while the bitmap
        // stays the same from one call to the next.
        SquareCanvas squareCanvas = squareCanvasProvider.getSquareCanvas(canvas);
        squareCanvas.drawBitmap(bitmap);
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
