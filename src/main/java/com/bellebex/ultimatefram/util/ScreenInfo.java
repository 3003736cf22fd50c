/*
 * Lazily created singleton that reads the default display's metrics once and stores them in static
 * fields. Each getter and converter passes the instance to UltimateUtils.isInitInApp before
 * reading those fields. The unit conversions scale by density for dip and by scaledDensity for sp.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.bellebex.ultimatefram.app.UltimateApplication;
import com.bellebex.ultimatefram.log.UltimateLogger;

/**
 * Get Device screen info
 */
public class ScreenInfo {

    /**
     * Built only by getInstance; the static fields keep their defaults until it runs.
     */
    private static ScreenInfo instance;

    private static int width = 0;// 宽
    private static int height = 0;// 高
    private static float density = 0;// 密度，改变这个密度只有再次创造该对象才能改变
    private static int densityDpi = 0;// 密度dpi
    private static float scaledDensity;
    private static float scale;

    public static ScreenInfo getInstance() {
        if (instance == null)
            instance = new ScreenInfo();
        return instance;
    }

    /**
     * The metrics are captured once, from the display as it was at creation; nothing here
     * refreshes them later.
     */
    private ScreenInfo() {
        WindowManager wm = (WindowManager) UltimateApplication.getAppInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
        // Divides the longer side by 1920, e.g. a 1080×2340 screen gives 2340 / 1920 ≈ 1.22.
        scale = width > height ? ((float) width) / 1920f : ((float) height) / 1920f;
        UltimateLogger.d("Width:" + width + "\tHeight:" + height + "\tDensity:" + density + "\tScale:" + scale + "\tScaleDensity:" + scaledDensity);
    }

    /**
     * 获取屏幕宽
     *
     * @return
     */
    public static int getWidth() {
        UltimateUtils.isInitInApp(instance);
        return width;
    }

    /**
     * 获取屏幕高
     *
     * @return
     */
    public static int getHeight() {
        UltimateUtils.isInitInApp(instance);
        return height;
    }

    /**
     * 获取屏幕密度
     *
     * @return
     */
    public static float getDensity() {
        UltimateUtils.isInitInApp(instance);
        return density;
    }

    /**
     * 获取屏幕dpi
     *
     * @return
     */
    public static int getDensityDpi() {
        UltimateUtils.isInitInApp(instance);
        return densityDpi;
    }

    public static float getScaleDensity() {
        UltimateUtils.isInitInApp(instance);
        return scaledDensity;
    }

    public static float getScale() {
        UltimateUtils.isInitInApp(instance);
        return scale;
    }

    /********************************** 屏幕尺寸转化 **********************************/
    /**
     * 换算:dip to px
     *
     * @param dip
     * @return
     */
    public static float dip2Px(float dip) {
        UltimateUtils.isInitInApp(instance);
        // Rounds to a whole pixel but returns a float, e.g. 10 dip at density 2.75 gives 27.5,
        // rounded to 28.
        return Math.round(dip * density);
    }

    /**
     * 换算:px to dip
     *
     * @param px
     * @return
     */
    public static float px2Dip(float px) {
        UltimateUtils.isInitInApp(instance);
        // No rounding here, unlike dip2Px.
        return px / density;
    }

    /**
     * 换算:px to sp
     *
     * @param px
     * @return
     */
    public static float px2sp(float px) {
        UltimateUtils.isInitInApp(instance);
        // scaledDensity includes the user's font-size setting, so the result follows that setting
        // as well as density.
        return (px / scaledDensity);
    }

    /**
     * 换算:sp to px
     *
     * @param sp
     * @return
     */
    public static float sp2px(float sp) {
        UltimateUtils.isInitInApp(instance);
        // The inverse of px2sp, again without rounding.
        return (sp * scaledDensity);
    }

}
