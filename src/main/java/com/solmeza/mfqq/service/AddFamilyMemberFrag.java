/*
 * Builds an editable list of family members, each a name and an 11-character mobile number, and
 * posts them as a JSON array to the lock-copy endpoint. The same memberList is shared by every
 * part of the fragment: the adapter displays it, each row's text watchers write typed text into
 * its maps, the add button appends blank maps, the delete icon removes them, and the save button
 * reads it. A flag 1 response replaces the list with loaded records, and a flag 2 response
 * confirms the save. The counter i numbers the rows.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFamilyMemberFrag extends UltimateNetFrag {

    RecyclerView lv;
    CompatTextView addNewMember;
    /**
     * Next row number: each added or loaded row takes the current value and then increments it,
     * and each delete decrements it. Starting at 1, adding three rows gives ids 1, 2, 3 and leaves
     * i at 4; deleting one sets i to 3, so the next added row is numbered 3 again.
     */
    int i =1;
    /**
     * The adapter receives this same list object, so every change made here must be followed by a
     * notify call on the adapter.
     */
    List<Map<String, Object>> memberList = new ArrayList<>();
    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag){
            case 1:
                Log.i("result1+++",result);
                memberList.clear();
                // Parses the result as an array of records, requesting the four listed keys. Every
                // record is then numbered from i, which the clear above does not reset, so the
                // numbering continues after any earlier rows.
                List<Map<String,Object>> list = JsonFormat.formatArray(result,new String[]{"lock_name","validity","user_name","user_mobile"});
                for (Map<String,Object> m:list) {
                    m.put("id",i++);
                    memberList.add(m);
                }
                // Guards the log line so that it does not index into an empty list.
                if (!memberList.isEmpty()) {
                    Log.i("memberList++++", memberList.get(0).get("lock_name").toString());
                }
                // A full refresh, because the whole list was replaced rather than changed item by
                // item.
                lv.getAdapter().notifyDataSetChanged();
                break;
            case 2://添加家庭成员信息
                Log.i("result+++",result);
                toast("家庭成员信息保存成功！");
                break;
        }
    }

    @Override
    public void openUrl() {

    }

    @Override
    protected int setContentView() {
        return R.layout.lay_add_family_member;
    }

    @Override
    protected void initView() {
        setFlexTitle("添加家庭成员");
        setOnFlexibleClickListener();
        setFlexRightText("保存");

        lv = (RecyclerView) findViewById(R.id.lv);
        addNewMember = (CompatTextView)findViewById(R.id.tv_add);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.setItemAnimator(new DefaultItemAnimator());
        lv.setAdapter(new MyAdapter(getActivity(),memberList,R.layout.lay_familykey_member_item));

        addNewMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty strings rather than missing keys, so that toString in onBindViewHolder and
                // the save checks find a value. The id is stored as a String here but as an
                // Integer at 50; both display through the string concatenation in
                // onBindViewHolder.
                Map<String, Object> map = new HashMap();
                map.put("user_name","");
                map.put("user_mobile","");
                map.put("id","" + i);
                memberList.add(map);

                // The row was appended, so the insertion is at the last index.
                lv.getAdapter().notifyItemInserted(memberList.size() - 1);
                i++;
            }
        });
    }

    /**
     * Values are read from memberList, into which each row writes its typed text, so rows scrolled
     * out of view count too. The first invalid row shows a toast and aborts the whole save.
     */
    @Override
    public void onRightClickListener() {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (int j = 0; j < memberList.size(); j++) {
                String name=null;
                String phone=null;
                try {
                    // A missing key yields null, whose toString throws the NullPointerException
                    // caught below.
                    name = memberList.get(j).get("user_name").toString().trim();
                    phone = memberList.get(j).get("user_mobile").toString().trim();
                } catch (NullPointerException e) {
                    toast("请填写详细信息");
                    return;
                }
                if ("".equals(name) || "".equals(phone)) {
                    toast("请填写详细信息");
                    return;
                }
                // The length is counted after trimming, so only inner characters count:
                // "13800000000" passes, while a 10-digit number or "138 0000 000" (11 characters
                // with spaces) is judged by its character count alone.
                if (phone.length()!=11){
                    toast("请输入11位手机号码");
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_name", name);
                jsonObject.put("user_mobile", phone);
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("jsonArray",""+ jsonArray);
        // If the list is empty, no request is sent.
        if (jsonArray.length()>0){
            // Sends the session, the id taken from this fragment's arguments, and the array as
            // text, for example [{"user_name":"A","user_mobile":"13800000000"}], with flag 2.
            openUrl(Cons.URL.BASE + "/service/lock/copy_my_lock",
                    new RequestParams(new String[]{"sess_id", "id","info"}, new String[]{getSessId(), getArgument(new String[]{"id"}).get("id").toString(),""+jsonArray}),2);
        }else {
            toast("请先填写家庭成员信息");
        }
    }

    /**
     * Binds the rows of the shared member list, one holder for each map, in the given item layout.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyHolder>{
        Context context;
        List<Map<String, Object>> datum;
        int resItemID;

        public MyAdapter(Context context, List<Map<String, Object>> datum, int resItemID) {
            this.context = context;
            this.datum = datum;
            this.resItemID = resItemID;
        }

        class MyHolder extends RecyclerView.ViewHolder {

            EditText etName;
            EditText etPhone;
            TextView id;
            ImageView delete;

            public MyHolder(View itemView) {
                super(itemView);
                etName = (EditText) itemView.findViewById(R.id.et_name);
                etPhone = (EditText) itemView.findViewById(R.id.et_phone);
                id = (TextView)itemView.findViewById(R.id.tv_id);
                delete = (ImageView)itemView.findViewById(R.id.iv_delete);
                // Each watcher is attached once, when the holder is created, and resolves the row
                // through the holder's current position, so it follows the holder when it is
                // reused for another row.
                etName.addTextChangedListener(new UltimateTextWatcher(new RowWriter("user_name")));
                etPhone.addTextChangedListener(new UltimateTextWatcher(new RowWriter("user_mobile")));
            }

            /**
             * Writes the typed text into this row's map under the key, so that it outlives the
             * row view.
             */
            class RowWriter implements UltimateTextWatcher.OnTextChangedListener {
                final String key;

                RowWriter(String key) {
                    this.key = key;
                }

                @Override
                public void onTextChanged(Editable editable, boolean isEmpty) {
                    // Adapter position is NO_POSITION while the holder is detached or its row is
                    // pending removal; the write is skipped then.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        datum.get(getAdapterPosition()).put(key, editable.toString());
                    }
                }
            }
        }

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(resItemID,parent,false);
            return new MyHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyHolder holder, int position) {
            Map<String,Object> map = datum.get(position);
            // The id may be an Integer or a String, and the concatenation handles both.
            holder.id.setText(""+map.get("id"));
            holder.etName.setText(map.get("user_name").toString());
            holder.etPhone.setText(map.get("user_mobile").toString());
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current position, since earlier removals shift the rows.
                    int at = holder.getAdapterPosition();
                    if (at != RecyclerView.NO_POSITION) {
                        // Removes the row from the data, animates the removal and gives the row
                        // number back to the counter, in that order, so the list and the adapter
                        // stay in step.
                        datum.remove(at);
                        notifyItemRemoved(at);
                        i--;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return datum.size();
        }
    }

    @Override
    protected boolean onBackPressed() {
        //通知界面更新
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, getActivity().getIntent());
        return false;
    }

    @Override
    public void onLeftClickListener() {
        // Delivers the result to the target fragment first, then lets the superclass handle the
        // left button.
        onBackPressed();
        super.onLeftClickListener();
    }
}
