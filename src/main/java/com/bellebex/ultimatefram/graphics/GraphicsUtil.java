/*
 * Small stateless helpers for bitmaps and paint text: the memory a bitmap takes, a paint's line
 * height and text width, a grey copy of a bitmap, and a bitmap drawn from any drawable. Each
 * method works on its arguments alone.
 */
package com.bellebex.ultimatefram.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * 图形工具
 */
public class GraphicsUtil {

    /**
     * bitmap 占用的内存字节数
     */
    public static int getBitmapAllocationByteCount(Bitmap bitmap) {
        // getAllocationByteCount exists only from API 19. It can be larger than getByteCount when
        // a reused bitmap's buffer is bigger than its current size, so older devices report only
        // the current pixel size.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? bitmap.getAllocationByteCount() : bitmap.getByteCount();
    }

    /**
     * 文字高度（descent - ascent）
     */
    public static float getPaintFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so the subtraction gives the full line height, e.g. ascent -30 and
        // descent 8 give 38.
        return fm.descent - fm.ascent;
    }

    public static float getPaintFontWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * 灰度图（新 bitmap）
     */
    public static Bitmap toGray(Bitmap bitmap) {
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps each pixel to its luminance and keeps alpha. The source bitmap is only
        // read, and the grey pixels go into the new bitmap.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            // Returns the drawable's own bitmap, not a copy, so a caller that recycles it also
            // breaks the drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, and createBitmap throws on zero or
        // negative sizes, so each side is at least 1 pixel.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these bounds after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
