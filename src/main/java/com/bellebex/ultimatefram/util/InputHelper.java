/*
 * Shows and hides the soft keyboard for a view through the InputMethodManager taken from that
 * view's context. The clearing variants empty an EditText first and then delegate to showInput or
 * hideInput. Every helper is static, so none of them needs the lazily created instance.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘助手
 */
public class InputHelper {
    private static InputHelper instance;

    private InputHelper() {
    }

    public static InputHelper getInstance() {
        // Created on the first call; later calls return the same object.
        return instance == null ? (instance = new InputHelper()) : instance;
    }

    private static InputMethodManager getManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * 隐藏软键盘，view 为 null 时忽略
     */
    public static void hideInput(View view) {
        if (view != null) {
            // Flags 0 means the hide is not limited to implicitly shown keyboards.
            getManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * view 获取焦点并弹出软键盘
     */
    public static void showInput(View view) {
        // The view is made focusable first, because requestFocus fails on a view that cannot take
        // focus and the keyboard would then have no target.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // SHOW_IMPLICIT does not mark the request as an explicit user action.
        getManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 清空输入框后弹出软键盘
     */
    public static void showInputTextNull(EditText editText) {
        editText.setText(null);
        showInput(editText);
    }

    /**
     * 清空输入框后隐藏软键盘
     */
    public static void hideInputTextNull(EditText editText) {
        editText.setText(null);
        hideInput(editText);
    }

    /**
     * 软键盘是否正作用于 view
     */
    public static boolean isActive(View view) {
        // A null view gives false instead of throwing.
        return view != null && getManager(view).isActive(view);
    }
}
