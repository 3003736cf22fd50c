/*
 * Lists events fetched from the server, with the session id, in a pull-to-refresh recycler.
 * onConnComplete handles every reply by request id: 1 (sign up) and 2 (cancel) show a toast and
 * reload, and any other id is parsed as the event list. A floating add button appears only when
 * the fragment has no arguments, while the title bar appears only when it has them. Item clicks
 * open the event details through SocialActivity. convertItem derives each row's status label by
 * comparing the current time with the row's start and end times.
 */
package com.solmeza.mfqq.neighbor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateFragment;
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
import com.solmeza.mfqq.neighbor.activity.ActivityDetailsFrag;
import com.solmeza.mfqq.neighbor.activity.ActivityReleaseFrag;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ActivityFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener,
        OnRefreshListener {

    /*==========================================
    *  公共重载方法区域
    *==========================================*/

    @Override
    public View setCustomContentView() {
        // Wraps the list in a vertical layout; height 0 with weight 1 lets the list fill the
        // remaining space.
        LinearLayout lin = new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        View lv = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_material_ultimate_recycle_view, null);
        lv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        lin.addView(lv);
        return lin;
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        removeCurrentItemDecoration();
        setOnItemClickListener(this);
        setOnRefreshListener(this);
        //右下角button
        if (getArguments() == null) {
            getUltimateRecycler().setFloatingButtonRes(R.layout.lay_add_floating);
            getUltimateRecycler().getCustomFloatingActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClickListener();
                }
            });
        }
    }

    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_empty_list);
        showEmptyView();
        View emptyView = getEmptyView();
        TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
        TextView text = (TextView) emptyView.findViewById(R.id.text1);
        text.setText(R.string.text_no_any_activities);
        tvIc.setText(R.string.text_ic_coffee);
    }

    @Override
    public boolean getFlexibleVisibility() {
        Bundle arguments = getArguments();
        // Exactly the opposite condition to the floating button in initEvent, so only one of the
        // two is shown.
        return arguments != null;
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("特色活动");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        // This call passes no numeric id of 1 or 2, so onConnComplete treats its reply as the
        // event list.
        openUrl(Cons.URL.BASE + "/sns/event/index", new RequestParams(new String[]
                {"sess_id"}, new String[]{getSessId()}), false);
    }

    @Override
    public void onRightClickListener() {
        //创建新纪录
        ((UltimateFragment) getParentFragment()).startActivityForResult(SocialActivity.class, new String[]{
                "what_ultimate_key", "ultimate_jump_class"}, new Object[]{
                "key_ultimate_frag_jump", ActivityReleaseFrag.class}, ActivityReleaseFrag.REQUEST_CODE);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // Ids 1 and 2 only reload the list and return early, so the refresh indicator and list
        // parsing happen only on the list reply.
        if (which == 1) {
            //报名动作成功
            sendMessage(null, getString(R.string.text_sign_up_success), null, MessageHandler.WHAT_TOAST);
            //刷新
            openUrl();
            return;
        } else if (which == 2) {
            //取消活动成功
            sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
            //刷新
            openUrl();
            return;
        }
        onRefreshComplete();
        // Parses the reply as an array of rows keyed by these fields; convertItem later reads
        // start_time, end_time and content from each row.
        List<Map<String, Object>> data = JsonFormat.formatArray(result, new String[]{
                "eventid", "userid", "title", "address", "content", "person_limit",
                "start_time", "end_time", "create_time", "deadline", "attend_count", "nickname", "is_join", "by_me"});
        insertAllData(data,true);
    }

    @Override
    public boolean isShowProgress(int which) {
        // Shows progress for sign-up requests and leaves all other ids to the base class.
        return (which == 1) || super.isShowProgress(which);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_activity_item;
    }

    /*==========================================
     *  处理点击事件
     *==========================================*/

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        // content arrives as a JSONObject; its images entry goes to the details screen, and if
        // that key is missing the JSONException is caught and the empty-string default stays.
        // Request code 0 makes onActivityResult reload the list with openUrl.
        Map<String, Object> map = (Map<String, Object>) data;
        JSONObject imagePathObject = (JSONObject) map.get("content");
        Object imagePath = "";
        try {
            imagePath = imagePathObject.get("images");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("imagePath",imagePath.toString());
        //打开活动详情界面
        startActivityForResult(SocialActivity.class, new String[]{
                        "what_ultimate_key", "ultimate_jump_class", "s_id", "s_images"},
                new Object[]{"key_ultimate_frag_jump", ActivityDetailsFrag.class,
                        map.get("eventid").toString(), imagePath.toString()},
                0);
    }

    /**
     * Only RESULT_OK reloads: code 0, from the details screen, calls openUrl directly, while the
     * release code uses autoRefresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    openUrl();
                    break;
                case ActivityReleaseFrag.REQUEST_CODE:
                    //修改了
                    autoRefresh();
                    break;
                default:
                    break;
            }
        }
    }

    /*==========================================
     *  事件处理回调区域
     *==========================================*/

    @Override
    public void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Binds one event row; every holder field is set on each call because holders are reused.
        Compatible.compatWidth(holder.getView(R.id.tv_status), 200);
        Map<String, Object> map = (Map<String, Object>) item;
        //1 初始化控件
        holder.setText(R.id.tv_activity_name, map.get("title"));
        holder.setText(R.id.tv_by, getString(R.string.text_f_by, UltimateUtils.getString(map.get("nickname"))));
        holder.setText(R.id.tv_date, getString(R.string.text_f_date_between, DateFormat.formatUnixDate(Long.valueOf
                (String.valueOf(map.get("start_time"))), "yyyy.MM.dd"), DateFormat.formatUnixDate(Long.valueOf(String
                .valueOf(map.get("end_time"))), "yyyy.MM.dd")));
        holder.setText(R.id.tv_address, map.get("address"));
        holder.setText(R.id.tv_num, getString(R.string.text_f_people, map.get("attend_count")));
        holder.setImageViewByAddress(JsonFormat.formatJson(map.get("content"), new String[]{"images"}).get("images"), R.id
                .iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        //2 初始化状态控件
        long startTime = Long.valueOf(map.get("start_time").toString()) * 1000;
        long endTime = Long.valueOf(map.get("end_time").toString()) * 1000;
        long curTime = System.currentTimeMillis();
        // Clears any click listener left from the row this recycled holder showed before.
        holder.getView(R.id.tv_status_action).setOnClickListener(null);
        // For example, start 100 s and end 200 s give 100000 and 200000 ms, so a current time of
        // 150000 ms falls in the last branch; a time equal to the start or end also counts as in
        // progress.
        if (curTime < startTime) {
            //0 未开始
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_5_stoke_c9c9c9);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
            holder.setText(R.id.tv_status_action, "未开始");
        } else if (curTime > endTime) {
            //2 已经结束
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_5_stoke_c9c9c9);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_c9c9c9));
            holder.setText(R.id.tv_status_action, getString(R.string.text_has_end));
        } else {
            //1 进行中
            holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_corner_5_stoke_18b4ed);
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_53ccde));
            holder.setText(R.id.tv_status_action, getString(R.string.text_ing));
        }
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    /*==========================================
    *  内部类区域
    *==========================================*/

    private class SignUpClickListener implements View.OnClickListener {
        /**
         * Event id posted with the sign-up request.
         */
        private final String mEventId;

        public SignUpClickListener(String eventId) {
            mEventId = eventId;
        }

        @Override
        public void onClick(View v) {
            // Uses request id 1, so onConnComplete shows the sign-up toast and reloads the list.
            openUrl(Cons.URL.BASE + "/sns/event/register", new RequestParams(new String[]
                    {"sess_id", "eventid"}, new String[]{getSessId(), mEventId}), 1);
        }
    }

    private class UnSignUpClickListener implements View.OnClickListener {
        private final String mEventId;

        public UnSignUpClickListener(String eventId) {
            mEventId = eventId;
        }

        @Override
        public void onClick(View v) {
            // Uses request id 2, so onConnComplete shows the cancel toast and reloads the list.
            openUrl(Cons.URL.BASE + "/sns/event/cancel", new RequestParams(new String[]
                    {"sess_id", "eventid"}, new String[]{getSessId(), mEventId}), 2);
        }
    }

}//end of class
