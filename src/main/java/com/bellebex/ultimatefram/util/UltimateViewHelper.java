/*
 * Wraps single View and TextView setters and getters, and builds styled text from TextSpanSet
 * descriptions. setTextSpanSet copies the text into a SpannableStringBuilder. For each TextSpanSet
 * it applies one span per index of the parallel arrays of starts, ends, values and flags, then
 * sets the result on the view. Clickable ranges after the first each get a delegating copy of the
 * span.
 */
package com.bellebex.ultimatefram.util;

import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 *********************
 *  View 助手
 *********************
 */
public class UltimateViewHelper {

    /**
     * 判断View 是否为显示
     *
     * @param view
     * @return
     */
    public static boolean isViewVisibility(View view) {
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置View Visibility
     *
     * @param view
     * @param nVisibility
     */
    public static void setViewVisibility(View view, int nVisibility) {
        view.setVisibility(nVisibility);
    }

    /**
     * 获取View Visibility
     *
     * @param view
     * @return
     */
    public static int getViewVisibility(View view) {
        return view.getVisibility();
    }

    /**
     * 设置View Enable
     *
     * @param view
     * @param isEnable
     */
    public static void setViewEnable(View view, boolean isEnable) {
        view.setEnabled(isEnable);
    }

    public static boolean getViewEnable(View view) {
        return view.isEnabled();
    }

    /**
     * 设置TextView Color
     *
     * @param view
     * @param nTextColor
     */
    public static void setTextViewColor(TextView view, int nTextColor) {
        view.setTextColor(nTextColor);
    }

    /**
     * 设置TextView HintColor
     *
     * @param view
     * @param nHintTextColor
     */
    public static void setTextViewHintColor(TextView view, int nHintTextColor) {
        view.setHintTextColor(nHintTextColor);
    }

    /**
     * 显示文本
     *
     * @param view
     * @return
     */
    public static CharSequence getViewText(View view) {
        // Returns null for views that are not TextViews.
        if (view instanceof TextView) {
            return ((TextView) view).getText();
        }
        return null;
    }

    /**
     * 设置 View 背景色
     *
     * @param view
     * @param nColor
     */
    public static void setViewBackgroundColor(View view, int nColor) {
        view.setBackgroundColor(nColor);
    }

    /**
     * 设置 TextView SpanSet
     *
     * @param textView
     * @param text
     * @param textSpanSets
     */
    public static void setTextSpanSet(View textView, Object text, TextSpanSet... textSpanSets) {
        // Text that isEmpty rejects, such as null, "null" or blanks, leaves the view unchanged;
        // otherwise the view must be a TextView, or the final cast throws ClassCastException.
        if (!UltimateUtils.isEmpty(text)) {
            String strText = text.toString();
            int nStart = 0;
            int nEnd = 0;
            int nIndex = 0;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strText);
            // Sets are applied in argument order onto the same builder.
            for (TextSpanSet textSpanSet : textSpanSets) {
                SpanType spanType = textSpanSet.getSpanType();
                int[] nStarts = textSpanSet.getStarts();
                int[] nEnds = textSpanSet.getEnd();
                int[] nValues = textSpanSet.getValues();
                int[] nFlags = textSpanSet.getFlags();
                switch (spanType) {
                    case ForegroundColorSpan:
                        // The loop count is values.length, so starts, ends and flags must be at
                        // least that long; for example, text "Hello World" with starts {0}, ends
                        // {5}, values {0xFFFF0000} and flags {Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}
                        // colours "Hello" red.
                        for (nIndex = 0; nIndex < nValues.length; nIndex++) {
                            nStart = nStarts[nIndex];
                            nEnd = nEnds[nIndex];
                            int nFlag = nFlags[nIndex];
                            int nValue = nValues[nIndex];
                            spannableStringBuilder.setSpan(new ForegroundColorSpan(nValue), nStart, nEnd, nFlag);
                        }
                        break;
                    case AbsoluteSizeSpan:
                        for (nIndex = 0; nIndex < nValues.length; nIndex++) {
                            nStart = nStarts[nIndex];
                            nEnd = nEnds[nIndex];
                            int nFlag = nFlags[nIndex];
                            int nValue = nValues[nIndex];
                            // AbsoluteSizeSpan with a plain int takes pixels, so the value is
                            // first passed through Compatible.compatTextSize.
                            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(Compatible.compatTextSize(nValue)), nStart, nEnd, nFlag);
                        }
                        break;
                    case ClickableSpan:
                        // Here values only sets the count; its entries are otherwise unused.
                        for (nIndex = 0; nIndex < nValues.length; nIndex++) {
                            nStart = nStarts[nIndex];
                            nEnd = nEnds[nIndex];
                            int nFlag = nFlags[nIndex];
                            ClickableSpan clickableSpan = textSpanSet.getClickableSpan();
                            // Setting the same span object again on a Spannable moves it rather
                            // than adding it, so every range after the first gets its own copy.
                            spannableStringBuilder.setSpan(nIndex == 0 ? clickableSpan : copyClickableSpan(clickableSpan), nStart, nEnd, nFlag);
                        }
                        break;
                    default:
                        break;
                }
            }
            ((TextView) textView).setText(spannableStringBuilder);
        }
    }

    /**
     * The copy forwards clicks and drawing state to the original, so all ranges behave alike.
     */
    private static ClickableSpan copyClickableSpan(final ClickableSpan span) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                span.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                span.updateDrawState(ds);
            }
        };
    }

    public static enum SpanType {
        ForegroundColorSpan, AbsoluteSizeSpan, ClickableSpan
    }

    /**
     * Parallel arrays that describe one kind of span; the arrays are stored by reference, so later
     * changes to them show up in later setTextSpanSet calls.
     */
    public static class TextSpanSet {
        private SpanType spanType;
        private int[] starts;
        private int[] ends;
        private int[] values;
        private int[] flags;
        private ClickableSpan clickableSpan;

        /**
         *
         * @param spanType
         * @param starts
         * @param ends
         * @param values
         * @param flag
         */
        public TextSpanSet(SpanType spanType, int[] starts, int[] ends, int[] values, int[] flag) {
            // Leaves clickableSpan null, so this form carries colour and size spans.
            this.spanType = spanType;
            this.starts = starts;
            this.ends = ends;
            this.values = values;
            this.flags = flag;
        }

        /**
         *
         * @param clickableSpan
         * @param starts
         * @param ends
         * @param values
         * @param flag
         */
        public TextSpanSet(ClickableSpan clickableSpan, int[] starts, int[] ends, int[] values, int[] flag) {
            // Fixes the type to ClickableSpan and keeps the span for setTextSpanSet.
            this.spanType = SpanType.ClickableSpan;
            this.clickableSpan = clickableSpan;
            this.starts = starts;
            this.ends = ends;
            this.values = values;
            this.flags = flag;
        }

        private SpanType getSpanType() {
            return spanType;
        }

        private int[] getStarts() {
            return starts;
        }

        public int[] getEnd() {
            return ends;
        }

        private int[] getValues() {
            return values;
        }

        private int[] getFlags() {
            return flags;
        }

        private ClickableSpan getClickableSpan() {
            return clickableSpan;
        }
    }

}
