/*
 * Fetches the URL of the user's QR code image for the session and loads the image into a view.
 * openUrl sends the request, and onConnComplete reads qrcode_img from the reply. The flexible
 * title bar is hidden, and a back view in the layout calls the same handler as the bar's left
 * button.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 二维码
 */
public class QrCodeFrag extends UltimateNetFrag implements View.OnClickListener {
    private ImageView ivImg;//二维码图片

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The framework title bar is hidden even though its title is still set, so the user goes
        // back through tv_back.
        getFlexibleBar().setVisibility(View.GONE);
        setFlexTitle(R.string.text_qr_code);
        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_back);
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_qrcode;
    }

    @Override
    public void initView() {
        ivImg = (ImageView) findViewById(R.id.iv_qr_code);
    }

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE+"/user/aboutus/getQrcode",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"qrcode_img"});//二维码图片地址
        // Every reply is treated as the QR data, since the request id is not checked.
        UltimateImageLoaderHelper.loadImage(map.get("qrcode_img"),ivImg);//加载二维码图片
    }

    @Override
    public void onClick(View v) {
        // Only tv_back is registered with this listener, so every click here goes back the way the
        // bar's left button does.
        onLeftClickListener();
    }
}
