/*
 * Scales a bitmap to an exact size by cropping its center to the target aspect ratio and drawing
 * that region into a new ARGB_8888 bitmap of the target size. The source bitmap is only read,
 * never drawn into.
 */
package com.bellebex.ultimatefram.graphics.avatars.square.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class SquareUtils {

    public Bitmap createScaledBitmap(Bitmap unscaledBitmap, int width, int height) {
        Rect croppedImageSize = getCenterCropRect(unscaledBitmap.getWidth(),
                unscaledBitmap.getHeight(),
                width,
                height);
        Rect targetRect = new Rect(0, 0, width, height);
        Bitmap dest = Bitmap.createBitmap(targetRect.width(), targetRect.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(unscaledBitmap, croppedImageSize, targetRect, null);
        return dest;
    }

    private Rect getCenterCropRect(int sourceWidth, int sourceHeight, int targetWidth,
                                   int targetHeight) {
        Rect croppedImageSize;
        float targetRatio = (float) targetWidth / targetHeight;
        float ratio = (float) sourceWidth / sourceHeight;
        // For a 200x100 source and a 50x50 target, ratio 2 exceeds targetRatio 1, so w is 100,
        // left is 50, and the crop is (50, 0, 150, 100); a taller source is trimmed at the top and
        // bottom instead.
        if (ratio > targetRatio) {
            int w = (int) (sourceHeight * targetRatio);
            int left = (sourceWidth - w) / 2;
            croppedImageSize = new Rect(left, 0, left + w, sourceHeight);
        } else {
            int h = (int) (sourceWidth / targetRatio);
            int top = (sourceHeight - h) / 2;
            croppedImageSize = new Rect(0, top, sourceWidth, top + h);
        }
        return croppedImageSize;
    }
}
