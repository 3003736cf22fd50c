/*
 * Shows one neighbourhood event and lets the viewer register for it or cancel. initView loads the
 * top image from the s_images argument, openUrl fetches the detail by s_id, and onConnComplete
 * fills the views from that response. A tap on the status button sends register (flag 1) or cancel
 * (flag 2), chosen by isJoin. Both replies call openUrl again, so the screen is redrawn from fresh
 * server data. The eventDetail map is shared with ImagePortraitAdapter, which picks its row layout
 * from the same by_me field that chose the list layout.
 */
package com.solmeza.mfqq.neighbor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 活动详情
 */
public class ActivityDetailsFrag extends UltimateNetFrag implements View.OnClickListener {

    private ScrollView                scrollView;
    /**
     * Mirrors is_join from the last detail response or the last register or cancel reply; onClick
     * reads it to choose which request to send.
     */
    private boolean                   isJoin;
    private TextView                  tvState;
    /**
     * Parsed eventDetail object from the latest detail response; it is assigned before either
     * adapter is created, because convertItem reads by_me from it.
     */
    private Map<String, Object>       eventDetail;
    private ImageView                 ivTop;
    private ImageView                 ivBack;
    /**
     * Self reference for the anonymous back listener, equal to this once initView has run.
     */
    private ActivityDetailsFrag        activityDetailsFrag;

    @Override
    public int setContentView() {
        return R.layout.lay_activity_detail;
    }

