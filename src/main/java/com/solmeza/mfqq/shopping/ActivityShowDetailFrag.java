/*
 * Shows an activity's details on the user agreement web page screen and changes only how it goes
 * back. The title bar's left button and the hardware back key both step back through web history
 * first. When no history is left, this screen is replaced with the activity list, passing
 * b_is_finish as true.
 */
package com.solmeza.mfqq.shopping;

import android.view.KeyEvent;

import com.solmeza.mfqq.personal_center.UserAgreementFrag;

/**
 * 活动详细界面
 */

public class ActivityShowDetailFrag extends UserAgreementFrag {

    @Override
    public void onLeftClickListener() {
        if(webView.getWebView().canGoBack()){
            webView.getWebView().goBack();
        } else {
            replaceFragment(new ActivityShowListFrag().
                    setArgument(new String[]{"b_is_finish"},
                            new Object[]{true}), true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            // Returning true consumes the back press, so the default back handling does not also
            // run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
