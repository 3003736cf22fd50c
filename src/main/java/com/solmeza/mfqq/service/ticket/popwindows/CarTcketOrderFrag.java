/*
 * A popup window whose view and event setup hooks are empty, so creating one only runs the base
 * UltimatePopupWindow constructor with the given context.
 */
package com.solmeza.mfqq.service.ticket.popwindows;

import android.content.Context;

import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;

/**
 * 车票订单页面
 */

public class CarTcketOrderFrag extends UltimatePopupWindow {


    public CarTcketOrderFrag(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }
}
