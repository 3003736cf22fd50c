/*
 * Collects a watch wearer's health details and submits them together with the device fields passed
 * in through the fragment arguments. Tapping the sex row opens a two-item list dialog whose choice
 * becomes the code "1" or "2". Tapping the birthday field opens a date picker that fills birthday
 * and age. These three values stay null until the user picks them. Submit posts every value to the
 * watch add endpoint, and a successful reply saves the watch into the "user_info" preferences
 * before switching to the watch list screen.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.ServiceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WatchAddInfoFrag extends UltimateNetFrag implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener, IOSListDialog.OnIOSItemClickListener {

    /**
     * Free-text inputs are read only at submit time, and their text is sent as typed, empty
     * strings included.
     */
    EditText et_watch_height;
    EditText et_watch_weight;
    EditText et_watch_sick;
    EditText et_watch_medicine;
    EditText et_watch_sensitive;
    private String sex;
    private TextView et_watch_birthday;
    private TextView et_watch_sex;
    private String birthday;
    private String age;
    /**
     * Created lazily on the first birthday tap and reused afterwards, so the listener is attached
     * only once.
     */
    private TimePopupWindow pwTime;

    @Override
    protected void initView() {
        et_watch_height = (EditText) findViewById(R.id.watch_height);
        et_watch_weight = (EditText) findViewById(R.id.watch_weight);
        et_watch_sick = (EditText) findViewById(R.id.watch_sick);
        et_watch_medicine = (EditText) findViewById(R.id.watch_medicine);
        et_watch_sensitive = (EditText) findViewById(R.id.watch_sensitive);
        et_watch_sex = (TextView) findViewById(R.id.watch_sex);
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_watch_add_info;
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        setOnFlexibleClickListener();
        setFlexTitle("详细信息");
        setOnClick(this, R.id.watch_info_submit, R.id.watch_birthday, R.id.lin_sex);
        et_watch_birthday = (TextView) findViewById(R.id.watch_birthday);
        // getArguments() is expected to be non-null here; the submit and success paths read "mei",
        // "name", "phone" and "sim" from the same bundle.
        Log.d("WatchAddInfoFrag",getArguments().toString());
        Log.d("WatchAddInfoFrag",String.valueOf(getArguments().size()));
    }

    @Override
    public void onConnComplete(String url, int tag, Object... args) {
        // commit() writes synchronously, so the values are stored before the list screen starts.
        // WatchFrag and WatchDataFrag later read "watch_imei" from this same file; the argument
        // key is "mei" while the stored key is "watch_imei".
        SharedPreferences preferences = getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isExistWatcher", true);
        editor.putString("watch_imei",getArguments().getString("mei"));
        editor.putString("watch_name",getArguments().getString("name"));
        editor.putString("watch_phone",getArguments().getString("phone"));
        editor.putString("watch_sex",sex);
        editor.commit();
        toast("保存成功");
        // Reopens ServiceActivity with the keys that make it show WatchListFrag, then finish()
        // closes this form so back does not return to it.
        startActivity(ServiceActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class"},new Object[]{"key_ultimate_frag_jump",WatchListFrag.class},false);
        finish();
    }

    @Override
    public void onConnError(String url, int tag, Object... args) {
        Log.d("WatchAddInfo","++++"+tag+"++++"+url);
        // On failure the toast shows the request URL, not a server message.
        toast(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.watch_info_submit:
                // Keys and values are matched by index, so both arrays must keep the same order
                // and the same length of 13.
                String[] key_strings = {"sess_id", "imei", "name", "phone","sim","sex","birthday","age","height","weight","sick","medicine","sensitive"};
                String[] val_strings = {getSessId(), getArguments().getString("mei"), getArguments().getString("name"), getArguments().getString("phone"),getArguments().getString("sim"),sex,birthday,age,et_watch_height.getText().toString(),et_watch_weight.getText().toString(),et_watch_sick.getText().toString(),et_watch_medicine.getText().toString(),et_watch_sensitive.getText().toString()};
                Log.d("test",val_strings.toString());
                openUrl(Cons.URL.BASE + "/service/watch/add", new RequestParams(key_strings,val_strings));
                break;
            case R.id.lin_sex:
                // Dialog id 1 reaches onCreateDialog, which ignores the id and builds the sex
                // list.
                showDialog(1);
                break;
            case R.id.watch_birthday:
                hideInput();
                if (pwTime == null) {
                    pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
                    pwTime.setOnTimeSelectListener(this);
                }
                // Each showing starts at the current date rather than at the last pick.
                pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object data) {
        IOSListDialog dialog = new IOSListDialog(getActivity());
        dialog.setOnIOSItemClickListener(this);
        dialog.addListItem("男", 0);
        dialog.addListItem("女", 0);
        return dialog;
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView content, int position, Object data) {
        // The first item maps to "1"; any other text maps to "2".
        sex = content.getText().equals("男") ? "1" : "2";
        setText(R.id.watch_sex, content.getText());
    }

    @Override
    public void onTimeSelect(Date date, Object obj, int tag) {
        String year = DateFormat.formatDate(new Date(), "yyyy");
        String birth_year = new SimpleDateFormat("yyyy").format(date.getTime());
        Log.d("WatchAddInfo", year + "birth_year" + birth_year + "time" + date.getTime());
        // Age is a whole-year difference only: a birth year five below the current year yields "5"
        // whatever the month and day.
        age = String.valueOf(Integer.parseInt(year) - Integer.parseInt(birth_year));
        birthday = new SimpleDateFormat("yyyyMMdd").format(date.getTime());
        // A date after now only blocks the display: the toast appears and the field keeps its old
        // text, while age and birthday have already been set above.
        if (new Date().getTime() - date.getTime() >= 0) {
            et_watch_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(date.getTime()));
        }else {
            toast("选择日期不能大于当前日期");
        }
    }
}
