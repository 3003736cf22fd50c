/*
 * Collects a title and a complaint or suggestion and posts them, with the session id and the
 * device's latest coordinates, to the suggestion endpoint. Location fixes arrive asynchronously
 * through onReceiveLocation and are stored as strings in two fields. The submit handler reads
 * those fields, so the coordinates sent are from the last fix before the tap. A successful reply
 * shows a toast and closes the screen, and the header's right action opens the user's own
 * complaint list.
 */
package com.solmeza.mfqq.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.location.BDLocation;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.BaiduLocationHelper;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * 投诉建议页面
 */
public class ComplaintsProposalsFrag extends UltimateNetFrag implements View.OnClickListener, BaiduLocationHelper.OnReceiveLocationListener {

    private EditText etSuggest, etTitle;

    BaiduLocationHelper baiduLocationHelper;

    String Longitude,Latitude;

    @Override
    protected int setContentView() {
        return R.layout.lay_complaints_proposals;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("投诉建议");
        setFlexRightText("我的投诉");
        setOnFlexibleClickListener();
        compatTextSize(new int[]{R.id.et_suggest});//适配大小
        compatTextSize(new int[]{R.id.et_title});//适配大小

        // Registering here lets fixes arrive before the user submits; the listener is released
        // again in onDestroy.
        baiduLocationHelper = new BaiduLocationHelper(getApplicationContext()).registerLocationListener(this);//定位服务

        setOnClick(this, R.id.tv_affirm);
        etSuggest = (EditText) findViewById(R.id.et_suggest);
        etTitle = (EditText) findViewById(R.id.et_title);
    }



    @Override
    public void onRightClickListener() {
        startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class"}, new Object[]{"key_ultimate_frag_jump", MyComplaintFrag.class}, false);
    }


    @Override
    public void onClick(View v) {
        // Both fields must be non-empty; if either is blank a toast is shown and no request goes
        // out.
        if (isEmpty(etSuggest.getText())||isEmpty(etTitle.getText())){
            sendMessage(null,"请输入标题或意见!", null, MessageHandler.WHAT_TOAST);
            return;
        }
        // If no fix has arrived yet, both coordinate fields are still null when they are passed
        // here.
        openUrl(Cons.URL.BASE + "/main/suggestion/add", new RequestParams(new String[]{"sess_id", "title", "content", "longitude", "latitude"},
                getSessId(), etTitle.getText().toString(), etSuggest.getText().toString(), Longitude, Latitude), false);
    }

    @Override
    public void onConnComplete(String jstr, int b, Object... objects) {
        sendMessage(null,"建议或投诉成功!", null, MessageHandler.WHAT_TOAST);
        finish();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        Latitude = String.valueOf(location.getLatitude());
        Longitude = String.valueOf(location.getLongitude());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initEvent ran; unregistering before
        // stopping ends callbacks into this fragment.
        if(baiduLocationHelper!=null) {
            baiduLocationHelper.unregisterLocationListener();
            baiduLocationHelper.locationStop();
        }
    }

}
