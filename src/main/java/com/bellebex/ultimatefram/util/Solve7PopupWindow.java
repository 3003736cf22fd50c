/*
 * A PopupWindow built with MATCH_PARENT height and shown as a drop-down on API 24 or later resizes
 * itself to end at the screen bottom below its anchor.
 */
package com.bellebex.ultimatefram.util;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 解决 Android 7.0 起 showAsDropDown 时高度为 MATCH_PARENT 的 PopupWindow 盖住整个屏幕（不显示在 anchor 下方）的问题
 */
public class Solve7PopupWindow extends PopupWindow {
    private final boolean fillHeight;

    public Solve7PopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        // Fixed at construction; later setHeight calls do not change this flag.
        fillHeight = height == ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (fillHeight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 高度改为 anchor 底部到屏幕底部
            Rect rect = new Rect();
            anchor.getGlobalVisibleRect(rect);
            // Example: a screen height of 1920 and an anchor bottom at 300 give a height of 1620.
            setHeight(anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }
}
