/*
 * Lists the watches tied to the session, loaded from the server's watch index as request 1, and
 * switches to the add screen and finishes when that list is empty. Each row shows an icon chosen
 * by sex, the name and the IMEI, and offers select, dial, unbind (request 2) and edit actions.
 * Selecting writes the row's details into the "user_info" preferences that WatchIndexFrag reads,
 * then either opens a new WatchIndexFrag or returns a result to the one that asked. A finished
 * unbind clears those keys and removes the row whose position was saved when the request was sent.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateListFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.ServiceActivity;

import java.util.List;
import java.util.Map;

/**
 * 手表列表
 */
public class WatchListFrag extends UltimateListFrag {
    /**
     * Same "user_info" file that WatchIndexFrag reads. It is set in initEvent, before any row
     * click can use it.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("关注人列表");
    }

    @Override
    protected void initEvent(Bundle savInstanct) {
        super.initEvent(savInstanct);
        setBackgroundColor(Color.BLACK);
        setOnFlexibleClickListener();
        setFlexRightText(R.string.text_ic_plus);
        fragment=this;
        sharedPreferences = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_watch_list_item;
    }

    Fragment fragment;
    /**
     * Row index of the last unbind tap, read back when the request 2 reply arrives. Only one
     * pending index is kept, so a later tap overwrites an earlier one.
     */
    int postion;

    @Override
    protected void convertItem(Object item, Holder holder, final int position) {
        final Map<String, Object> map = (Map<String, Object>) item;
        // Server sex code 1 means male and any other number shows female. The Chinese label, not
        // the code, is what gets shown and stored.
        int sex_int = Integer.parseInt(map.get("sex").toString());
        String sex;
        if (sex_int == 1) {
            sex = "男";
        } else {
            sex = "女";
        }
        //手表序列号
        final String imei = map.get("imei").toString();
        //手表标签
        final String name = map.get("name").toString();
        //性别
        final String sex_text = sex;
        //电话
        final String phone = map.get("phone").toString();
        //生日
        final String birthday = map.get("birthday").toString();
        //身高
        final String height = map.get("height").toString();
        //体重
        final String weight = map.get("weight").toString();
        //病症
        final String sick = map.get("sick").toString();
        //过敏
        final String sensitive = map.get("sensitive").toString();
        //药物
        final String medicine = map.get("medicine").toString();

        Log.i("watchlist", sick + sensitive + "..." + medicine);
        // Copied into a final local so that the unbind listener can record this row's position.
        final int num = position;
        if (sex.equals("男")) {
            holder.setImageResource(R.id.watch_head_img, R.drawable.icon_watch_man);
        } else {
            holder.setImageResource(R.id.watch_head_img, R.drawable.icon_watch_woman);
        }
        holder.setText(R.id.watch_name_sex, String.format("%s  %s", map.get("name"), sex));
        holder.setText(R.id.watch_imei, String.format("IMEI: %s", map.get("imei")));
        //点击关注人进入首页
        holder.getView(R.id.watch_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("watchlist", imei);
                // All selected-watch keys are written in one commit before navigating, so the next
                // WatchIndexFrag reads the new values. watch_heart is not touched, so the previous
                // watch's last status stays until new T2 data arrives.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString("watch_imei", imei);
                edit.putString("watch_name", name);
                edit.putString("watch_sex", sex_text);
                edit.putString("watch_phone", phone);
                edit.putString("watch_sick", sick);
                edit.putString("watch_sensitive", sensitive);
                edit.putString("watch_medicine", medicine);
                edit.commit();
                // Key "1" opens a fresh WatchIndexFrag. Any other key, such as the "2" that
                // WatchIndexFrag sends from its title bar, sets RESULT_OK so that the caller's
                // onActivityResult rereads the preferences, then replaces this fragment with
                // WatchIndexFrag by class.
                if ("1".equals(getArgument(new String[]{"key"}).get("key"))) {
                    Log.i("watchlist","22222");
                    replaceFragment(new WatchIndexFrag(), true);
                } else {
                    Log.i("watchlist","3333");
                    setResult(Activity.RESULT_OK);
                    replaceFragment(WatchIndexFrag.class, false);
                }
            }
        });
        //手机号拨打
        holder.getView(R.id.watch_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);      //直接进入拨号界面 不直接拨打 要给用户确认的
                intent.setData(Uri.parse("tel:" + map.get("phone")));    //这里要加上tel:作为協議 tel:協議 是打电话
                startActivity(intent);         //调用上面这个intent实现拨号
            }
        });
        //解除绑定
        holder.getView(R.id.watch_unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] bdks = new String[]{"sess_id", "id"};
                // The delete request needs the row's server id, not its IMEI. Its reply arrives in
                // onConnComplete with what 2.
                String[] bdkv = new String[]{getSessId(), map.get("id").toString()};
                postion = num;
                openUrl(Cons.URL.BASE + "/service/watch/delete", new RequestParams(bdks, bdkv), 2);
            }
        });
        //修改
        holder.getView(R.id.watch_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets every field, including birthday, height and weight, through
                // a Bundle rather than through preferences.
                WatchDetailFrag watchDetailFrag = new WatchDetailFrag();
                Bundle bundle = new Bundle();
                bundle.putString("imei", imei);
                bundle.putString("name", name);
                bundle.putString("sex", sex_text);
                bundle.putString("phone", phone);
                bundle.putString("birthday", birthday);
                bundle.putString("height", height);
                bundle.putString("weight", weight);
                bundle.putString("medicine", medicine);
                bundle.putString("sensitive", sensitive);
                bundle.putString("sick", sick);
                watchDetailFrag.setArgument(bundle);
                WatchListFrag.this.replaceFragment(watchDetailFrag, true);
            }
        });

    }

    @Override
    public void openUrl() {
        // Loads the list with the session id, and the reply comes back with what 1.
        openUrl(Cons.URL.BASE + "/service/watch/index", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
    }

    @Override
    public void onConnComplete(String result, int what, Object... objects) {
        Log.d("test", String.valueOf(what));
        Log.d("test", result);
        if (what == 1) {
            List<Map<String, Object>> data = JsonFormat.formatAllArray(result);
            //存在关注人的情况
            if (data.size() > 0) {
                insertAllData(data);
            } else {
                //不存在 添加关注人
                startActivity(ServiceActivity.class,
                        new String[]{"what_ultimate_key", "ultimate_jump_class"},
                        new Object[]{"key_ultimate_frag_jump", WatchAddFrag.class},
                        false);
                finish();
            }
        } else if (what == 2) {
            // These keys are cleared no matter which row was unbound.
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("watch_imei");
            edit.remove("watch_name");
            edit.remove("watch_sex");
            edit.remove("watch_phone");
            // Only the selected watch keys are removed. WatchIndexFrag then
            // finds no watch_imei and opens this list.
            edit.remove("watch_sick");
            edit.remove("watch_sensitive");
            edit.remove("watch_medicine");
            edit.remove("watch_heart");
            edit.commit();
            //删除
            itemRemove(postion);
            getAdapter().notifyDataSetChanged();

            Toast.makeText(getActivity(), "已经解除绑定", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRightClickListener() {
        // The plus button also leads to the add screen and closes this list.
        startActivity(ServiceActivity.class,
                new String[]{"what_ultimate_key", "ultimate_jump_class"},
                new Object[]{"key_ultimate_frag_jump", WatchAddFrag.class},
                false);
        finish();
    }

}
