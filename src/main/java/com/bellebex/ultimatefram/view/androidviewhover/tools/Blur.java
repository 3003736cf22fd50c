/*
 * Gaussian-blurs a bitmap with the RenderScript blur intrinsic: the source is loaded into one
 * allocation, blurred into a second allocation of the same type, and copied into a mutable copy of
 * the source that is returned.
 */
package com.bellebex.ultimatefram.view.androidviewhover.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class Blur {

    public static Bitmap apply(Context context, Bitmap bitmap) {
        // Uses a default radius of 10; the blur intrinsic accepts radii above 0 and up to 25.
        return apply(context, bitmap, 10);
    }

    public static Bitmap apply(Context context, Bitmap bitmap, int radius) {
        Bitmap out = bitmap.copy(bitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);

        Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);

        output.copyTo(out);
        // The caller's bitmap is recycled here, so after this call only the returned copy may be
        // used.
        bitmap.recycle();

        rs.destroy();
        input.destroy();
        output.destroy();
        script.destroy();

        return out;
    }
}
