/*
 * Routes to the watch screen that fits the saved state: with a watch IMEI in the "user_info"
 * preferences it shows WatchIndexFrag, otherwise WatchListFrag.
 */
package com.solmeza.mfqq.service.jinlai;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.bellebex.ultimatefram.ui.UltimateFragment;

public class WatchFrag extends UltimateFragment {
    @Override
    protected void initView() {

    }

    @Override
    protected int setContentView() {
        // Returns 0 because this fragment has no layout resource of its own; it only swaps in
        // another fragment.
        return 0;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        SharedPreferences preferences = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String watchimei = preferences.getString("watch_imei", null);
        if (watchimei != null) {
            replaceFragment(new WatchIndexFrag(),false);
        }else{
            // The list screen receives the argument "key" set to "1".
            replaceFragment(new WatchListFrag().setArgument(new String[]{"key"},new Object[]{"1"}),false);
        }
    }
}
