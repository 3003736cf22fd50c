/*
 * Keeps one shared Toast built from the context given to the first getInstance call. Each show
 * call reuses it by resetting its text and duration, so a new message replaces the one on screen
 * instead of queuing behind it. getInstance must run before any show, because that is the only
 * place the context is set.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.widget.Toast;

/**
 * <pre><code>
 * .使用方法如下：
 *  1)在Application中调用:{@link UltimateApplication}  onCreate()方法中添加如下代码：
 *  		ToastUtils.getInstance(getApplicationContext());
 *  2)Toast使用方法：
 *   	ToastUtils.show("1", 0);
 *   	ToastUtils.showLong("1");
 *   	ToastUtils.showShort("1");
 * </code></pre>
 */
public  class ToastUtils {

	private static ToastUtils instance = null;
	/**
	 * Created on the first show and reused for the life of the process.
	 */
	private static Toast toast;
	private static Context appContext;

	/**
	 * Only the first caller's context is kept, since later getInstance calls return the existing
	 * instance.
	 */
	private ToastUtils( Context ctx ) {
		appContext = ctx;
	}

	public static ToastUtils getInstance( Context context ) {
		if ( instance == null )
			instance = new ToastUtils( context );
		return instance;
	}

	public static void show(int resId, int duration) {
		showWithResId(resId, duration);
	}

	public static void show(String text, int duration) {
		showWithText(text, duration);
	}

	public static void showShort(int resId) {
		showWithResId(resId, Toast.LENGTH_SHORT);
	}

	public static void showShort(String text) {
		showWithText(text, Toast.LENGTH_SHORT);
	}

	public static void showLong(int resId) {
		showWithResId(resId, Toast.LENGTH_LONG);
	}

    public static void showLong(String text) {
        showWithText(text, Toast.LENGTH_LONG);
    }

    private static void showWithResId(int resId, int duration) {
        // The first call creates the toast; later calls only update it.
        if(toast == null){
            toast = Toast.makeText(appContext, resId, duration);
        }else{
            toast.setText(resId);
            toast.setDuration(duration);
        }
        displayToast();
    }

    private static void showWithText(String text, int duration) {
        // Same reuse rule as showWithResId, but with plain text.
        if(toast == null){
            toast = Toast.makeText(appContext, text, duration);
        }else{
            toast.setText(text);
            toast.setDuration(duration);
        }
        displayToast();
    }

	private static void displayToast() {
		toast.show();
	}


}
