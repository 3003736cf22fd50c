/*
 * Shared base for the popups in this package. Its constructors chain to one that builds the window
 * and calls init, which stores the context, takes the Activity window when the context is an
 * Activity, makes the content view focusable and wires key, touch and dismiss handling. init then
 * calls the subclass hooks initView and initEvent, in that order, from inside the constructor, so
 * subclass field initialisers and constructor bodies haven't run yet. Back key presses and outside
 * touches dismiss the popup. onDismiss resets the host window's alpha and notifies the added
 * dismiss listeners. A free tag and flag let subclasses pass caller data to their own listeners.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.bellebex.ultimatefram.util.Solve7PopupWindow;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗父类，统一封装
 */

public abstract class UltimatePopupWindow extends Solve7PopupWindow implements View.OnKeyListener, View.OnTouchListener,
        PopupWindow.OnDismissListener {

    /**
     * Null when the popup was built with a null context, in which case init ends early.
     */
    private Context context;
    /**
     * Window of the host Activity, used by setAlpha to dim the screen behind the popup; it stays
     * null for a context that isn't an Activity.
     */
    private Window window;
    /**
     * Optional hook that onKey asks first; returning true stops the default back key handling.
     */
    private OnPopupKeyListener keyListener;
    private Object tag;
    private int flag;
    private List<OnDismissListener> dismissListeners;

    public UltimatePopupWindow(Context context) {
        this(context, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public UltimatePopupWindow(Context context, int w, int h, boolean focusable) {
        this(context, 0, w, h, focusable);
    }

    public UltimatePopupWindow(Context context, int resource, int w, int h) {
        this(context, resource, w, h, true);
    }

    /**
     * A resource id of 0 means no layout is inflated, and the content view starts out null.
     */
    public UltimatePopupWindow(Context context, int resource, int w, int h, boolean focusable) {
        this(context, resource != 0 ? LayoutInflater.from(context).inflate(resource, null) : null, w, h, focusable);
    }

    public UltimatePopupWindow(Context context, View contentView, boolean focusable) {
        this(context, contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, focusable);
    }

    /**
     * Every other constructor ends here, so init runs exactly once for each instance.
     */
    public UltimatePopupWindow(Context context, View contentView, int w, int h, boolean focusable) {
        super(contentView, w, h, focusable);
        init(context, contentView);
    }

    protected void init(Context context, View contentView) {
        // With a null context, no listeners are set and the subclass hooks never run.
        if (context == null)
            return;
        this.context = context;
        // Only an Activity context gives access to a window, so setAlpha does nothing for any
        // other context.
        if (this.context instanceof Activity) {
            window = ((Activity) this.context).getWindow();
        }
        // A content view must be focusable in touch mode to receive key events, and so the back
        // key, while the popup is showing.
        if (contentView != null) {
            contentView.setOnKeyListener(this);
            contentView.setFocusable(true);
            contentView.setFocusableInTouchMode(true);
        }
        // Applies the background needed on older platforms for back and outside touch handling,
        // described at setBackPressEnable.
        setBackPressEnable(true);
        setTouchable(true);
        // Routes every touch on the popup through onTouch below, which handles outside touches.
        setTouchInterceptor(this);
        setOnDismissListener(this);
        // Subclasses set up views and then events in this order; both may call findViewById, which
        // needs a content view.
        initView();
        initEvent();
    }

    protected abstract void initView();

    protected abstract void initEvent();

    /**
     * Unchecked cast to whatever type the caller assigns it to; a wrong type fails with a
     * ClassCastException at the call site.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(int id) {
        return (V) getContentView().findViewById(id);
    }

    /**
     * Every id must belong to a view in the content view, because the lookup result is used
     * without a null check.
     */
    public void setOnClick(View.OnClickListener clickListener, int... ids) {
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }
    }

    /**
     * Sets the alpha of the whole host Activity window, for example 0.5 to dim it while the popup
     * shows; onDismiss sets it back to 1.0.
     */
    public void setAlpha(double alpha) {
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = (float) alpha;
            window.setAttributes(lp);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        // ACTION_OUTSIDE arrives only for touches outside the popup; they are always consumed, but
        // they dismiss the popup only when it is outside-touchable.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (isOutsideTouchable()) {
                dismiss();
            }
            consumed = true;
        }
        return consumed;

    }

    /**
     * color is any string Color.parseColor accepts, such as "#000000", and alpha runs from 0
     * (clear) to 255 (opaque).
     */
    public void setColorBackGroundDrawable(String color, int alpha) {
        ColorDrawable drawable = new ColorDrawable(Color.parseColor(color));
        drawable.setAlpha(alpha);
        setBackgroundDrawable(drawable);
    }

    /**
     * On API levels below 23, a PopupWindow without a background doesn't dismiss on back or
     * outside touches, so an empty BitmapDrawable turns this on and null turns it off; from 23 on,
     * the call does nothing.
     */
    @SuppressWarnings("deprecation")
    public void setBackPressEnable(boolean enable) {
        if (Build.VERSION.SDK_INT < 23) {
            if (enable) {
                setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
            } else {
                setBackgroundDrawable(null);
            }
        }
    }

    /**
     * Null listeners are ignored, duplicates are kept, and listeners run in the order they were
     * added.
     */
    public UltimatePopupWindow addOnDismissListener(OnDismissListener dismissListener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>();
        }
        if (dismissListener != null) {
            dismissListeners.add(dismissListener);
        }
        return this;
    }

    /**
     * Subclasses that override this must call super, or the window alpha isn't restored and the
     * added listeners aren't notified.
     */
    @CallSuper
    @Override
    public void onDismiss() {
        setAlpha(1.0);
        if (dismissListeners != null) {
            for (OnDismissListener dismissListener : dismissListeners) {
                dismissListener.onDismiss();
            }
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public UltimatePopupWindow setOnKeyListener(OnPopupKeyListener keyListener) {
        this.keyListener = keyListener;
        return this;
    }

    /**
     * Looks up a public setLayoutInScreenEnabled(boolean) by reflection and calls it; any failure
     * only prints a stack trace and leaves the popup as it was.
     */
    public void setFullScreenEnable(boolean enable) {
        Method method;
        try {
            method = this.getClass().getMethod("setLayoutInScreenEnabled",
                    boolean.class);
            method.setAccessible(true);
            try {
                method.invoke(this, enable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * The custom key listener is asked first; the popup is dismissed only when that listener
     * doesn't consume the event and the event is a back key press going down.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        if (keyListener != null) {
            consumed = keyListener.onKey(v, keyCode, event);
        }
        // Checking ACTION_DOWN means the press and release of one back key dismiss the popup only
        // once.
        if (!consumed && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            dismiss();
        }
        return consumed;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns null when the popup was built with a null context.
     */
    public Context getContext() {
        return context;
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Needs a non-null context; setBackPressEnable calls this during init, after the context has
     * been stored.
     */
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Resize shrinks the window behind the popup when the soft keyboard opens, while nothing
     * leaves the layout as it is.
     */
    public void setAdjustInputMethod(boolean enable) {
        if (enable) {
            setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    /**
     * Places the popup's top-left corner so that its bottom edge meets the anchor's top edge,
     * using the height set on this window.
     */
    public void showAtTop(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - getHeight());
    }

    public interface OnPopupKeyListener {
        boolean onKey(View v, int keyCode, KeyEvent event);
    }
}
