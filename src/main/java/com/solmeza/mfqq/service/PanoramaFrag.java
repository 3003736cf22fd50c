/*
 * Sets up the title bar with a close label and the title passed in argument s_flex_title, switches
 * the window to a translucent pixel format, then hands over to the parent initEvent.
 */
package com.solmeza.mfqq.service;

import android.graphics.PixelFormat;
import android.os.Bundle;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;

import java.util.Map;

public class PanoramaFrag extends UltimateNetFrag {

    public static final String K_WEB_URL = "s_web_load_url";
    public static final String K_WEB_REFRESH_ENABLE = "b_refresh_enable";

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        getFlexibleBar().getLeftTextView().setTypeface(null);
        setFlexLeftText(R.string.text_close);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        Map<String, Object> result = getArgument(new String[]{"s_flex_title"});
        // The s_flex_title argument must be present, since its value is converted with toString.
        setFlexTitle(result.get("s_flex_title").toString());
        // The parent's initEvent runs only after the bar and window are set.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onConnComplete(String respond, int requestCode, Object... compaments) {

    }
}
