/*
 * Draws a vertical strip of letters and tells a listener which letter is under the user's finger.
 * Letters are added once each, and every new letter triggers a new layout. When a dimension is not
 * exact, the view sizes itself to the widest letter and to the stacked letter heights plus
 * spacing. A touch maps its y position to a letter index, and the listener fires only when that
 * index changes. The index resets when the gesture ends.
 */
package com.bellebex.ultimatefram.view.recycleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.graphics.GraphicsUtil;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 当View较大时，该SideBar的大小不受真实字符大小的影响，比如，当View的宽设置为match_parent后，本身该View的宽度很宽，之
 * 后，addLetter的时候，getPaintFontWidth(paint, text)的宽度就是根据paint的大小来决定的。其他获取宽高的方法都是布局期
 * 的时候，所以，要注意，该文件无法用match_parent的方式，也无法用fill_parent的方式
 * 
 *
 */

public class SideBar extends View {
    private Paint paint;
    private final List<Character> letters = new ArrayList<>();
    /**
     * Index of the letter last reported to the listener; -1 means none, so the first touch always
     * reports.
     */
    private int selectedIndex = -1;
    /**
     * Gap in pixels between two letters, starting at 2dp.
     */
    private int mSpace = (int) ScreenInfo.dip2Px(2);
    private OnTouchingLetterChangedListener touchingLetterListener;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SideBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(R.color.c_676767));
        paint.setAntiAlias(true);
        paint.setTextSize(Compatible.compatTextSize(36));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * 根据widthMeasureSpec和paint所测得的最大字体的宽，计算出当前SideBar的宽大小
     *
     * @param widthMeasureSpec
     * @return
     */
    private int measureWidth(int widthMeasureSpec) {
        // An exact spec is used as it is. Otherwise the width is the widest letter's width with
        // the current paint, and 0 when there are no letters.
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int maxFontWidth = 0;
            if (letters.size() > 0) {
                for (char letter : letters) {
                    maxFontWidth = (int) Math.max(GraphicsUtil.getPaintFontWidth(paint, String.valueOf(letter)), maxFontWidth);
                }
            }
            result = maxFontWidth;
        }
        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = 0;
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (letters.size() > 0) {
                //mSpace为字符间的间隔，letters.size() - 1代表着间隔数
                result = (int) (GraphicsUtil.getPaintFontHeight(paint) * letters.size()) + (letters.size() - 1) * mSpace;
            }
        }

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.size() == 0) return;
        float fontHeight = GraphicsUtil.getPaintFontHeight(paint);
        for (int i = 0; i < letters.size(); i++) {
            if (i == 0) {
                canvas.drawText(String.valueOf(letters.get(i)), 0, fontHeight, paint);
            } else {
                // Baseline of letter i is fontHeight*(i+1) + mSpace*i. Example: i = 2, height 20,
                // space 4 gives 68; i = 0 gives fontHeight, the same as the first branch.
                canvas.drawText(String.valueOf(letters.get(i)), 0, fontHeight * (i + 1) + mSpace * i, paint);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float yPosition = event.getY();
        int preIndex = this.selectedIndex;
        // The y position is scaled to the number of letters. Example: y 50 in a 100px view with 26
        // letters gives index 13. A y above or below the view yields an index outside the range,
        // which is ignored.
        int currentIndex = (int) (yPosition / getHeight() * letters.size());
        boolean handled = true;
        if (preIndex != currentIndex) {
            if (currentIndex >= 0 && currentIndex < letters.size()) {
                if (touchingLetterListener != null) {
                    touchingLetterListener.onTouchingLetterChanged(String.valueOf(letters.get(currentIndex)));
                }
                selectedIndex = currentIndex;
                invalidate();
            }
        } else {
            // Only an event on the same index reaches the default dispatch; a change of index is
            // consumed here.
            handled = super.dispatchTouchEvent(event);
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            // The reset after the finger lifts means the next touch on the same letter is reported
            // again.
            selectedIndex = -1;
        }
        return handled;
    }

    /**
     * 增加代表的字符
     *
     * @param letter
     */
    public void addLetter(char letter) {
        // Size depends on the letters, so a new layout is requested only when a letter is really
        // added.
        if (!letters.contains(letter)) {
            letters.add(letter);
            requestLayout();
        }
    }

    /**
     * 增加代表的字符
     *
     * @param letter
     */
    public void addLetter(List<Character> letter) {
        // Nothing is added only when every letter is already present. Otherwise only the letters
        // not yet held are appended.
        if (!letters.containsAll(letter)) {
            for (Character c : letter) {
                if (!letters.contains(c)) {
                    letters.add(c);
                }
            }
            requestLayout();
        }
    }

    public void setSpace(int space) {
        this.mSpace = space;
        // The spacing affects the measured height, so a new layout is needed.
        requestLayout();
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.touchingLetterListener = onTouchingLetterChangedListener;
    }

    public void setLetterColor(int color) {
        paint.setColor(color);
    }

    public void setLetterSize(float textSize) {
        paint.setTextSize(Compatible.compatTextSize(textSize));
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
