/*
 * LinearLayout that passes its left, top, right and bottom edges to one optional listener each
 * time onLayout runs. The callback comes after the children are laid out, and it fires even when
 * changed is false.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ResizeLayout extends LinearLayout {

    private OnResizeListener resizeListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (resizeListener != null) {
            resizeListener.OnResize(l, t, r, b);
        }
    }

    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public interface OnResizeListener {
        void OnResize(int l, int t, int r, int b);
    }
}
