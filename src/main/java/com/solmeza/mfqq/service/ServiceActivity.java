/*
 * Activity with empty setup hooks and no layout id; its REQUEST_CODE 50 is the code ServiceFrag
 * uses when launching it and when checking its result.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;

import com.solmeza.mfqq.common.BaseActivity;

public class ServiceActivity extends BaseActivity {

    public static final int REQUEST_CODE = 50;

    @Override
    public void initView() {
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
    }

    @Override
    public int setContentView() {
        return 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
