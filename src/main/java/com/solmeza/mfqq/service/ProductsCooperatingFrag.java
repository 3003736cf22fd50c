/*
 * Shows contact details for product cooperation and turns taps on them into actions. The two phone
 * labels start a dial through UltimateService.callDial with the text they display. The web label
 * opens that address in a browser.
 */
package com.solmeza.mfqq.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

public class ProductsCooperatingFrag extends UltimateFragment implements View.OnClickListener {

    private TextView tvSpecialPlane, tvPhone, tvHttp;

    @Override
    public int setContentView() {
        return R.layout.lay_cooperation;
    }

    @Override
    public void initView() {
        tvSpecialPlane = (TextView) findViewById(R.id.tv_special_plane);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvHttp = (TextView) findViewById(R.id.tv_http);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
         setFlexTitle("产品合作");
         setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_special_plane, R.id.tv_phone, R.id.tv_http);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_special_plane:
                UltimateService.callDial(getActivity(), tvSpecialPlane.getText().toString());
                break;
            case R.id.tv_phone:
                UltimateService.callDial(getActivity(), tvPhone.getText().toString());
                break;
            case R.id.tv_http:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + tvHttp.getText().toString()));
                startActivity(intent);
                break;
        }
    }

}
