/*
 * Shows the user's QR card. initEvent styles a dark title bar, requests myinfo/index, and at once
 * draws the QR code from the cached s_account preference, so the code does not wait for the
 * network reply. onConnComplete unwraps the nested "myInfo" object to fill the portrait, sex icon,
 * nickname and age.
 */
package com.solmeza.mfqq.personal_center;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.QRCode;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class MyQRCodeFrag extends UltimateNetFrag {
    private ImageView ivPortrait, ivSex;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_my_qr_code);
        setFlexBackgroundColor(Color.parseColor("#242727"));
        setFlexLeftTextColor(Color.parseColor("#ffffff"));
        getFlexibleBar().setTitleColor(Color.parseColor("#ffffff"));
        setOnFlexibleClickListener();
        ImageView ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
        openUrl(Cons.URL.BASE + "/user/myinfo/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        // getPreference returns a map, and a missing s_account makes toString throw before the QR
        // code is drawn.
        QRCode.createQRCode(getPreference("user_info", "s_account").get("s_account").toString(), ivQrCode);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_qr_code;
    }

    @Override
    public void initView() {
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Parses in two steps: first the outer object for "myInfo", then that value for the six
        // profile keys.
        Map<String, Object> map = JsonFormat.formatJson(JsonFormat.formatJson(result, "myInfo").get("myInfo"), "photo", "nickname", "sex", "age", "signature", "community_name");
        UltimateImageLoaderHelper.loadImage(map.get("photo"), ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);

        // Sex "0" hides the icon entirely, "2" shows the woman drawable, and any other value shows
        // the gentleman drawable.
        if (map.get("sex").equals("0")) {
            ivSex.setVisibility(View.GONE);
        } else if (map.get("sex").equals("2")){
            ivSex.setImageResource(R.drawable.woman);
        }else {
            ivSex.setImageResource(R.drawable.gentleman);
        }
        setText(new int[]{R.id.tv_nickname, R.id.tv_age},
                new Object[]{map.get("nickname"), UltimateUtils.isEmpty(map.get("age")) ? "0岁" : map.get("age") + "岁"});
    }


    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // On failure the portrait loader is given a null source instead of a URL.
        UltimateImageLoaderHelper.loadImage(null, ivPortrait,
                UltimateImageLoaderHelper.LoadType.HTTP,
                UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }
}
