/*
 * Lets the user pick an expiry time for a key, submit a share request, and then hand the server's
 * reply to WxChatHelp. initEvent reads pid, validtime and ksid from the fragment arguments. The
 * date view opens a time picker, and an accepted choice is stored as milliseconds in that view's
 * tag. The share button posts that tag, the note and the ids to the key-creation URL, and the
 * reply arrives in onConnComplete.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.others.WxChatHelp;

import java.util.Date;
import java.util.Map;

/**
 * 分享钥匙
 */
public class ShareKeyFrag extends UltimateNetFrag {

    private Button      btnShare;
    private TextView    tvDate;
    private TextView    tvNote;

    private TimePopupWindow timePopupWindow;
    /**
     * Filled in initEvent. validtime must be a Long in milliseconds because the picker casts it,
     * and pid and ksid must be non-null because the share request calls toString on them.
     */
    private Map<String,Object> arguments;

    private IWXAPI iwxapi;

    @Override
    public void onConnComplete(String result , int responseCode , Object... tag) {
        Log.i("result" , result);
        boolean is = WxChatHelp.getIntence(getActivity()).sendMessage(result);
        Log.i("is" , is + "");
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_share_key;
    }

    @Override
    protected void initView() {
        setFlexTitle("分享钥匙");
        setOnFlexibleClickListener();
        btnShare = (Button) findViewById(R.id.btn_share);
        tvDate   = (TextView) findViewById(R.id.tv_date);
        tvNote   = (TextView) findViewById(R.id.tv_note);

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        arguments = getArgument(new String[]{"pid","validtime","ksid"});
        Log.i("sharekeyfrag" , "" + arguments.get("pid")+arguments.get("validtime"));
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is built once and reused, so its listener keeps reading the same
                // arguments map on later taps.
                if (timePopupWindow == null) {
                    timePopupWindow = new TimePopupWindow(getActivity() , TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                    timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                        @Override
                        public void onTimeSelect(Date date, Object Data, int viewID) {
                            Log.d("time","validtime" +arguments.get("validtime")+"now"+new Date().getTime()+"selecttime"+date.getTime());
                            // A time is accepted only when now <= picked <= validtime; a rejected
                            // pick shows a toast and leaves any earlier accepted text and tag in
                            // place.
                            if((date.getTime() <= (Long)arguments.get("validtime")) && (date.getTime() >= (new Date().getTime()))){
                                tvDate.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
                                // The tag, not the shown text, carries the chosen time, so the
                                // share request can reformat it in its own pattern.
                                tvDate.setTag(date.getTime());
                            } else {
                                toast("请选择大于当前日期，并小于有效日期");
                            }
                        }

                    });
                }
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tag, no time has been accepted yet, so nothing is sent.
                if (tvDate.getTag() == null) {
                    toast("请先输入详细信息");
                    return;
                }
                // expiretime is sent as "yyyy/MM/dd HH:mm:ss", a different pattern from the
                // display text. A picked time is required above, so the tag holds its milliseconds.
                openUrl(Cons.URL.BASE + "/service/lock/creareMKey" , new RequestParams(
                        new String[]{"sess_id" , "pid" , "expiretime", "ksid", "note"} ,
                        new String[]{getSessId() , arguments.get("pid").toString(), DateFormat.formatDate(tvDate.getTag() == null ? 0 : (Long) tvDate.getTag(), "yyyy/MM/dd HH:mm:ss")
                                , arguments.get("ksid").toString() , tvNote.getText().toString()}
                ));

            }
        });



    }
}
