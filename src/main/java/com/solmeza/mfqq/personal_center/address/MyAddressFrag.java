/*
 * Lists the user's saved addresses and lets the user pick one. The list loads from the address
 * index endpoint, and the "addrelist" array fills the adapter. A reply with flag 1 only triggers a
 * reload. In choosing mode ("b_isChoose"), tapping a row returns it as JSON together with its
 * position. Otherwise the tap only moves the check mark. The edit icon opens MyAddressDetailFrag
 * and the add button opens AddAddressFrag, both for result. Any result reloads the list in the
 * background and passes a non-null data Intent on to this screen's caller.
 */
package com.solmeza.mfqq.personal_center.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.listview.adapter.SingleChooseAdapter;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

/**
 * @desc 我的收货地址
 */
public class MyAddressFrag extends UltimateListFrag implements View.OnClickListener, AdapterView.OnItemClickListener, OnRefreshListener {

    /**
     * Used with RESULT_OK when an address is picked in choosing mode.
     */
    public static final int REQUEST_CODE_ADDRESS = 2651256;

    private TextView tvAddAddress;
    /**
     * Index of the row that shows the check icon. It is seeded from the "position" argument and
     * moved by taps outside choosing mode.
     */
    private int addressposition;
    private boolean isChoose;
    int position ;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("收货地址");
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_address_item;
    }

    @Override
    public View setCustomContentView() {
        LinearLayout lin=new LinearLayout(getActivity());
        lin.setOrientation(LinearLayout.VERTICAL);
        // When no "position" argument is given, the index stays 0, so the check mark starts on the
        // first row.
        if (!isEmpty(getArgument("position").get("position"))) {
            addressposition = (int) getArgument("position").get("position");
        }

        Log.i("position address", addressposition + "");
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.lay_simple_reload_listview, null);
        inflate.setBackgroundColor(Color.parseColor("#f0f0f0"));
        // A height of 0 with weight 1 lets the list take all the space left above the add button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        inflate.setLayoutParams(layoutParams);
        tvAddAddress = new CompatTextView(getActivity());
        tvAddAddress.setTextSize(50);
        tvAddAddress.setTextColor(Color.WHITE);
        tvAddAddress.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20 dp side margins and 8 dp vertical margins are converted to pixels for the add
        // button.
        tvParams.leftMargin = (int) ScreenInfo.dip2Px(20);
        tvParams.rightMargin = (int) ScreenInfo.dip2Px(20);
        tvParams.bottomMargin = (int) ScreenInfo.dip2Px(8);
        tvParams.topMargin = (int) ScreenInfo.dip2Px(8);
        tvAddAddress.setBackgroundResource(R.drawable.bg_selector_corner_20_solid_53ccde);
        tvAddAddress.setText("新增地址");
        lin.addView(inflate);
        lin.addView(tvAddAddress, tvParams);
        return lin;
    }

    @Override
    public SingleChooseAdapter buildAdapter() {
        // Rows start empty, and insertAllData fills them after each load.
        return new SingleChooseAdapter(getContext(), new ArrayList<>(), getItemViewRes()) {
            @Override
            protected void convert(final Object data, Holder holder, final int positon, boolean checked) {
                final Map<String, Object> map = (Map<String, Object>) data;
                holder.setVisibility(R.id.iv_img, checked ? View.VISIBLE : View.GONE);

                // This second call decides the result, so the check icon shows only on the row
                // whose index equals addressposition.
                holder.setVisibility(R.id.iv_img, positon == addressposition ? View.VISIBLE : View.GONE);
                // An isdefault of "1" shows the default badge on that row.
                holder.setVisibility(R.id.tv_def_address, map.get("isdefault").equals("1") ? View.VISIBLE : View.GONE);
                holder.setText(R.id.tv_phone, map.get("phone").toString());
                holder.setText(R.id.tv_nickname, map.get("consigneename").toString());
                holder.setText(R.id.tv_address, map.get("address").toString());

                holder.setOnClickListener(R.id.iv_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editor gets the row's id and the current isChoose value, so a save
                        // there in choosing mode returns the address through onActivityResult
                        // here.
                        startFragmentForResult(new MyAddressDetailFrag().setArgument(new String[]{"s_id", "b_isChoose"}, new Object[]{map.get("id"), isChoose}), 10);
                    }
                });
            }
        };
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // When the flag is absent, isChoose stays false and the screen works as a plain address
        // manager.
        if (!isEmpty(getArgument("b_isChoose").get("b_isChoose"))) {
            isChoose = (boolean) getArgument("b_isChoose").get("b_isChoose");
        }
        setOnItemClickListener(this);
        setOnRefreshListener(this);
        setOnClick(this, tvAddAddress);
        setListBackgroundColor(getColor(R.color.c_f5f5f5));
        setBackgroundColor(getColor(R.color.c_f5f5f5));
        Compatible.compatHeight(tvAddAddress, 175);
    }


    @Override
    public void openUrl() {
        openUrl(Cons.URL.BASE + "/main/addrecenter/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // A reply with flag 1 only starts a fresh list request, and every other reply is treated
        // as the list itself.
        if (flag == 1) {
            openUrl();
        } else {
            // Each list reply ends the pull-to-refresh state before its "addrelist" rows are
            // inserted.
            onRefreshComplete();
            insertAllData(JsonFormat.formatAllArray(JsonFormat.formatJson(result, "addrelist").get("addrelist")), true);
        }
    }

    @Override
    protected void convertItem(Object o, Holder viewHolder, int position) {

    }

    @Override
    public void onClick(View v) {
        // Only tvAddAddress is registered with this listener, so every click here opens the add
        // form.
        startFragmentForResult(new AddAddressFrag(), 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The refresh runs for any request code and result, including cancel. After it, a non-null
        // Intent, such as the "data" reply from the editor in choosing mode, is passed up with
        // RESULT_OK.
        backgroundRefresh();
        if (data != null) {
            setResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isChoose) {
            Intent intent = new Intent();
            // The row map becomes a JSON string under "data", and the row index travels as
            // "position", the same key this screen reads to place its check mark.
            intent.putExtra("data", new JSONObject((Map) parent.getItemAtPosition(position)).toString());
            intent.putExtra("position",position);
            setResult(REQUEST_CODE_ADDRESS, Activity.RESULT_OK, intent);
        } else {
            // Outside choosing mode the tap only records the index and moves the adapter's
            // selection, and nothing is returned.
            addressposition = position;
            ((SingleChooseAdapter) getAdapter()).chooseItem(position);
        }
    }

    @Override
    public void onRefresh() {
        // Pull to refresh reruns the same list request as the first load.
        openUrl();
    }

}
