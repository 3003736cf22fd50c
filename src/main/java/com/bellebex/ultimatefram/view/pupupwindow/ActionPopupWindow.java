/*
 * Shows a row of tappable action items in a popup that appears to the left of an anchor view, and
 * reports which item was tapped. Call build() first, because it creates the content layout that
 * setActionText, setContentBackGround, show and getText all use. setActionText then fills that
 * layout with one item per string array, with thin dividers between items. Each item carries its
 * array index as its view tag, and onClick passes that index to the listener together with the
 * popup's tag and flag.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;

/**
 * Extends the shared popup base, which calls initView and initEvent from its constructor, and
 * listens to clicks on the item views it creates itself.
 */
public class ActionPopupWindow extends UltimatePopupWindow implements View.OnClickListener {

    /**
     * Horizontal container holding the items and dividers; it stays null until build() runs.
     */
    private LinearLayout contentLayout;
    private OnActionItemClickListener itemClickListener;

    /**
     * No layout resource is given, so the base constructor gets no content view, and both
     * dimensions are WRAP_CONTENT.
     */
    public ActionPopupWindow(Context context) {
        super(context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent() {
        // Lets touches outside the popup reach it as ACTION_OUTSIDE events, which the base onTouch
        // turns into a dismiss.
        setOutsideTouchable(true);
        // The popup takes focus so its content receives key events, and touches outside it
        // dismiss it through the base onTouch.
        setFocusable(true);
        // Asks the window behind the popup to resize when the soft keyboard opens, and shows the
        // keyboard only when a view in the popup needs it.
        setAdjustInputMethod(true);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    /**
     * Gives the content layout a 3dp rounded rectangle filled with a fixed grey resource colour.
     */
    private void setRoundedBackground() {
        /*创建形状*/
        float outerR = ScreenInfo.dip2Px(3);
        // Eight values make two radii (x and y) for each of the four corners, so every corner gets
        // the same 3dp round.
        float[] outerRadii = {outerR, outerR, outerR, outerR, outerR, outerR, outerR, outerR};
        RoundRectShape shape = new RoundRectShape(outerRadii, null, null);
        /*创建形状Drawable*/
        ShapeDrawable drawable = new ShapeDrawable(shape);
        /*设置画笔颜色*/
        drawable.getPaint().setColor(getContext().getResources().getColor(R.color.c_676767));
        /*设置背景*/
        contentLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Creates the content layout here instead of in initView, because initView runs inside the
     * super constructor, before this object is fully built.
     */
    public ActionPopupWindow build() {
        contentLayout = new LinearLayout(getContext());
        // Routes key presses on the new content to the base onKey, so the back key still dismisses
        // the popup.
        contentLayout.setOnKeyListener(this);
        contentLayout.setFocusable(true);
        contentLayout.setFocusableInTouchMode(true);
        // setContentView is called after the base init, so the key listener and focus settings
        // that init applies to a constructor view are set by hand just above.
        setContentView(contentLayout);
        setRoundedBackground();
        return this;
    }

    /**
     * Each inner array becomes one item, and the strings in it are placed side by side; calling
     * this again replaces all earlier items.
     */
    public ActionPopupWindow setActionText(String[][] strings) {
        contentLayout.removeAllViews();
        for (int i = 0; i < strings.length; i++) {
            String[] values = strings[i];
            LinearLayout itemLayout = new LinearLayout(getContext());
            itemLayout.setGravity(Gravity.CENTER);
            // Item size is 270 by 120 multiplied by the screen scale, for example 405 by 180
            // pixels at a scale of 1.5.
            itemLayout.setLayoutParams(new ViewGroup.LayoutParams((int) (270 * ScreenInfo.getScale()), (int) (120 * ScreenInfo.getScale())));
            for (int j = 0; j < values.length; j++) {
                TypefaceTextView textView = new TypefaceTextView(getContext());
                textView.setText(values[j]);
                textView.setTextColor(Color.WHITE);
                // The first string of an item uses a larger text size and a small bottom padding;
                // every later string uses the smaller size.
                if (j == 0) {
                    textView.setTextSize(60);
                    textView.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), (int) ScreenInfo.dip2Px(2));
                } else {
                    textView.setTextSize(47);
                    textView.setPadding((int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5), 0);
                }
                itemLayout.addView(textView);
            }
            contentLayout.addView(itemLayout);
            // The tag is the index into strings, not the child index, so onClick reports positions
            // that match the caller's array.
            itemLayout.setTag(i);
            itemLayout.setOnClickListener(this);
            // A 1-pixel-wide divider that is as tall as the row, inset 5dp at the top and bottom,
            // follows every item.
            View view = new View(getContext());
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            linearParams.setMargins(0, (int) ScreenInfo.dip2Px(5), 0, (int) ScreenInfo.dip2Px(5));
            view.setLayoutParams(linearParams);
            view.setBackgroundColor(getContext().getResources().getColor(R.color.c_4d4d4d));
            contentLayout.addView(view);
        }
        // Removes the divider after the last item, so dividers only sit between items.
        contentLayout.removeViewAt(contentLayout.getChildCount() - 1);
        return this;
    }

    public void setContentBackGround(Drawable drawable) {
        this.contentLayout.setBackgroundDrawable(drawable);
    }

    /**
     * Acts as a toggle: calling it while the popup is showing dismisses the popup instead of
     * showing it again.
     */
    public void show(final View parentView) {

        if (isShowing()) {
            dismiss();
        } else {
            /*获取按钮在屏幕上的位置*/
            final int[] location = new int[2];
            // Screen coordinates of the anchor; the popup's top is aligned with the anchor's top.
            parentView.getLocationOnScreen(location);
            /*先弹出，再通过ViewTreeObserver来获取宽度进行定位*/
            showAtLocation(parentView, Gravity.NO_GRAVITY, (location[0] - getWidth() - 10), location[1]);
            // The content's width is only known after layout, so the popup is shown first and then
            // moved once the first layout pass finishes.
            contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Places the popup's right edge at the anchor's left edge; for example, an
                    // anchor at x=500 and content 300 wide gives x=200.
                    update(location[0] - contentLayout.getWidth(), location[1], getWidth(), getHeight());
                    // Removes the listener after its first call, so later layouts don't move the
                    // popup again.
                    contentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The item's tag is the Integer set in setActionText; the popup's own tag and flag are
            // passed along so one listener can serve several popups.
            itemClickListener.onActionItemClick(this, (Integer) v.getTag(), getTag(), getFlag());
        }

    }


    public void setOnActionItemClickListener(OnActionItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * position is a child index of contentLayout, whose children alternate item, divider, item, so
     * the second item is child 2; the text returned is that item's second text view.
     */
    public CharSequence getText(int position) {
        ViewGroup itemLayout = (ViewGroup) contentLayout.getChildAt(position);
        TextView textView = (TextView) itemLayout.getChildAt(1);
        return textView.getText();
    }

    public interface OnActionItemClickListener {
        void onActionItemClick(ActionPopupWindow actionPopupWindow, int position, Object tag, int flag);
    }
}
