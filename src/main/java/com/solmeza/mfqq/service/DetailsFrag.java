/*
 * Shows a listing from the fragment arguments and lets the user call or text its contact. openUrl
 * posts the session id and the "s_id" argument to the changeCount endpoint and ignores the reply.
 * Argument "s" picks the mode: "1" shows the low price and hides the photo pager. Any other value
 * hides the price and fills the auto-scrolling pager from the "s_photo" JSON array. initView sets
 * the title from the same argument, with "2" giving 物品详情.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.viewpager.UltimatePagerImageAdapter;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerIndicator;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class DetailsFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Assigned in initView and used without a null check by initEvent and onResume.
     */
    private ViewPagerIndicator vp;

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/service/Secondhands/changeCount",
                new RequestParams(new String[]{"sess_id", "i_id"},
                        new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }

    @Override
    public void initEvent(final Bundle savedInstanceState) {
        mCompatible.compatSize(R.id.iv_img, 118);
        mCompatible.compatWidth(new int[]{R.id.lin_call, R.id.lin_sms}, 184);
        setOnClick(this, new int[]{R.id.lin_call, R.id.lin_sms});
        // Besides a non-null bundle, "s" must be present, since equals is called on it.
        if (getArguments() != null && getArguments().getString("s").equals("1")) {
            setViewVisible(R.id.iv_picture, View.GONE);
            setViewVisible(R.id.tv_price, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            Settext();
        } else {
            setViewVisible(R.id.iv_picture, View.VISIBLE);
            setViewVisible(R.id.tv_price, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            Settext();
            vp.autoScroll();

            // Each URL in the photo array becomes one pager page loaded over HTTP.
            List<String> ad = JsonFormat.formatArray(getArguments().getString("s_photo"));
            List<UltimatePagerImageAdapter.UltimatePagerImageBean> data = new ArrayList<UltimatePagerImageAdapter.UltimatePagerImageBean>();

            for (int i = 0; i < ad.size(); i++) {
                data.add(new UltimatePagerImageAdapter.UltimatePagerImageBean(ad.get(i),
                        UltimateImageLoaderHelper.LoadType.HTTP));
            }
            vp.setImageAdapter(data);
        }
        super.initEvent(savedInstanceState);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	vp.onResume();
    }

    /**
     * Copies listing fields into the views. s_update_time holds seconds and is scaled to
     * milliseconds, e.g. "1500" becomes 1500000; non-numeric text throws in Long.valueOf. Both
     * prices get a ¥ prefix, and the head image goes into ivImg, which initView sets.
     */
    protected void Settext() {
        setText(R.id.tv_title, getArguments().getString("s_title"));
        setText(R.id.tv_time,
                DateFormat.formatRelativeDate(Long.valueOf(getArguments().getString("s_update_time")) * 1000l));
        setText(R.id.tv_price, "¥" + getArguments().getString("s_low_price"));
        setText(R.id.tv_money, "¥" + getArguments().getString("s_price"));
        setText(R.id.tv_address, getArguments().getString("s_location"));
        setText(R.id.tv_describe, getArguments().getString("s_info"));
        setText(R.id.tv_name, getArguments().getString("s_name"));
        setText(R.id.tv_mobile, getArguments().getString("s_mobile"));

        UltimateImageLoaderHelper.loadImage(getArguments().getString("s_head"), ivImg,
                UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    private ImageView ivImg;

    @Override
    public int setContentView() {
        return R.layout.lay_buy_details;
    }

    @Override
    public void initView() {
        if(getArguments().getString("s").equals("2")){
            setFlexTitle("物品详情");
        }else{
            setFlexTitle("求购详情");
        }
        setOnFlexibleClickListener();
        ivImg = (ImageView) findViewById(R.id.iv_img);
        vp = (ViewPagerIndicator) findViewById(R.id.iv_picture);
    }

    @Override
    public void onClick(View v) {
        // The number is read from tv_mobile, which Settext filled from "s_mobile", so both actions
        // use that argument as displayed.
        String phoneNum = ((TextView) findViewById(R.id.tv_mobile)).getText().toString();
        switch (v.getId()) {
            // 拨打电话
            case R.id.lin_call:
                UltimateService.callDial(getActivity(), phoneNum);
                break;
            // 跳转到 发送短信 界面
            case R.id.lin_sms:
                UltimateService.sendSMS(getActivity(), phoneNum);
                break;

            default:
                break;
        }
    }

}
