/*
 * Base for views that draw themselves on a Canvas. Every constructor path calls
 * disableHardwareAccelerated and then the subclass's init. The final onDraw hands each frame to
 * the subclass's render.
 */
package com.bellebex.ultimatefram.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

/**
 * 通过 canvas 渲染的组件
 *
 */
public abstract class GraphicalView extends View {

    public GraphicalView(Context context) {
        this(context, null);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableHardwareAccelerated();
        // init runs inside the base constructor, so the subclass's own field initializers have not
        // run yet when it is called. Here defStyleRes is passed as 0.
        init(context, attrs, defStyleAttr, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GraphicalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        disableHardwareAccelerated();
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 初始化
     * */
    protected abstract void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes);

    /**
     * 渲染
     * */
    protected abstract void render(Canvas canvas);

    /**
     * Final, so subclasses cannot replace drawing and implement render instead.
     */
    @Override
    final protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        render(canvas);
    }

    protected void disableHardwareAccelerated() {
        if (!isHardwareAccelerated()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

}
