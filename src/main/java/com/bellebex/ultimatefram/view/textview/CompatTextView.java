/*
 * A TextView whose text sizes, including the one from the compatSize attribute, all pass through
 * Compatible.compatTextSize and are applied as pixels. Subclasses extend applyAttributes, which
 * each constructor calls after the TextView setup.
 */
package com.bellebex.ultimatefram.view.textview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;

public class CompatTextView extends TextView {

    public CompatTextView(Context context) {
        this(context, null);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context, attrs, defStyle, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CompatTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompatTextView, defStyleAttr, defStyleRes);
        // 15 acts as the not-set marker: the attribute is applied only when it resolves to another
        // value, so an explicit 15 is ignored as well.
        float textSize = ta.getDimension(R.styleable.CompatTextView_compatSize, 15f);
        ta.recycle();
        if (textSize != 15f) {
            // TextView's one-argument setTextSize forwards to the two-argument overload below, so
            // this size also goes through compatTextSize.
            setTextSize(textSize);
        }
    }

    @Override
    public void setTextSize(int unit, float textSize) {
        // The unit argument is ignored; the value is converted by compatTextSize and always
        // applied in pixels.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(textSize));
    }
}
