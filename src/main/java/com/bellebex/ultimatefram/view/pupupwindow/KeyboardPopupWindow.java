/*
 * Numeric keypad popup that fills a group of caller-supplied TextViews, one key per view, as in a
 * PIN entry. Key clicks are wired in initEvent, and onClick maps each key id to appendValue or
 * delValue. appendValue writes into the first empty view, and delValue clears the last non-empty
 * one. When the last view is filled and the joined text is exactly one character per view,
 * OnSubmitListener.onSubmit fires. setTextView must be called before the first key press.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * 自定义输入法PopupWindow
 */

public class KeyboardPopupWindow extends UltimatePopupWindow implements View.OnClickListener {

    /**
     * Target views in input order; their shared state is simply which of them are empty.
     */
    private TextView[] textViews;
    private OnSubmitListener submitListener;


    /**
     * Inflates the keypad layout at full width and 35% of the screen height, for example 672
     * pixels on a 1920-pixel screen.
     */
    public KeyboardPopupWindow(Context context) {
        super(context, R.layout.lay_popup_keyboard, LinearLayout.LayoutParams.MATCH_PARENT, (int) (ScreenInfo.getHeight() * 0.35), true);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initEvent() {
        // Every listed id must exist in the keypad layout, because setOnClick calls a method on
        // each view it finds.
        setOnClick(this, R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four, R.id.tv_five, R.id.tv_six,
                R.id.tv_seven, R.id.tv_eight, R.id.tv_nine, R.id.tv_zero, R.id.tv_ic_del, R.id.tv_point);
        // The keypad slides in and out with the bottom dialog animation style.
        setAnimationStyle(R.style.DialogTransBottomAnim);

    }

    @Override
    public void onClick(View v) {
        findViewById(R.id.tv_one);
        // Digit keys append their own digit, the point key appends ".", and the delete key removes
        // one entry.
        int id = v.getId();
        if (id == R.id.tv_one) {
            appendValue(String.valueOf(1));
        } else if (id == R.id.tv_two) {
            appendValue(String.valueOf(2));
        } else if (id == R.id.tv_three) {
            appendValue(String.valueOf(3));
        } else if (id == R.id.tv_four) {
            appendValue(String.valueOf(4));
        } else if (id == R.id.tv_five) {
            appendValue(String.valueOf(5));
        } else if (id == R.id.tv_six) {
            appendValue(String.valueOf(6));
        } else if (id == R.id.tv_seven) {
            appendValue(String.valueOf(7));
        } else if (id == R.id.tv_eight) {
            appendValue(String.valueOf(8));
        } else if (id == R.id.tv_nine) {
            appendValue(String.valueOf(9));
        } else if (id == R.id.tv_zero) {
            appendValue(String.valueOf(0));
        } else if (id == R.id.tv_point) {
            appendValue(".");
        } else if (id == R.id.tv_ic_del) {
            delValue();
        }
    }

    /**
     * Lets callers disable the decimal point key, for example for an integer-only code.
     */
    public void setPointEnable(boolean enable) {
        findViewById(R.id.tv_point).setEnabled(enable);
    }

    public KeyboardPopupWindow setTextView(TextView... textViews) {
        this.textViews = textViews;
        return this;
    }

    /**
     * Scans from the end backwards and clears only the last non-empty view; when every view is
     * empty, nothing changes.
     */
    public KeyboardPopupWindow delValue() {
        for (int i = textViews.length - 1; i >= 0; i--) {
            if (!TextUtils.isEmpty(textViews[i].getText())) {
                textViews[i].setText("");
                break;
            }
        }
        return this;
    }

    /**
     * Fills the first empty view and stops; when every view is already filled, the loop skips them
     * all and the key press is ignored.
     */
    private void appendValue(String value) {
        for (int i = 0; i < textViews.length; i++) {
            if (!TextUtils.isEmpty(textViews[i].getText()))
                continue;
            textViews[i].setText(value);
            // Submission is checked only when the value lands in the last view, and only when a
            // listener is set.
            if (i == textViews.length - 1&&submitListener!=null) {
                StringBuffer buffer = new StringBuffer();
                for (TextView textView : textViews) {
                    buffer.append(textView.getText());
                }
                // With four views holding "1", "2", "3" and "4", the joined text "1234" has length
                // 4, which equals the view count, so onSubmit fires.
                if(!TextUtils.isEmpty(buffer)&&buffer.length() == textViews.length){
                    submitListener.onSubmit();
                }
            }
            break;
        }
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface OnSubmitListener {
        void onSubmit();
    }
}
