/*
 * A host activity with no layout of its own that only shows fragments; it finishes itself when
 * none has been committed by the time initEvent runs.
 */
package com.bellebex.ultimatefram.ui;

import android.os.Bundle;

import com.bellebex.ultimatefram.log.UltimateLogger;
import com.bellebex.ultimatefram.util.UltimateUtils;

/**
 * desc   :辅助activity
 */
public class SingleActivity extends UltimateActivity {
    @Override
    public int setContentView() {
        // Returns 0, which is never a valid layout resource id, so the activity has no layout of
        // its own.
        return 0;
    }

    @Override
    public void initView() {
        // do nothing
    }

    @Override
    public void initEvent(Bundle bundle) {
        // 检测是否有一个fragment显示，否则退出（先执行 startJumpFragment 提交的事务）
        getSupportFragmentManager().executePendingTransactions();
        // A null or empty fragment list means nothing would be visible, so the activity logs a
        // warning and finishes.
        if(UltimateUtils.isCollectionEmpty(getSupportFragmentManager().getFragments())) {
            UltimateLogger.w("must have a fragment to show," +
                "see UltimateActivity.WHAT_JUMP_CLASS,prepare finish.");
            finish();
        }
    }
}
