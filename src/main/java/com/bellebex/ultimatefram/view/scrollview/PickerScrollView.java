/*
 * A touch-driven wheel picker that draws a list of Pickers entries around the vertical center,
 * scaling each entry's text size and alpha by its distance from the middle. setData keeps the
 * caller's list, and the view then rotates that same list in place, so the entry at selectedIndex
 * is the chosen one while entries move past it. Drags shift scrollOffset and rotate the list one
 * step at a time. On release, a Timer ticks every 10 ms and posts to a Handler that eases
 * scrollOffset back to zero and then reports the centered entry. onMeasure must run before
 * anything is drawn.
 */
package com.bellebex.ultimatefram.view.scrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.view.scrollview.bean.Pickers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "ClickableViewAccessibility"})
/**
 * 选择器的滚轮滚到
 */
public class PickerScrollView extends View {

    public static final String TAG = "PickerView";

    // Pixels that scrollOffset moves toward zero on each 10 ms tick, and also the distance at
    // which the handler snaps to 0.
    public static final float SPEED = 2; // 滚动速度

    // Spacing between neighbouring entries is MARGIN_ALPHA * minTextSize; with minTextSize 50 that
    // is 140 px, and a drag rotates the list once the offset passes half of it (70 px).
    public static final float MARGIN_ALPHA = 2.8f; // 相邻选项间距与最小字号的比值

    //最大字体大小
    private float maxTextSize = 20;
    //最小字体大小
    private float minTextSize = 10;
    //最大透明度
    private float maxAlpha = 255;
    //最小透明度
    private float minAlpha = 120;
    //修饰颜色
    private int textColor = 0x333333;

    //数据集
    private List<Pickers> pickers;
    //滚动显示的项目条数中间数
    private int selectedIndex;

    //画笔
    private Paint paint;
    //历史点
    private float lastTouchY;
    //缓慢滚动offs距离
    private float scrollOffset = 0;

    private Timer timer;
    private ScrollTask scrollTask;

    private onSelectListener listener;

    /**
     * PickerScrollView完成选择回调接口
     * 滑动完成调用方法
     */
    public interface onSelectListener {
        void onSelect(Pickers picker);
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;

    }

    private void notifySelected() {
        if (listener != null) {
            // Passes the entry currently at the center; only the handler calls this, when an eased
            // scroll finishes.
            listener.onSelect(pickers.get(selectedIndex));
        }
    }

    public void setData(List<Pickers> datas) {
        // The list is kept by reference, so the rotations below reorder the caller's own list.
        this.pickers = datas;
        // For 5 entries the center index is 2; an empty list gives 0, and onDraw then draws
        // nothing.
        selectedIndex = datas.size() / 2; // 获取选择项目中间数index
        invalidate();
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        // For 5 entries and selected 4, distance is 2 - 4 = -2, so two forward rotations move that
        // entry from index 4 to 2 while selectedIndex counts down to 2 as well.
        int distance = pickers.size() / 2 - selectedIndex;
        if (distance < 0) {
            for (int i = 0; i < -distance; i++) {
                rotateForward();
                selectedIndex--;
            }
        } else if (distance > 0) {
            for (int i = 0; i < distance; i++) {
                rotateBackward();
                selectedIndex++;
            }
        }
        invalidate();

    }

    public void setSelected(String selectedID) {
        // Delegates on the first entry for which equals(selectedID) holds; with no such entry
        // nothing changes.
        for (int i = 0; i < pickers.size(); i++) {
            if (pickers.get(i).equals(selectedID)) {
                setSelected(i);
                return;
            }
        }
    }

    // 将第一项移到末尾
    private void rotateForward() {
        // Shifts every entry down one index; used when a drag passes half the spacing upward.
        Pickers p = pickers.get(0);
        pickers.remove(0);
        pickers.add(p);
    }

    // 将最后一项移到开头
    private void rotateBackward() {
        // Shifts every entry up one index; used when a drag passes half the spacing downward.
        Pickers p = pickers.get(pickers.size() - 1);
        pickers.remove(pickers.size() - 1);
        pickers.add(0, p);
    }


    private int viewHeight;
    private int viewWidth;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        //按照View的高度计算字体大小
        maxTextSize = viewHeight / 8.0f;
        minTextSize = maxTextSize / 2f;
        // onDraw draws nothing until this flag is set, since sizes and the center point come from
        // the measurement.
        measured = true;

