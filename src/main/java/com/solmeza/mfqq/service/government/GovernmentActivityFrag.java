/*
 * Lists party-member events with pull-to-refresh, and each row's status badge and action button
 * are derived from the current time against the event's start, end and deadline. Row buttons send
 * register (flag 1) or cancel (flag 2) requests, and onConnComplete answers both with a toast and
 * a full reload. Any other response is the list itself. Tapping a row opens the detail fragment.
 * The right bar button opens the release form, and a successful result from it triggers
 * autoRefresh.
 */
package com.solmeza.mfqq.service.government;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/** 活动片段 */
public class GovernmentActivityFrag extends UltimateMaterialRecyclerFrag implements
    UltimateRecycleAdapter.OnItemClickListener, OnRefreshListener {

  @Override public void initEvent(Bundle savedInstanceState) {
    super.initEvent(savedInstanceState);
    // The fragment handles its own item clicks and pull-to-refresh, and refreshing simply calls
    // openUrl again.
    setOnItemClickListener(this);
    setOnRefreshListener(this);
  }

  @Override public void buildEmptyView() {
    setEmptyView(R.layout.lay_empty_list);
    showEmptyView(); //显示空内容视图
    // setEmptyView must run first so getEmptyView returns the inflated layout whose labels are set
    // here.
    View emptyView = getEmptyView();
    TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
    ((TextView) emptyView.findViewById(R.id.text1)).setText(R.string.text_no_any_activities);
    tvIc.setText(R.string.text_ic_coffee); //设置空图标
  }

  @Override public void initFlexibleBar() {
    setOnFlexibleClickListener(); // 设置弹性标题栏field监听
    setFlexTitle("党员活动");
    setFlexRightText("发布");
  }

  @Override public void openUrl() {

    openUrl(Cons.URL.BASE + "/government/event/index",
        new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), false);
  }

  /**
   * The request code lets onActivityResult recognise the release form's result.
   */
  @Override public void onRightClickListener() { startFragmentForResult(new GovernmentActivityReleaseFrag(), GovernmentActivityReleaseFrag.REQUEST_CODE);
  }

  @Override public void onConnComplete(String result , int which , Object[] tag){
    // Register and cancel responses do not change rows directly. The reload re-renders every row
    // with fresh is_join values.
    if(which == 1) {
      sendMessage(null,getString(R.string.text_sign_up_success),null,MessageHandler.WHAT_TOAST);
        openUrl();
      }
    else if(which == 2) {
      sendMessage(null,getString(R.string.text_cancel_success),null,MessageHandler.WHAT_TOAST);
        openUrl();
    } else {
      // For the list response, the refresh indicator is stopped and rows are inserted with only
      // the listed keys.
      onRefreshComplete();
      insertAllData(JsonFormat.formatArray(result,"event_id" , "userid", "title", "address", "content",
                        "person_limit", "start_time","end_time","create_time","deadline","attend_count","nickname","is_join","by_me"),
                         true);

    }
  }

  @Override public boolean isShowProgress(int flag) {
         // Only register requests show progress beyond the parent's choice.
         return flag == 1 || super.isShowProgress(flag);
  }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_activity_item;
    }

  @Override public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
    Map<String, Object> map = (Map<String, Object>) data;
    // event_id is passed as s_id, which the detail fragment reads in its own openUrl. Request code
    // 0 is not handled in onActivityResult.
    startFragmentForResult(new GovernmentActivityDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("event_id")}), 0);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if(resultCode == Activity.RESULT_OK) {
      switch(requestCode) {
        case GovernmentActivityReleaseFrag.REQUEST_CODE:
          // Only an OK result from the release form refreshes the list.
          autoRefresh(); break;
      }
    }
  }


  @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Binds one event row. The status label and action button are styled by which time window
        // now falls in.
        Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_activity_name, map.get("title"));

        holder.setText(R.id.tv_by, getString(R.string.text_f_by, UltimateUtils.getString(map.get("nickname"))));
        holder.setText(R.id.tv_date, getString(R.string.text_f_date_between, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("start_time"))), "MM-dd HH:mm")
                , DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("end_time"))), "MM-dd HH:mm")));
        holder.setText(R.id.tv_sign_up, getString(R.string.text_f_registration_forms_must, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("deadline"))), "MM-dd HH:mm")));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_people, map.get("attend_count")));
        // The row image is the images field inside the content JSON, loaded at the 300 thumbnail
        // size.
        holder.setImageViewByAddress(JsonFormat.formatJson(map.get("content"), "images").get("images"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);

        // The server sends seconds, and these become milliseconds to compare with
        // currentTimeMillis.
        long startTime  = Long.valueOf(map.get("start_time").toString()) * 1000;
        long endTime    = Long.valueOf(map.get("end_time").toString()) * 1000;
        final long deadLine = Long.valueOf(map.get("deadline").toString()) * 1000;
        long curTime    = System.currentTimeMillis();

        // Holders are recycled, so any listener from a previous event is cleared first. Only
        // branches that offer an action set one again.
        holder.getView(R.id.tv_status_action).setOnClickListener(null);

        // The branches are checked in order: running with registration open, ended, not yet
        // started, then running past the deadline. The final else is reached only when the current
        // time equals startTime or endTime exactly. For example, with start 1000, end 5000,
        // deadline 3000 and now 2000, the first branch applies.
        if (curTime > startTime && curTime < endTime && curTime < deadLine) {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
            // With is_join 0 the button signs up. Otherwise it offers cancel when the event is not
            // by_me 1 or is_join is 1. If neither holds, the button keeps its previous text and
            // has no listener.
            if (map.get("is_join").equals(0)) {
                holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(map.get("event_id").toString()));
            } else if (!map.get("by_me").equals(1) || map.get("is_join").equals(1)) {
                holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                holder.getView(R.id.tv_status_action).setOnClickListener(new UnSignUpClickListener(map.get("event_id").toString()));
            }

        } else if (curTime > endTime) {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_c9c9c9);
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setText(R.id.tv_status, getString(R.string.text_has_end));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_888888));

        } else if (curTime < startTime) {
            holder.setText(R.id.tv_status, getString(R.string.text_unstart));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fe0000));
            // Before the start, a passed deadline shows the closed-registration look with no
            // listener. Otherwise the same sign-up or cancel choice as the running case applies.
            if (curTime > deadLine) {
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_343434_1px_corner_2_soild_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_343434));
                holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            } else {
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_18b4ed);

                holder.setTextColor(R.id.tv_status_action, Color.WHITE);
                if (map.get("is_join").equals(0)) {
                    holder.setText(R.id.tv_status_action, getString(R.string.text_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new SignUpClickListener(map.get("event_id").toString()));
                } else if (!map.get("by_me").equals(1) || map.get("is_join").equals(1)) {
                    holder.setText(R.id.tv_status_action, getString(R.string.text_cancel_sign_up));
                    holder.getView(R.id.tv_status_action).setOnClickListener(new UnSignUpClickListener(map.get("event_id").toString()));
                }
            }
        } else if (curTime >= deadLine && curTime > startTime && curTime < endTime) {
            // Running but past the deadline, the button shows registration closed and stays
            // without a listener.
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_6_solid_999999);
            holder.setText(R.id.tv_status_action, getString(R.string.text_end_of_registration));
            holder.setTextColor(R.id.tv_status_action, Color.WHITE);
            holder.setText(R.id.tv_status, getString(R.string.text_ing));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_fc8277));
        } else {
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_c9c9c9_1_corner_2_soild_white);
            holder.setText(R.id.tv_status, getString(R.string.text_end_of_registration));
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
            holder.setBackgroundColor(R.id.tv_status, getResources().getColor(R.color.c_343434));
        }
    }

  @Override public void onRefresh() {
    openUrl();
  }

    /**
     * Captures one row's event id so the click sends a register request for that event with flag
     * 1.
     */
    private class SignUpClickListener implements View.OnClickListener{

      private final String mEventId;

      public SignUpClickListener(String eventId) {
        mEventId = eventId;
      }

      @Override
      public void onClick(View v) {
        openUrl(Cons.URL.BASE + "/government/event/register",
          new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), mEventId}), 1);
      }
    }

  /**
   * Captures one row's event id so the click sends a cancel request for that event with flag 2.
   */
  private class UnSignUpClickListener implements View.OnClickListener{

    private final String mEventId;

    public UnSignUpClickListener(String eventId) {
      mEventId = eventId;
    }

    @Override
    public void onClick(View v) {
    openUrl(Cons.URL.BASE + "/government/event/cancel",
          new RequestParams(new String[]{"sess_id", "event_id"}, new String[]{getSessId(), mEventId}), 2);
    }
  }
}
