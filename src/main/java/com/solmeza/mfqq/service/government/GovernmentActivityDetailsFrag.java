/*
 * Shows one event's details and lets the user register or cancel. openUrl loads the detail for the
 * id passed as s_id, and onConnComplete tells the three responses apart by flag: 1 for register, 2
 * for cancel, anything else for the detail itself. isJoin is shared between the detail load, the
 * register and cancel responses, and onClick, so the button always calls the endpoint opposite to
 * the current state.
 */
package com.solmeza.mfqq.service.government;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/** 活动详情   */
public class GovernmentActivityDetailsFrag extends UltimateNetFrag implements View.OnClickListener {

    GridView gv;
    /**
     * True when the current user is registered. It is set from is_join on each load and flipped
     * after register or cancel responses.
     */
    private boolean isJoin;

    @Override public int setContentView() { return R.layout.lay_activity_detail; }

  @Override public void initView() { }

  @Override public void initEvent(Bundle savedInstanceState) {
      // The back icon and status click are set up after the parent's initEvent so the layout views
      // exist.
      setOnFlexibleClickListener();
      setFlexTitle("活动详情");
      super.initEvent(savedInstanceState);
      gv = (GridView) findViewById(R.id.gv);
      findViewById(R.id.iv_back).setVisibility(View.GONE);
      setOnClick(this,R.id.tv_status);
  }

  @Override public void onConnComplete(String result, int flag, Object[] tag) {
    // After a register (1) or cancel (2) response, the detail is fetched again and the button is
    // updated right away so it matches before the reload arrives.
    if(flag == 1) {
      openUrl(); setText(R.id.tv_status, "取消报名"); isJoin = true;
    } else if(flag == 2) {
      openUrl(); setText(R.id.tv_status, "报名"); isJoin = false;
    } else {
      // The detail response holds the event object under eventDetail and a participant array under
      // join_people. Each is parsed again below.
      Map<String, Object> map = JsonFormat.formatJson(result, "eventDetail", "join_people");
      Map<String , Object> eventDetail = JsonFormat.formatJson(map.get("eventDetail"),"is_join", "eventid", "userid",
          "title", "address", "content", "person_limit", "start_time", "end_time", "create_time", "deadline",
          "attend_count", "nickname", "by_me", "person_limit");
      setText(R.id.tv_project_name,eventDetail.get("title"));
      setText(R.id.tv_company, eventDetail.get("nickname"));
      setText(R.id.tv_address, eventDetail.get("address"));
      setText(R.id.tv_name_num, eventDetail.get("attend_count") + "人");
      // Times from the server are Unix seconds, formatted here directly.
      setText(R.id.tv_show_time, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("start_time"))), "yyyy年MM月dd日 HH:mm"));
      setText(R.id.tv_organization, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(eventDetail.get("end_time"))),"yyyy年MM月dd日 HH:mm"));
      // Only an is_join value of 1 counts as registered.
      isJoin = (int) eventDetail.get("is_join") == 1;
      setText(R.id.tv_status, isJoin ? "取消报名" : "报名");
        // Seconds are multiplied by 1000 to compare with the millisecond clock. For example, an
        // end_time of 100 becomes 100000 ms. The end is checked before the deadline, so an event
        // past both shows as ended.
        if (Long.valueOf(eventDetail.get("end_time").toString()) * 1000 < System.currentTimeMillis()) {
            setText(R.id.tv_status, "已结束");
            setEnable(R.id.tv_status, false);
        } else if (Long.valueOf(eventDetail.get("deadline").toString()) * 1000 < System.currentTimeMillis()) {
            setText(R.id.tv_status, "报名截止");
            setEnable(R.id.tv_status, false);
        } else {
            // equals(1) matches only an Integer 1. When the event is by_me, the button is hidden
            // instead of offering registration.
            if (eventDetail.get("by_me").equals(1)) {
                setViewVisible(R.id.tv_status, View.GONE);
            } else setViewVisible(R.id.tv_status, View.VISIBLE);
        }
        // content is itself JSON with text and images, and only its text is shown.
        setText(R.id
            .tv_content, JsonFormat.formatJson(eventDetail.get("content"), "text", "images").get("text"));
        List<Map<String, Object>> face = JsonFormat.formatArray(map.get("join_people"), "nickname", "photo",
            "age", "sex", "mobile");

      // The participant grid gets an adapter only when there is at least one participant.
      if(!UltimateUtils.isCollectionEmpty(face)) {
          gv.setAdapter(new ImagePortraitAdapter(getActivity(), face, R.layout.lay_simple_round_imageview));
      }

      ((ScrollView) getContentView()).smoothScrollTo(0,0);
    }
  }

  @Override public boolean isShowProgress(int flag) {
    // Register and cancel requests show progress in addition to whatever the parent shows.
    return flag == 1 || flag == 2 || super.isShowProgress(flag);
  }

  @Override public void openUrl() {
      openUrl(Cons.URL.BASE + "/government/event/eventDetail",
         new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), getArguments().getString("s_id")}));
  }

  @Override public void onClick(View v) {
      // The flag passed here (2 for cancel, 1 for register) comes back as the flag in
      // onConnComplete.
      if(isJoin) {
          openUrl(Cons.URL.BASE + "/government/event/cancel",
              new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), getArguments().getString("s_id")}), 2);
      } else
      openUrl(Cons.URL.BASE + "/government/event/register",
          new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), getArguments().getString("s_id")}), 1);
  }

    /**
     * Binds each participant's photo into a round image cell of the grid.
     */
    private class ImagePortraitAdapter extends CommonAdapter {
        public ImagePortraitAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override public void convert(Object data, Holder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) data;
            // The item's root view is the ImageView itself. It is resized to 136 before the photo
            // address is loaded into it.
            Compatible.compatSize(holder.getContentView(), 136);
            holder.setImageViewByAddress(map.get("photo"), (ImageView) holder.getContentView(),
                    UltimateImageLoaderHelper.LoadType.HTTP,null);
        }
    }
}
