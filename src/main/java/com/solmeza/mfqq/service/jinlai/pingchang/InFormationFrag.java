/*
 * Shows a list of news bulletins from the server and opens a detail screen for a tapped item.
 * openUrl runs the base class request and then posts the session id to the bulletin index path;
 * onConnComplete logs the reply and inserts every array it contains as rows. Each row shows a type
 * name, title, a month-day date and a thumbnail loaded over HTTP.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.InforDetailFrag;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class InFormationFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener {
    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        super.onConnComplete(result, flag, tag);
        Log.d("kin_w", "看看资讯的返回------" + result);
        insertDataCompat(JsonFormat.formatAllArray(result), result, flag, tag);
    }

    @Override
    public void openUrl() {
        super.openUrl();
        openUrl(Cons.URL.BASE + "/service/bulletin/index", new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),false);
        Log.d("kin_w", Cons.URL.BASE + "/service/bulletin/index");

    }


    @Override
    public void initEvent(Bundle bundle) {
        super.initEvent(bundle);
        setOnItemClickListener(this);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
    }


    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.msg_type, map.get("name"));
        holder.setText(R.id.msg_title, map.get("title"));
        // add_time must be a String of decimal seconds since the epoch; a non-String value fails
        // the cast and non-digit text throws NumberFormatException.
        holder.setText(R.id.msg_time,longToDate(Long.parseLong((String) map.get("add_time"))));
        holder.setImageViewByAddress(map.get("icon"), R.id.img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);

    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_information_item;
    }

    @Override
    public void onRecycleItemClickListener(Object data, View view, int position, long id, int type) {
        Map<String, Object> map = (Map<String, Object>) data;
        Bundle b = new Bundle();
        b.putStringArray("keys", new String[]{"sess_id", "id"});
        b.putStringArray("values", new String[]{getSessId(), map.get("id").toString()});
        Log.d("kin_w", "----看看id对么-----" + map.get("id").toString());
        replaceFragment(new InforDetailFrag().setArgument(new String[]{"s_title", "s_url", "id"},
                new Object[]{getFlexTitle(), Cons.URL.BASE + "/service/bulletin/detail", map.get("id").toString()}), true);
        Log.d("kin_w", "----看看路径对么-----" + Cons.URL.BASE + "/service/bulletin/detail");

    }
    /*
    转换时间的工具
     */
    private String longToDate(long currentTime) {
        // The server time is in seconds, so it is scaled to milliseconds: 86400 becomes 86400000,
        // one day after the epoch, shown as 01-02 in a UTC time zone.
        Date date = new Date(currentTime * 1000);
        // Formatting uses the device's default time zone, so the same value can show a different
        // day on devices in other zones.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        String str = sdf.format(date);
        return str;
    }
}
