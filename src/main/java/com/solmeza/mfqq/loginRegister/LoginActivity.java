/*
 * Login host activity with no layout of its own; it opens LoginFrag1 at start through the
 * inherited startFragment.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;

import com.solmeza.mfqq.common.BaseActivity;

public class LoginActivity extends BaseActivity {
    @Override
    public void initEvent(Bundle savedInstanceState) {
        startFragment(new LoginFrag1());
    }

    @Override
    public void initView() {

    }

    @Override
    public int setContentView() {
        return 0;
    }
}
