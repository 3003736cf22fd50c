/*
 * Draws solid divider lines between RecyclerView items and reserves space for them. Orientation 1,
 * for vertical lists, puts a line of the given thickness under each child. Orientation 0 puts a
 * line to the right of each child. getItemOffsets makes room for the line, and onDraw paints it in
 * the same place, just past each child's margin. In vertical mode the footer gets no line.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * Ultimate的分割
 */

public class UltimateItemDecoration extends RecyclerView.ItemDecoration {
    private Paint paint;
    /**
     * 分割线的方向，默认为1，垂直，0为水平分割
     */
    private int orientation = 1;

    /**
     * 分割的大小
     */
    private int spacing = 1;

    /**
     * 注意，这里的spacing判定单位是dp
     *
     * @param context     上下文
     * @param orientation 方向，1为垂直列表，0为水平列表
     * @param spacing     厚度
     * @param color       颜色
     */
    public UltimateItemDecoration(Context context, int orientation, float spacing, int color) {
        // Thickness is given in dp and converted to pixels once here. Any orientation other than 0
        // or 1 throws.
        this.orientation = orientation;
        this.spacing = (int) ScreenInfo.dip2Px(spacing);
        if (orientation != 1 && orientation != 0) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public UltimateItemDecoration(Context context, int orientation) {
        // The int overloads pass through the dp constructor with color 0.
        this(context, orientation, 1);
    }

    public UltimateItemDecoration(Context context, int orientation, int spacing) {
        this(context, orientation, spacing, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 1) {
            drawHorizontalDivider(c, parent);
        } else {
            drawVerticalDivider(c, parent);
        }
    }

    //在每个item下方画一条水平分割线
    private void drawHorizontalDivider(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The line spans the list's width between its paddings and starts just below each child's
        // bottom margin. Example: a child bottom of 100, a margin of 0 and a spacing of 2 fill y
        // 100 to 102.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //footView不绘制底部的线
            View child = parent.getChildAt(i);
            // The footer is skipped by id here, which matches the zero offset it gets in
            // getItemOffsets.
            if (child.getId() == R.id.ultimate_recycler_footer)
                continue;
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + spacing, paint);
        }
    }

    //在每个item右侧画一条垂直分割线
    private void drawVerticalDivider(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left = child.getRight() + params.rightMargin;
            // The strip starts just past the child's right margin and runs the list's height
            // between its paddings.
            c.drawRect(left, top, left + spacing, bottom, paint);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        if (orientation == 1) {
            // The footer gets no bottom offset whether it is found by id or by type. Every other
            // item reserves exactly the space the line is drawn in.
            if (view.getId() == R.id.ultimate_recycler_footer || view instanceof UltimateRecyclerFooter)
                return;
            outRect.set(0, 0, 0, spacing);
        } else {
            outRect.set(0, 0, spacing, 0);
        }
    }
}
