/*
 * Draws square avatars, either one bitmap over the whole area or two halves around a divider. The
 * canvas clip bounds are read once in the constructor, and every later draw targets that
 * rectangle. Scaling to the exact target size is done by SquareUtils.createScaledBitmap.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bellebex.ultimatefram.graphics.avatars.AvatarBorder;

/**
 * Draws centre-cropped bitmaps into the canvas bounds: one over the whole square, or two side by
 * side split by a divider of the border width and colour.
 */
public class SquareCanvas {

    private final SquareUtils squareUtils;

    private final AvatarBorder avatarBorder;

    private final Canvas canvas;

    private final Rect bounds;

    public SquareCanvas(SquareUtils squareUtils, AvatarBorder avatarBorder, Canvas canvas) {
        this.squareUtils = squareUtils;
        this.avatarBorder = avatarBorder;
        this.canvas = canvas;
        this.bounds = canvas.getClipBounds();
    }

    public void drawBitmap(Bitmap bitmap) {
        drawInto(bitmap, bounds);
    }

    public void drawBitmapLeft(Bitmap bitmap) {
        // Integer halving: border width 5 gives half 2. With bounds 0..100, centerX is 50, so the
        // left image spans 0..48, the divider 48..52 and the right image 52..100.
        int half = avatarBorder.getSquareWidth() / 2;
        drawInto(bitmap, new Rect(bounds.left, bounds.top, bounds.centerX() - half, bounds.bottom));
        Paint paint = new Paint();
        paint.setColor(avatarBorder.getColor());
        // Only this method paints the divider strip. drawBitmapRight leaves it alone.
        canvas.drawRect(bounds.centerX() - half, bounds.top, bounds.centerX() + half, bounds.bottom, paint);
    }

    public void drawBitmapRight(Bitmap bitmap) {
        int half = avatarBorder.getSquareWidth() / 2;
        drawInto(bitmap, new Rect(bounds.centerX() + half, bounds.top, bounds.right, bounds.bottom));
    }

    private void drawInto(Bitmap bitmap, Rect target) {
        // A border at least as wide as the bounds gives a zero or negative width, so no scaled
        // bitmap is requested. A null source rect draws the whole scaled bitmap into target.
        if (target.width() > 0 && target.height() > 0) {
            canvas.drawBitmap(squareUtils.createScaledBitmap(bitmap, target.width(), target.height()), null, target, null);
        }
    }
}
