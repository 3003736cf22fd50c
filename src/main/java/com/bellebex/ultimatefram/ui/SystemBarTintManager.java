/*
 * Colours the status bar on behalf of a fragment. isSystemBarSupported reports whether the
 * platform and window allow colouring. setupSystemBar applies the fragment's colour only when both
 * the activity and the fragment allow it, and on API 23+ it also picks dark or light icons. Only
 * the window is kept; the activity and fragment are passed on each call.
 */
package com.bellebex.ultimatefram.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 系统状态栏着色：由 UltimateActivity 创建，Fragment 内容加载后按 Fragment 的设置给状态栏上色
 */
public class SystemBarTintManager {
    private final Window window;

    public SystemBarTintManager(Activity activity) {
        window = activity.getWindow();
    }

    /**
     * 状态栏可着色（API 21 起，且非全屏）
     */
    public boolean isSystemBarSupported() {
        // A window with FLAG_FULLSCREEN hides the status bar, so it is reported as unsupported.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void setupSystemBar(UltimateActivity act, UltimateFragment frag) {
        if (!act.canSetSystemBarOnFragment() || !frag.canSetSystemBar()) {
            return;
        }
        int color = frag.getSystemStatusBarColor();
        // setStatusBarColor has no visible effect while the status bar is translucent or while the
        // window does not draw system bar backgrounds, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 浅色状态栏用深色图标，保证可读
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Perceived brightness uses integer weights of 0.299, 0.587 and 0.114. White gives
            // 255, so it counts as light and gets dark icons. Pure red gives 255*299/1000 = 76, so
            // it keeps light icons.
            boolean light = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 160;
            // Only the light-status-bar bit changes; all other visibility flags are kept.
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
