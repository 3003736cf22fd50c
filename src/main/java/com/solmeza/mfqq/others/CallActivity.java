/*
 * Activity started by the keep-alive launcher; creating it only logs the static instance field,
 * and when it is restarted after being stopped it injects a back key press through the shell.
 */
package com.solmeza.mfqq.others;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class CallActivity extends Activity{
	
	public static Activity instance;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("test", instance+"");
		Log.d("test", "LiveActivity -> onCreate");
	}
	
	protected void onRestart() {
		super.onRestart();
		Runtime run = Runtime.getRuntime();
	    try {
			// 模拟按下返回键
			run.exec("input keyevent 4");
		} catch (IOException e) {
		} 
	}
}
