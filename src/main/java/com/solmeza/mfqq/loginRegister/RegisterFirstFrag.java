/*
 * Runs the zone-picking step of registration as a list screen. openUrl requests the zone list with
 * client_id 1, and onConnComplete turns the reply into id/name maps that convertItem shows one per
 * row. A footer holding the agreement checkbox is inflated in initEvent and attached only once
 * data arrives. Tapping a row needs that checkbox to be ticked, then opens RegisterSecondFrag with
 * the zone id.
 */
package com.solmeza.mfqq.loginRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class RegisterFirstFrag extends UltimateMaterialRecyclerFrag implements UltimateRecycleAdapter.OnItemClickListener, IOSListDialog.OnIOSItemClickListener {


    /**
     * This checkbox lives in the footer, not the fragment layout, so it exists only after
     * initEvent inflates the footer; item clicks read it.
     */
    private CheckBox cbAgreement;
    private View footer;
    protected UltimateMaterialRecyclerView lv;
    private TextView tvZoneName;
    @Override
    public void initView() {
        super.initView();
        tvZoneName = (TextView) findViewById(R.id.text1);
        lv = getUltimateRecycler();
    }
    @Override
    public void buildEmptyView() {
        setEmptyView(R.layout.lay_simple_compat_textview);
        showEmptyView();
        ((TextView)getEmptyView().findViewById(android.R.id.text1)).setText("暂无片区");
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Inflated with a null parent, so the footer is not shown until onConnComplete passes it
        // to addFooterView.
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.lay_register_first_footer, null);
        cbAgreement = (CheckBox) footer.findViewById(R.id.cb_agreement);
        setOnItemClickListener(this);
        setOnFlexibleClickListener();
        setFlexTitle("选择片区");
        setTextColor(footer.findViewById(R.id.tv_agreement), getResources().getColor(R.color.c_53ccde));
        setText(footer.findViewById(R.id.tv_agreement), getString(R.string.text_f_agreement, "乐游靖江"));
        removeCurrentItemDecoration();
    }


    @Override
    public int getItemViewRes() {
        return R.layout.lay_register_first_item;
    }

    @Override
    protected void convertItem(Object obj, UltimateRecycleHolder holder, int pos) {
        // Passes the design height 152 to Compatible.compatHeight for each row as it is bound.
        Compatible.compatHeight(holder.getView(R.id.rl_temp), 152);
        // Each row object is one map built by JsonFormat.formatArray in onConnComplete, which asks
        // only for "id" and "name".
        holder.setText(R.id.text1, ((Map<String, Object>)obj).get("name"));
    }

    @Override
    public void initFlexibleBar() {}

    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/user/auth/getZoneList", new RequestParams(new String[]{"client_id"}, new String[]{"1"}));
    }

    @Override
    public void onRecycleItemClickListener(Object obj, View view, int position, long id, int type) {
        Map<String, Object> item = (Map<String, Object>) obj;
        // Navigation is blocked until the footer checkbox is ticked; otherwise a toast asks the
        // user to accept the agreement.
        if (!cbAgreement.isChecked()) {
            MessageHandler.sendMessage(MessageHandler.MessageInfo.getMessageInfo(null, getString(R.string.text_checkAgreement), null), MessageHandler.WHAT_TOAST);
        } else {
            // The zone id goes under the key s_zoneId, which RegisterSecondFrag reads in initEvent
            // and later sends as zone_id.
            replaceFragment(new RegisterSecondFrag()
                            .setArgument(new String[]{"s_zoneId"}, new Object[]{item.get("id")})
                    , true);
        }
    }

    @Override
    public boolean isShowProgress(int which) {
            // Forces a progress indicator for request flag 0 and defers to the base class for
            // every other flag.
            return which == 0 || super.isShowProgress(which);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        // The footer is attached before the rows are inserted, in the same completion callback
        // that delivers the zone list.
        addFooterView(footer);
        insertAllData(JsonFormat.formatArray(result, new String[]{"id", "name"}), true);
    }


    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // Copies the text of the tapped dialog entry into tvZoneName, the R.id.text1 view found in
        // initView.
        tvZoneName.setText(item.getText());
    }
}
