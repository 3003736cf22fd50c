/*
 * Abstract base for the iOS-style dialogs. Its constructor calls builder(), so subclasses inflate
 * and bind their views while they are being constructed. It carries a tag and an int flag that
 * subclasses pass to their listeners, and it caches the decor view and the resources on first
 * access. The platform's single cancel, dismiss and key listeners are replaced by lists: the first
 * add installs a dispatcher on the dialog, and the dispatcher passes each event to the registered
 * listeners in the order they were added.
 */
package com.bellebex.ultimatefram.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 类似iOS弹窗
 */
public abstract class IOSDialog extends AppCompatDialog {

    private Resources resources;
    private Object tag;
    private int flag;
    private View contentView;

    private List<DialogInterface.OnCancelListener> cancelListeners;
    private List<DialogInterface.OnDismissListener> dismissListeners;
    private List<DialogInterface.OnKeyListener> keyListeners;

    public IOSDialog(Context context) {
        this(context, 0);
    }

    public IOSDialog(Context context, int theme) {
        super(context, theme);
        // builder() runs inside this constructor, before the subclass's field initializers, so it
        // can rely only on compile-time constant fields of the subclass.
        builder();
    }

    protected abstract void builder();

    public IOSDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public IOSDialog setFlag(int flag) {
        this.flag = flag;
        return this;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Returns the window's decor view, looked up once and then reused.
     */
    public View getContentView() {
        if (contentView == null) {
            contentView = getWindow().getDecorView();
        }
        return contentView;
    }

    public IOSDialog setGravity(int gravity) {
        getWindow().setGravity(gravity);
        return this;
    }

    /**
     * Each id must resolve to a view in the dialog's content, because the View overload calls a
     * method on every element it gets.
     */
    public void setOnClick(View.OnClickListener clickListener, int... ids) {
        for (int id : ids) {
            setOnClick(clickListener, findViewById(id));
        }
    }

    public void setOnClick(View.OnClickListener clickListener, View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    public Resources getResources() {
        if (resources == null) {
            resources = getContext().getResources();
        }
        return resources;
    }

    /**
     * Calling this directly replaces the dispatcher installed by addOnCancelListener, so the
     * listeners already registered would stop receiving events; the dismiss and key setters below
     * behave the same way.
     */
    @Deprecated
    @Override
    public final void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    /**
     * The result is an unchecked cast to whatever Dialog type the caller assigns it to. A null
     * listener is not stored, but the first call still installs the dispatcher.
     */
    public <DIALOG extends Dialog> DIALOG addOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (this.cancelListeners == null) {
            this.cancelListeners = new ArrayList<>();
            super.setOnCancelListener(new CancelDispatcher());
        }

        if (listener != null) {
            cancelListeners.add(listener);
        }
        return (DIALOG) this;
    }

    @Deprecated
    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    public <DIALOG extends Dialog> DIALOG addOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (this.dismissListeners == null) {
            this.dismissListeners = new ArrayList<>();
            super.setOnDismissListener(new DismissDispatcher());
        }

        if (listener != null) {
            this.dismissListeners.add(listener);
        }
        return (DIALOG) this;
    }

    @Deprecated
    @Override
    public final void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(listener);
    }

    public <DIALOG extends Dialog> DIALOG addOnKeyListener(DialogInterface.OnKeyListener listener) {
        if (this.keyListeners == null) {
            this.keyListeners = new ArrayList<>();
            super.setOnKeyListener(new KeyDispatcher());
        }

        if (listener != null) {
            this.keyListeners.add(listener);
        }
        return (DIALOG) this;
    }

    private class CancelDispatcher implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            for (DialogInterface.OnCancelListener listener : cancelListeners) {
                listener.onCancel(dialog);
            }
        }
    }

    private class DismissDispatcher implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            for (DialogInterface.OnDismissListener listener : dismissListeners) {
                listener.onDismiss(dialog);
            }
        }
    }

    private class KeyDispatcher implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Stops at the first listener that consumes the key, so later listeners do not see it.
            // Returns false when none consumes it, which leaves default handling such as
            // back-to-cancel in place.
            for (DialogInterface.OnKeyListener listener : keyListeners) {
                if (listener.onKey(dialog, keyCode, event)) {
                    return true;
                }
            }
            return false;
        }
    }
}
