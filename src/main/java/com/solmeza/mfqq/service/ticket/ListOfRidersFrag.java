/*
 * Lists the user's saved passengers and returns the tapped one to the caller. openUrl requests the
 * passenger list with the session id, and onConnComplete parses it into a new ListOfRiders
 * adapter; pull-to-refresh and any returning result reload the list the same way. Tapping a row
 * copies its fields into this fragment and calls onRightClickListener, which puts them into the
 * result intent before going back. The add row and each row's edit icon open AddAContactFrag, with
 * tag 0 for a new contact, or tag 1 plus the row's fields for an edit.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

public class ListOfRidersFrag extends UltimateNetFrag implements View.OnClickListener, OnRefreshListener {

    private ReloadListView lv;
    private LinearLayout llAdd;
    /**
     * These selection fields are filled by a row click and read by onRightClickListener; idType
     * holds the label text, not the numeric type.
     */
    private Object passengerName;
    private Object idNumber;
    private Object mobile;
    private Object ids;
    private Object user_id;
    private String idType;
    private int position;

    @Override
    protected int setContentView() {
        return R.layout.header_qby_contacts;
    }

    @Override
    protected void initView() {
        setOnFlexibleClickListener();
        setFlexTitle("乘车人列表");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        lv = (ReloadListView) findViewById(R.id.lv_qby_contact_list);
        llAdd = (LinearLayout) findViewById(R.id.ll_qby_add_contacts);

        // The contact screen is started for a result with request code 111, so onActivityResult
        // reloads the list when it returns.
        llAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddAContactFrag addAContactFrag = new AddAContactFrag();
                addAContactFrag.tag = 0;
                startFragmentForResult(addAContactFrag, 111);
            }
        });
        lv.addOnRefreshListener(this);
        super.initEvent(savedInstanceState);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // The flag is not checked: every result is parsed as a passenger array and replaces the
        // adapter, and a pending refresh is marked complete.
        List<Map<String, Object>> map = JsonFormat.formatArray(result, "id", "user_id", "IDType", "IDNumber", "PassengerName", "Mobile");
        lv.onRefreshComplete();
        lv.setAdapter(new ListOfRidersFrag.ListOfRiders(getContext(), map));
        Log.d("ListOfRidersFrag", result);
    }

    @Override
    public void openUrl() {
        // Posts to the passenger endpoint before the base openUrl() runs.
        openUrl(Cons.URL.BASE + "/service/station/passenger", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
        super.openUrl();
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each toString here needs a row to have been selected first; while a field is still null, the
     * call throws. position is the adapter row index.
     */
    @Override
    public void onRightClickListener() {
        Intent intent = new Intent();
        intent.putExtra("passengerName", passengerName.toString());
        intent.putExtra("idNumber", idNumber.toString());
        intent.putExtra("mobile", mobile.toString());
        intent.putExtra("id", ids.toString());
        intent.putExtra("user_id", user_id.toString());
        intent.putExtra("position", position);
        intent.putExtra("idType", idType);
        setResult(Activity.RESULT_OK, intent);
        Log.d("onRightClickListener", "返回");
        // The left-button handler is called only after setResult, so the result is already set
        // when the screen is left.
        super.onLeftClickListener();
    }

    class ListOfRiders extends CommonAdapter {

        public ListOfRiders(Context context, List datum) {
            super(context, datum, R.layout.lay_qby_tickets_booking_item);
        }

        @Override
        protected void convert(Object data, Holder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) data;
            // rowPosition fixes the row index for the click listener below.
            final int rowPosition = position;
            holder.setText(R.id.tv_full_name, map.get("PassengerName"));
            holder.setText(R.id.tv_id_number, map.get("IDNumber"));
            holder.setText(R.id.tv_phone_name, map.get("Mobile"));
            // IDType must be numeric text; isStringTyep turns it into a label.
            holder.setText(R.id.tv_id, isStringTyep(Integer.valueOf(map.get("IDType").toString())));
            holder.setBackgroundDrawable(R.id.image_btn_remove, getDrawable(R.drawable.modify));
            holder.setOnClickListener(R.id.image_btn_remove, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PassengerName", map.get("PassengerName").toString());
                    bundle.putString("IDNumber", map.get("IDNumber").toString());
                    bundle.putString("Mobile", map.get("Mobile").toString());
                    bundle.putString("IDType", map.get("IDType").toString());
                    bundle.putString("id", map.get("id").toString());

                    AddAContactFrag addAContactFrag = new AddAContactFrag();
                    // Tag 1 with the row's fields, including id, opens the contact screen for
                    // editing; it replaces this fragment instead of returning a result.
                    addAContactFrag.tag = 1;
                    addAContactFrag.setArgument(bundle);
                    replaceFragment(addAContactFrag, true);
                }
            });
            holder.setOnClickListener(R.id.ll_qbY_onclik, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    passengerName = map.get("PassengerName");
                    idNumber = map.get("IDNumber");
                    mobile = map.get("Mobile");
                    ids = map.get("id");
                    user_id = map.get("user_id");
                    ListOfRidersFrag.this.position = rowPosition;
                    idType = isStringTyep(Integer.valueOf(map.get("IDType").toString()));
                    onRightClickListener();
                }
            });
        }
    }

    /**
     * Maps document type codes 0 to 3 to their labels; any other code gives an empty string.
     */
    private String isStringTyep(int type) {
        String s = "";
        switch (type) {
            case 0:
                s = "身份证";
                break;
            case 1:
                s = "护照";
                break;
            case 2:
                s = "军官证";
                break;
            case 3:
                s = "无证件号（半票）";
                break;

        }
        return s;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request code or result code, then passes the result on to the base
        // class.
        openUrl();
        super.onActivityResult(requestCode, resultCode, data);
    }


}
