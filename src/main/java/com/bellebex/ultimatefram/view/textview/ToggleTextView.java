/*
 * A clickable text view that keeps a checked flag and shows a string resource formatted with
 * textOn or textOff for the current state. It exposes state_checked to drawables and reports
 * changes to an OnCheckedChangeListener. A click toggles the state before normal click handling
 * runs. setChecked is the single path that refreshes drawable state, text and listener together.
 */
package com.bellebex.ultimatefram.view.textview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.Checkable;

import com.bellebex.ultimatefram.R;

public class ToggleTextView extends TypefaceTextView implements Checkable {
    private boolean checked;
    private CharSequence textOn;
    private CharSequence textOff;
    private OnCheckedChangeListener listener;

    public ToggleTextView(Context context) {
        super(context);
    }

    public ToggleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToggleTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.applyAttributes(context, attrs, defStyleAttr, defStyleRes);
        // This runs from the base constructor, so the view becomes clickable and gets its first
        // formatted text from the XML text.
        setClickable(true);
        updateText();
    }

    private void updateText() {
        boolean checked = isChecked();
        // Empty labels are filled from the current text; the first call captures the original text
        // for both, and after that the shown text is already formatted.
        if (TextUtils.isEmpty(textOn)) {
            textOn = getText();
        }
        if (TextUtils.isEmpty(textOff)) {
            textOff = getText();
        }

        // The label is passed as the format argument of R.string.text_f_toggle_on or
        // text_f_toggle_off.
        if (checked)
            setText(getResources().getString(R.string.text_f_toggle_on, textOn));
        else
            setText(getResources().getString(R.string.text_f_toggle_off, textOff));
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // state.
        toggle();
        final boolean handled = super.performClick();
        if (!handled) {
            // View only makes a sound effect if the onClickListener was
            // called, so we'll need to make one here instead.
            playSoundEffect(SoundEffectConstants.CLICK);
        }

        return handled;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state does nothing, so the listener hears only real changes.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            updateText();
            if (listener != null) {
                listener.onCheckedChanged(this, this.checked);
            }
        }
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so state_checked can be merged into the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * Interface definition for a callback to be invoked when the checked state
     * of the view changed.
     */
    public interface OnCheckedChangeListener {
        /**
         * Called when the checked state of the view has changed.
         *
         * @param buttonView The view whose state has changed.
         * @param isChecked  The new checked state of buttonView.
         */
        void onCheckedChanged(ToggleTextView buttonView, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public CharSequence getTextOn() {
        return textOn;
    }

    public void setTextOn(CharSequence textOn) {
        // Changing a label does not redraw the text; update() applies it.
        this.textOn = textOn;
    }

    public CharSequence getTextOff() {
        return textOff;
    }

    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
    }

    public void update() {
        updateText();
    }
}