    @Override
    public void initView() {
        // The framework bar is hidden; the layout's own iv_back image handles going back.
        getFlexibleBar().setVisibility(View.GONE);
        ivTop = (ImageView) findViewById(R.id.iv_top);
        tvState = (TextView) findViewById(R.id.tv_status);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        activityDetailsFrag = this;
        // The s_images argument must be present, since toString is called on it directly.
        UltimateImageLoaderHelper.loadImage(getArguments().get("s_images").toString(), ivTop);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("活动详情");
        super.initEvent(savedInstanceState);
        // Only tv_status is routed to onClick below; the back image gets its own listener next.
        setOnClick(this, R.id.tv_status);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityDetailsFrag.finish();
            }
        });
    }

    @Override
    protected boolean canSetSystemBar() {
        return false;
    }

    @Override
    public void onConnComplete(String result, int flag, Object[] tag) {
        // Flag 1 is the reply to register: reload the details and show the cancel label (取消报名)
        // with isJoin true until the reload sets them again from the server.
        if (flag == 1) {
            openUrl();
            setText(R.id.tv_status, "取消报名");
            tvState.setBackgroundResource(R.drawable.bg_corner_20_solid_53cccde);
            isJoin = true;
        } else if (flag == 2) {
            openUrl();
            setText(R.id.tv_status, "立即报名");
            tvState.setBackgroundResource(R.drawable.bg_corner_20_solid_53cccde);
            isJoin = false;
        } else {
            Log.d("ActivityDetail",getSessId()+"++++"+result);
            // The response holds an eventDetail object and a join_people array; both are parsed
            // out of this map below.
            Map<String, Object> map = JsonFormat.formatJson(result, "eventDetail", "join_people");

            eventDetail = JsonFormat.formatJson(map.get("eventDetail"),"is_join","eventid", "userid", "title", "from_address", "to_address", "mid_address", "content", "person_limit"
                    , "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "by_me", "person_limit");

            setText(R.id.tv_project_name, eventDetail.get("title"));
            setText(R.id.tv_company, eventDetail.get("nickname"));
            setText(R.id.tv_address_start, eventDetail.get("from_address"));
            setText(R.id.tv_address_end, eventDetail.get("to_address"));

            setText(R.id.tv_address_mid, eventDetail.get("mid_address"));
            setText(R.id.tv_name_num, eventDetail.get("attend_count") + "人");

            // Times arrive as Unix seconds; each is read back as a string, parsed to long and
            // shown as yyyy.MM.dd, with start and end joined by ~.
            String showTime = DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("start_time"))), "yyyy.MM.dd");
            String showTimeEnd = DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("end_time"))), "yyyy.MM.dd");
            setText(R.id.tv_show_time, showTime + "~" + showTimeEnd);
            setText(R.id.tv_organization, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("deadline"))), "yyyy.MM.dd HH:mm"));

            // is_join must come back as an Integer; 1 means the viewer is registered, which picks
            // the cancel label.
            isJoin = (Integer) eventDetail.get("is_join") == 1 ? true : false;
            setText(R.id.tv_status, isJoin ? "取消报名" : "报名");
            RecyclerView rv = (RecyclerView) findViewById(R.id.rv_view);



            // Each join_people entry keeps only these five keys, which is all the adapter reads.
            List<Map<String, Object>> face = JsonFormat.formatArray(map.get("join_people"), "nickname", "photo", "age", "sex", "mobile");

            // Seconds are multiplied by 1000 to compare with the millisecond clock, e.g. end_time
            // 1700000000 becomes 1700000000000. End is tested first, so an event that is both over
            // and past its deadline shows 已结束 and gets the disabled button.
            if (Long.valueOf(eventDetail.get("end_time").toString())*1000 < System.currentTimeMillis()) {
                setText(R.id.tv_status, "已结束");
                tvState.setBackgroundResource(R.drawable.bg_corner_20_solid_c6c6c6);
                setEnable(R.id.tv_status, false);
            } else if (Long.valueOf(eventDetail.get("deadline").toString())*1000 < System.currentTimeMillis()) {
                setText(R.id.tv_status, "报名截止");
                tvState.setBackgroundResource(R.drawable.bg_corner_20_solid_c6c6c6);
                setEnable(R.id.tv_status, false);
            }
            // by_me equal to 1 marks the organizer's view: the status button is hidden and
            // attendees get a vertical list with contact details; otherwise the button shows and
            // attendees appear as portraits only.
            if (eventDetail.get("by_me").equals(1)) {
                setViewVisible(R.id.tv_status, View.GONE);

                rv.addItemDecoration(new UltimateItemDecoration(getContext(), LinearLayoutManager.VERTICAL, 0.5f, getResources().getColor(R.color.c_e5e5e5)));
                rv.setLayoutManager(new LinearLayoutManager(getActivity()));
                // Both branches build a new adapter over the same face list; only the layout
                // manager and row layout differ.
                rv.setAdapter(new ImagePortraitAdapter(getActivity(), face, R.layout.lay_act_friends_item));
            } else {
                setViewVisible(R.id.tv_status, View.VISIBLE);

                // Four portraits per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
                rv.setLayoutManager(gridLayoutManager);
                rv.setAdapter(new ImagePortraitAdapter(getActivity(), face, R.layout.lay_simple_round_imageview));
            }

        // content is itself a JSON object; only its text field is shown.
        setText(R.id.tv_content, JsonFormat.formatJson(eventDetail.get("content"), "text", "images").get("text"));

            ((ScrollView)getContentView()).smoothScrollTo(0,0);

        }
    }

    @Override
    public boolean isShowProgress(int flag) {
        // Register and cancel requests show a progress indicator; every other flag defers to the
        // base class.
        if (flag == 1 || flag == 2)
            return Boolean.TRUE;
        return super.isShowProgress(flag);
    }

    @Override
    public void openUrl() {
        // Detail request keyed by the session id and the s_id argument; it also runs after each
        // register or cancel reply.
        openUrl(Cons.URL.BASE + "/sns/event/eventDetail", new RequestParams(
                new String[]{"sess_id", "eventid"},
                new String[]{getSessId(), getArguments().getString("s_id")}));
    }

    @Override
    public void onClick(View v) {
        // The trailing flag comes back in onConnComplete and selects the branch there; the fresh
        // details then set the label again.
        if (isJoin)
            openUrl(Cons.URL.BASE + "/sns/event/cancel", new RequestParams(
                            new String[]{"sess_id", "eventid"}, new String[]{getSessId(), getArguments().getString("s_id")}),
                    2);
        else
            openUrl(Cons.URL.BASE + "/sns/event/register", new RequestParams(
                            new String[]{"sess_id", "eventid"}, new String[]{getSessId(), getArguments().getString("s_id")}),
                    1);
    }


    /**
     * Binds join_people entries; the row shape depends on eventDetail.by_me, matching the layout
     * manager and item layout chosen in onConnComplete.
     */
    private class ImagePortraitAdapter extends UltimateRecycleAdapter {
        /**
         * 适配器管理器
         *
         * @param context   上下文对象
         * @param datum     所用数据集
         * @param resItemID item布局id
         */
        public ImagePortraitAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        protected void convert(Object data, UltimateRecycleHolder holder, final int i) {
            // Each datum is one map produced by JsonFormat.formatArray.
            Map<String, Object> map = (Map<String, Object>) data;
            convertItem(holder,map);

        }

        protected void convertItem(UltimateRecycleHolder holder, final Map<String,Object> map) {
            if (eventDetail.get("by_me").equals(1)) {



                // Organizer row: portrait and row height are scaled with Compatible before the
                // attendee's fields are filled.
                Compatible.compatSize(holder.getView(R.id.iv_portrait), 136);
                mCompatible.compatHeight(holder.getContentView(), 240);


                holder.setText(R.id.tv_nickname, map.get("nickname"));

                // Sex codes: "0" shows the secret text, "2" the woman text, and any other value
                // the man text.
                if (map.get("sex").equals("0")) {
                    holder.setText(R.id.tv_sex, getString(R.string.text_secret));
                }else if (map.get("sex").equals("2")){
                    holder.setText(R.id.tv_sex, getString(R.string.text_ic_woman));
                }else
                holder.setText(R.id.tv_sex, getString(R.string.text_ic_man));

                holder.setText(R.id.tv_age, map.get("age"));
                holder.setText(R.id.tv_phone_num, map.get("mobile"));



                holder.setImageViewByAddress(map.get("photo"), R.id.iv_portrait, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
                // The call button dials this attendee's mobile number through UltimateService.
                holder.setOnClickListener(R.id.tv_ic_call, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UltimateService.callDial(getActivity(), map.get("mobile").toString());
                    }
                });

            } else {
                // Grid cell: the whole item view from lay_simple_round_imageview is the ImageView
                // that gets the photo.
                Compatible.compatSize(holder.getContentView(), 136);
                holder.setImageViewByAddress(map.get("photo"), (ImageView) holder.getContentView(), UltimateImageLoaderHelper.LoadType.HTTP, null);

            }


        }
    }
}
