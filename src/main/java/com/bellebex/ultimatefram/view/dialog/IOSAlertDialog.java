/*
 * Alert dialog with a title, a message, optional custom content and one or two buttons, configured
 * by chained setters. The layout is inflated in builder(), which the base constructor calls, so
 * every view exists before any setter runs. Text goes straight into the views, but colours and
 * single-button mode are only stored and then applied in show(). A click on either button reports
 * the view, tag and flag to the listener and then closes the dialog.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * Description: 类似iOS弹窗
 */
public class IOSAlertDialog extends IOSDialog implements View.OnClickListener {

    private TextView titleView, messageView, positiveView, negativeView;
    private View dividerView;
    private ViewGroup contentContainer;

    private OnIOSAlertClickListener clickListener;
    /**
     * When true, show() hides the negative button and its divider, leaving the positive button
     * alone.
     */
    private boolean singleOk;

    /**
     * A value of 0 means "not set": show() keeps the layout's colours, so fully transparent black
     * cannot be chosen through these fields.
     */
    private int textColor, positiveTextColor, negativeTextColor;

    public IOSAlertDialog(Context context) {
        this(context, R.style.DialogScalePopupStyle);
    }

    public IOSAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void builder() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.lay_ios_alert_dialog, null);
        setContentView(rootView);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        positiveView = (TextView) findViewById(R.id.tv_positive);
        negativeView = (TextView) findViewById(R.id.tv_negative);
        dividerView = findViewById(R.id.v_divide);
        contentContainer = (ViewGroup) findViewById(R.id.lin_content);

        ViewGroup btnContainer = (ViewGroup) positiveView.getParent();
        // The row holding both buttons has its height set through Compatible from the value 135.
        Compatible.compatHeight(btnContainer, 135);

        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        setOnClick(this, positiveView, negativeView);
    }

    public IOSAlertDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public IOSAlertDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Empty text is ignored, so the layout's own label stays in place.
     */
    public IOSAlertDialog setNegativeText(String text) {
        if (!UltimateUtils.isEmpty(text)) {
            negativeView.setText(text);
        }
        return this;
    }

    public IOSAlertDialog setPositiveText(String text) {
        if (!UltimateUtils.isEmpty(text)) {
            positiveView.setText(text);
        }
        return this;
    }

    public IOSAlertDialog setSingleOk(boolean singleOk) {
        this.singleOk = singleOk;
        return this;
    }

    /**
     * The view is inflated without a parent, so the layout params on its XML root are not applied.
     */
    public IOSAlertDialog setCustomContentView(int layoutRes) {
        setCustomContentView(LayoutInflater.from(getContext()).inflate(layoutRes, null));
        return this;
    }

    public IOSAlertDialog setCustomContentView(View contentView) {
        // Any previous children of the content container are removed first, so after this call
        // only the new view is in the container.
        contentContainer.removeAllViews();
        contentContainer.addView(contentView);
        return this;
    }

    public IOSAlertDialog setTitleTextSize(int sp) {
        titleView.setTextSize(sp);
        return this;
    }

    @Override
    public void show() {
        // An empty message hides its view, so the title is not followed by a blank area.
        if (TextUtils.isEmpty(messageView.getText())) {
            messageView.setVisibility(View.GONE);
        }

        if (singleOk) {
            // The positive button now stands alone, so it takes the background with both bottom
            // corners rounded.
            positiveView.setBackgroundResource(R.drawable.bg_selector_bottom_corner);
            dividerView.setVisibility(View.GONE);
            negativeView.setVisibility(View.GONE);
        }

        if (textColor != 0) {
            titleView.setTextColor(textColor);
            messageView.setTextColor(textColor);
        }
        if (positiveTextColor != 0) {
            positiveView.setTextColor(positiveTextColor);
        }
        if (negativeTextColor != 0) {
            negativeView.setTextColor(negativeTextColor);
        }
        super.show();
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            // The listener runs before the dialog is dismissed, and it gets the tag and flag set
            // on the base dialog.
            clickListener.onIOSClick(v, getTag(), getFlag());
        }
        super.dismiss();
    }

    /**
     * Narrows the return type so chained calls stay typed as IOSAlertDialog.
     */
    @Override
    public IOSAlertDialog setTag(Object tag) {
        super.setTag(tag);
        return this;
    }

    public IOSAlertDialog setOnIOSAlertClickListener(OnIOSAlertClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    public IOSAlertDialog setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public IOSAlertDialog setPositiveTextColor(int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
        return this;
    }

    public IOSAlertDialog setNegativeTextColor(int negativeTextColor) {
        this.negativeTextColor = negativeTextColor;
        return this;
    }

    public interface OnIOSAlertClickListener {
        void onIOSClick(View clickView, Object tag, int flag);
    }
}
