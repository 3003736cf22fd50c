/*
 * A form for adding a watched person: name, phone, SIM and IMEI, where the IMEI can be filled by
 * QR scan. Next checks name and phone and passes all four values to WatchAddInfoFrag. Leaving
 * through the left button or back asks the server for the user's watches. If any exist, the
 * response opens WatchListFrag, and the screen closes either way.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.friends.ScanFrag;
import com.solmeza.mfqq.service.ServiceActivity;

import java.util.List;
import java.util.Map;

/**
 * @description：添加手表关注人<p>
 * 输入（名字，手机，sim，imei）</p>
 *
 */
public class WatchAddFrag extends UltimateNetFrag implements View.OnClickListener {
    @Override
    protected int setContentView() {
        return R.layout.lay_watch_add;
    }

    @Override
    protected void initView() {
        Log.d("text","initView");
    }
    /**
     * Assigned in initEvent. et_watch_imei is the field the scan result writes into and Next
     * reads.
     */
    public EditText et_watch_imei,et_watch_name,et_watch_phone;
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("添加关注人");
        // Scan and Next both route to onClick.
        setOnClick(this,new int[]{R.id.watch_scan,R.id.watch_next});
        et_watch_imei = (EditText)findViewById(R.id.watch_imei);
        et_watch_name = (EditText)findViewById(R.id.watch_name);
        et_watch_phone = (EditText)findViewById(R.id.watch_phone);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Flag 1 is the watch-list request sent by onLeftClickListener.
        switch (flag){
            case 1:
                List<Map<String,Object>> list = JsonFormat.formatAllArray(result);
                // A non-empty watch list opens the list screen before closing. An empty one just
                // closes.
                if(list.size()>0){//有手表
                    startActivity(ServiceActivity.class
                            , new String[]{"what_ultimate_key","ultimate_jump_class"}, new Object[]{
                                    "key_ultimate_frag_jump", WatchListFrag.class}, false);
                    finish();
                }else{//没有手表
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.watch_scan://二维码扫描
                ScanFrag scanFrag = new ScanFrag();
                // Request code 1001 is the value onActivityResult matches to take the scanned
                // code.
                scanFrag.scan_type = 1;
                startFragmentForResult(scanFrag,1001);
                break;
            case R.id.watch_next:
                // Name and phone are looked up again here, and sim is looked up only here.
                EditText et_watch_name = (EditText)findViewById(R.id.watch_name);
                EditText et_watch_phone = (EditText)findViewById(R.id.watch_phone);
                EditText et_watch_sim = (EditText)findViewById(R.id.watch_sim);
                // Name and phone must both be non-empty. Then the phone must be exactly 11
                // characters, which checks length only.
                if("".equals(et_watch_name.getText().toString())||"".equals(et_watch_phone.getText().toString())){
                    Toast.makeText(getActivity(), "请输入详细信息", Toast.LENGTH_SHORT).show();
                }else if(et_watch_phone.getText().toString().length()!=11){
                    toast("请输入正确手机号码");
                }else{
                    WatchAddInfoFrag watchAddInfoFrag = new WatchAddInfoFrag();
                    // The IMEI goes under the key "mei". SIM and IMEI may be empty.
                    watchAddInfoFrag.setArgument(new String[]{"name","phone","sim","mei"},
                            new Object[]{et_watch_name.getText().toString(),et_watch_phone.getText().toString(),
                                    et_watch_sim.getText().toString(),et_watch_imei.getText().toString()});
                    replaceFragment(watchAddInfoFrag,true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are read. For request 1001 the "qr_code" extra fills the IMEI
        // box.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case 1001:
                    Log.d("test",data.getStringExtra("qr_code"));
                    et_watch_imei.setText(data.getStringExtra("qr_code"));
                    break;
            }
        }
    }

    @Override
    public void onLeftClickListener() {
        // The session id is sent, and the response arrives in onConnComplete with flag 1.
        openUrl(Cons.URL.BASE+"/service/watch/index", new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}), 1);
    }

    @Override
    protected boolean onBackPressed() {
        // Back sends the same request as the left button, so the screen closes from the response
        // handler.
        onLeftClickListener();
        return super.onBackPressed();
    }

    private String imei;
}
