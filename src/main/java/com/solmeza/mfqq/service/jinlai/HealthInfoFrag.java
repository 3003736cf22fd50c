/*
 * Lists health news items from /jinlai/healthconsult/index, with a title and a thumbnail image in
 * each row. The parsed list is kept in a field so that a row click can pass that item's title and
 * content to a TestFrag. The bar title and the item click listener are both set in
 * initFlexibleBar.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.TestFrag;

import java.util.List;
import java.util.Map;

public class HealthInfoFrag extends UltimateListFrag implements AdapterView.OnItemClickListener{
    /**
     * Items from the last response, indexed by click position. It is null before the first
     * response.
     */
    List<Map<String, Object>> list;
    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/jinlai/healthconsult/index",
                new RequestParams(new String[]{"sess_id"},
                        new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Only the "list" field of the response is expanded into rows. The same list object is
        // stored and then shown.
        list = JsonFormat.formatAllArray(JsonFormat.formatJson(result, new String[]{"curPage", "total", "list"}).get("list"));
        insertAllData(list);
    }

    @Override
    protected void convertItem(Object item, Holder holder, int position) {
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_service_name, map.get("title"));
        // The image is loaded over HTTP at the T_300 thumbnail size into iv_head.
        holder.setImageViewByAddress(map.get("image"), R.id.iv_head, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("健康资讯");
        setOnFlexibleClickListener();
        setOnItemClickListener(this);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_education_list_item;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        TestFrag testFrag=new TestFrag();
        Bundle bundle=new Bundle();
        // Both title and content are read by click position. Either value being missing throws
        // here.
        bundle.putString("title",list.get(i).get("title").toString());
        bundle.putString("content",list.get(i).get("content").toString());
        testFrag.setArgument(bundle);
        replaceFragment(testFrag, false);
    }
}
