/*
 * A recycler fragment for editing one passenger. initEvent inflates a header holding three edit
 * fields for name, ID number and phone number and attaches it before the base setup runs.
 * initFlexibleBar titles the bar and gives its right-hand text a "删除" label with a listener of its
 * own.
 */
package com.solmeza.mfqq.service.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.BadgeTextView;
import com.solmeza.mfqq.R;

/**
 * 修改乘车人信息
 */
public class ModifyOccupantInformationFrag extends UltimateRecyclerFrag implements View.OnClickListener {
    private EditText edtName;
    private EditText edtIdNumber;
    private EditText edtPhonrNumber;
    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The header is inflated with no parent and handed to addHeaderView, so the fields below
        // are looked up in it rather than in the fragment's own view.
        View hoolder = LayoutInflater.from(getActivity()).inflate(R.layout.lay_qby_moi_heard, null);
        addHeaderView(hoolder);
        edtName =(EditText)hoolder.findViewById(R.id.edt_qby_name);
        edtIdNumber =(EditText)hoolder.findViewById(R.id.edt_qby_id_number);
        edtPhonrNumber =(EditText)hoolder.findViewById(R.id.edt_qby_phone_number);
        // The header is attached and its fields are bound before control passes to the base
        // class's initEvent.
        super.initEvent(savedInstanceState);
    }

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle("修改乘车人信息");
        // The right text view gets its own anonymous listener, so its clicks do not reach this
        // fragment's onClick.
        BadgeTextView rightTextView = getFlexibleBar().getRightTextView();
        rightTextView.setText("删除");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {

    }

    @Override
    public int getItemViewRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {

    }
}