        invalidate();
    }


    public PickerScrollView(Context context) {
        super(context);
        init();
    }

    public PickerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        timer = new Timer();
        pickers = new ArrayList<>();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new Timer();
            if (scrollTask != null) {
                scrollTask = new ScrollTask(handler);
                timer.schedule(scrollTask, 0, 10);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped here and rebuilt in
            // onAttachedToWindow.
            timer.cancel();
            timer = null;
        }
    }

    private boolean measured = false;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured && !pickers.isEmpty()) {
            drawPickers(canvas);
        }
    }


    /**
     * 重绘
     *
     * @param canvas 画布
     */
    private void drawPickers(Canvas canvas) {
        //中间的
        float scale = computeScale(viewHeight / 4.0f, scrollOffset);

        // The center entry's scale uses a quarter of the view height as falloff: with height 800
        // and scrollOffset 100, computeScale gives 1 - (100/200)^2 = 0.75, so the size is
        // 50*0.75+50 = 87.5 and the alpha 135*0.75+120 truncates to 221.
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));  // 控制文字显示layout的中间

        int index = selectedIndex;
        canvas.drawText(pickers.get(index).getShowConetnt(), x, baseline, paint);

        //上边的
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            // Entries above the center run down to index 0 and those below up to the last index,
            // so every entry is drawn, and far ones are clamped to minimum size and alpha.
            drawPicker(canvas, i, -1);
        }
        //下边的
        for (int i = 1; (selectedIndex + i) < pickers.size(); i++) {
            drawPicker(canvas, i, 1);
        }
    }

    /**
     * @param type           -1 上边 ；1下边
     */
    private void drawPicker(Canvas canvas, int rawOffsetIndex, int type) {
        // d is the distance from the center line: i steps of spacing, minus scrollOffset above and
        // plus it below, so y = center + type*d moves all entries by the same scrollOffset. For
        // i=1 above, with spacing 140 and offset 20, d = 120 and y lies 120 px above center.
        float d = MARGIN_ALPHA * minTextSize * rawOffsetIndex + type * scrollOffset;
        float scale = computeScale(viewHeight / 4.0f, d);
        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        paint.setTextSize(size);
        paint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));// 设置透明度
        float y = (float) (viewHeight / 2.0 + type * d);// viewHeight/2.0 +
        // 中心点距离 +
        // type*d
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();//获取字体距离顶部的高度
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));

        int index = selectedIndex + type * rawOffsetIndex;
        canvas.drawText(pickers.get(index).getShowConetnt(), (float) (viewWidth / 2.0), baseline, paint);
    }


    /**
     * 根据选项之间距离计算百分比
     *
     * @param spalce 间隔
     */
    private float computeScale(float spalce, float offset) {
        // Scale falls with the square of the distance ratio and reaches 0 at one falloff span (a
        // quarter of the height), where it is clamped, so further entries all get minTextSize and
        // minAlpha.
        float s = (float) (1 - Math.pow(offset / spalce, 2));// 这个百分比意味着中心点的位置最大 - 字体透明度
        return s < 0 ? 0 : s;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * 按下
     */
    private void onTouchDown(MotionEvent event) {
        if (scrollTask != null) {
            // A new touch stops any easing in progress, so the finger takes over from the current
            // offset.
            scrollTask.cancel();
            scrollTask = null;
        }

        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event) {
        scrollOffset += (event.getY() - lastTouchY);

        // Past half the spacing, the list rotates by one and the offset is pulled back by a full
        // spacing so the drawing stays continuous: with spacing 140, an offset of 75 becomes -65
        // after rotateBackward. At most one rotation happens per move event.
        if (scrollOffset > ((MARGIN_ALPHA * minTextSize) / 2)) {
            rotateBackward();
            scrollOffset -= MARGIN_ALPHA * minTextSize;
        } else if (scrollOffset < ((-MARGIN_ALPHA * minTextSize) / 2)) {
            rotateForward();
            scrollOffset += MARGIN_ALPHA * minTextSize;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event) {
        // A release with almost no offset snaps to zero and returns without animating, so the
        // listener is not notified.
        if (Math.abs(scrollOffset) < 0.0001) { // 特殊情况直接绘制
            scrollOffset = 0;
            return;
        }

        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        timer.schedule(scrollTask, 0, 10);

    }

    class ScrollTask extends TimerTask {

        Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer's thread, so it only posts a message; the offset change and
            // invalidate happen on the handler's looper thread.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    // The no-argument Handler binds to the looper of the thread that builds the view. Each message
    // moves scrollOffset toward zero by SPEED: from 65 it takes 32 ticks to reach 1, which is then
    // snapped to 0.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 如果偏移量 < SPEED，移到selectItem上
            if (Math.abs(scrollOffset) < SPEED) {
                scrollOffset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    // The notification sits inside the null check, so only the tick that cancels
                    // the task reports, once per release.
                    notifySelected();//滚动完成，回调数据选择
                }
            } else {
                // offset/|offset| is the sign, so positive offsets shrink and negative ones grow
                // toward zero.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * SPEED;
            }
            invalidate();
        }
    };
}
