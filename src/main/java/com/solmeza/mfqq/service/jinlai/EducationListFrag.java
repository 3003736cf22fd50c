/*
 * Lists training service items from /jinlai/educate/index, showing each title. The parsed list is
 * also kept in a field, so a row click can read that item's "content" and open a TestFrag with it.
 * buildEmptyView does nothing, so no empty view is set up here.
 */
package com.solmeza.mfqq.service.jinlai;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.TestFrag;

import java.util.List;
import java.util.Map;

public class EducationListFrag extends UltimateListFrag implements AdapterView.OnItemClickListener {

    /**
     * Items from the last response. Click positions index into it, and it stays null until the
     * first response arrives.
     */
    List<Map<String, Object>> list;

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/jinlai/educate/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void buildEmptyView() {
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setFlexTitle("培训服务");
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Map<String,Object>map=JsonFormat.formatJson(result, new String[]{"total", "curPage", "list"});
        // The list field is replaced first and the same list is then handed to the adapter, so the
        // click lookup and the shown rows stay in step.
        list= JsonFormat.formatAllArray(map.get("list"));
        insertAllData(list);
    }

    @Override
    protected void convertItem(Object item, Holder holder, int position) {
        Map<String,Object>map=(Map<String, Object>) item;
        Log.d("test", String.valueOf(map.get("title")));
        holder.setText(R.id.tv_service_name,map.get("title"));
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        // The row click listener is registered here together with the bar's click listener.
        setOnItemClickListener(this);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_education_list_item;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Bundle bundle=new Bundle();
        // The click position is used directly as an index into list. A missing "content" value
        // throws here.
        bundle.putString("content",list.get(i).get("content").toString());
        replaceFragment(new TestFrag().setArgument(bundle), false);
    }
}
