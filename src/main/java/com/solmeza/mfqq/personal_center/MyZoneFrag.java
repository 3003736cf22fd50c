/*
 * Lets the user switch the zone they belong to. The reply from myzone/index is flattened into one
 * adapter list. The current default zone comes first, tagged cate 0, followed by the recommended
 * zones tagged cate 1. convertHeaderItemId uses that cate to group rows under two header titles.
 * Tapping a recommended zone's switch button opens dialog 1 with the zone's name and id;
 * confirming posts setZone under code 1, and that reply re-registers the push token, calls the
 * left-button handler and broadcasts the new zone over EventBus.
 */
package com.solmeza.mfqq.personal_center;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestNet;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimatePreferenceHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.HousekeepingServiceFrag;
import com.solmeza.mfqq.util.AreaEventType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyZoneFrag extends HousekeepingServiceFrag implements IOSAlertDialog.OnIOSAlertClickListener {
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/myzone/index",
                new RequestParams(new String[] { "sess_id" }, new String[] { getSessId() }));
    }

    @Override
    public void initFlexibleBar() {        setOnFlexibleClickListener();
        setFlexTitle("选择景区");

    }

    @Override
    public void buildEmptyView() {

    }

    @Override
    public int getHeaderItemViewRes() {
        return R.layout.lay_post_bar_header;
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_zone_child;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {

    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1: {
                // The push-token update is sent first, then the left-bar action runs, then
                // AreaEventType carries the new zone to EventBus subscribers. zone_id must be
                // numeric or Integer.valueOf throws, and a null zone_name becomes the text "null".
                notifyXgUpdate();
                onLeftClickListener();
                //设置选择景区
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"zone_id", "zone_name"});
                EventBus.getDefault().post(new AreaEventType(Integer.valueOf(map.get("zone_id").toString()), map.get("zone_name") + ""));
                break;
            }
            default: {
                // default_zone is an object whose name fills the first row. That row gets no id,
                // so its switch button is hidden; zoneList rows keep both id and name.
                lv.onRefreshComplete();
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"default_zone", "zoneList"});
                List datum = new ArrayList();
                // Header titles are keyed by cate: 0 is the joined zone and 1 the recommended
                // zones.
                Map<Integer, Object> header = new HashMap<>();
                header.put(0, getString(R.string.text_my_join_zone));
                header.put(1, getString(R.string.text_recommend_zone));
                Map<String, Object> myZone = new HashMap<>();
                myZone.put("cate", 0);
                myZone.put("name", JsonFormat.formatJson(map.get("default_zone"), new String[]{"name"}).get("name"));
                datum.add(myZone);
                List<Map<String, Object>> zoneList = JsonFormat.formatArray(map.get("zoneList"),
                        new String[]{"id", "name"});
                for (Map<String, Object> zone : zoneList) {
                    zone.put("cate", 1);
                }
                datum.addAll(zoneList);
                adapter.insertAll(datum, header, true);
            }
        }
    }

    @Override
    public boolean isShowProgress(int which) {
        // Code 1, the zone switch, always shows progress; other codes defer to the parent class.
        return which == 1 || super.isShowProgress(which);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        // The same confirmation dialog is built for any id. Only id 1 gets its message and tag
        // filled in onPrepareDialog.
        IOSAlertDialog dialog = new IOSAlertDialog(getActivity())
                .setTitle(getString(R.string.text_live_here)).setOnIOSAlertClickListener(this)
                .setPositiveText(getString(R.string.text_yeah)).setNegativeText(getString(R.string.text_reselect));
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args, Object o) {
        switch (id) {
            case 1:
                IOSAlertDialog alertDialog = (IOSAlertDialog) dialog;
                // The zone id is stored as the dialog tag and comes back as tag in onIOSClick.
                alertDialog.setMessage(args.getString("name")).setTag(args.getString("id"));
                break;
        }
    }

    @Override
    public void onIOSClick(View v, Object tag, int flag) {

        if (v.getId() == R.id.tv_positive) {
            // 确定
            if (flag == 0) {
                openUrl(Cons.URL.BASE + "/user/myzone/setZone",
                        new RequestParams(new String[] { "sess_id", "id" },
                                new String[] { getSessId(), tag.toString() }), 1);
            } else {
                startMainEntryAct();
            }

        }
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        // A blank name shows a prompt saying the current zone has been closed and asking the user
        // to switch.
        holder.setText(R.id.tv_zone_name, UltimateUtils.isEmpty(map.get("name")) ? "您当前片区已被关闭,请切换!" : map.get("name"));
        // Only recommended zones carry an id, so only they get a switch button. INVISIBLE hides
        // the button but keeps its layout space on the default row.
        if (map.containsKey("id")) {
            holder.setVisibility(R.id.tv_switch, View.VISIBLE);
            holder.getView(R.id.tv_switch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putString("name", map.get("name").toString());
                    bundle.putString("id", map.get("id").toString());
                    showDialog(1, bundle, null);
                }
            });
        } else {
            holder.setVisibility(R.id.tv_switch, View.INVISIBLE);
        }
    }

    @Override
    public void convertHeaderItem(Object item, UltimateRecycleHolder holder, int position) {
        holder.setText(R.id.tv_post_status, item);
    }

    @Override
    public long convertHeaderItemId(int position, Object o) {
        // The header id is the item's cate. For example, the default zone (cate 0) sits under
        // header 0, text_my_join_zone.
        return Integer.valueOf(((Map) o).get("cate").toString());
    }

    public void notifyXgUpdate() {
        //更新信鸽
        Object xgToken = UltimatePreferenceHelper.get("xg_info", new String[]{"s_xg_token"}).get("s_xg_token");
        // Logs only whether a token exists, never its value.
        Log.d("xgToken", "token present: " + !UltimateUtils.isEmpty(xgToken));
        if (!UltimateUtils.isEmpty(xgToken)) {
            Map<String, String> params = new HashMap<>();
            params.put("sess_id", UltimatePreferenceHelper.
                    get("app_info", new String[]{"s_sess_id"}).get("s_sess_id").toString());
            params.put("device_type", "android");
            params.put("token", xgToken.toString());
            RequestNet.simplePostReq(Cons.URL.BASE + "/user/Userinfo/update_getui_device", params, null, 0, null);
        }

    }
}
