/*
 * Lets the user book an express pickup. On start it loads the express companies and the default
 * address. The user picks a company from a list dialog and may swap in another address, and
 * submitting sends the appointment. Every network reply comes back through onConnComplete, told
 * apart by flag: 1 for the booking, 2 for the default address, anything else for the company list.
 * The company list, the dialog rows and mCompanyPosition share one order, and the address fields
 * sent depend on whether the shown address still equals the default.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快递代办
 *
 */

public class ExpressUnderTakesFrag extends UltimateNetFrag implements View.OnClickListener,
        IOSListDialog.OnIOSItemClickListener {

    private TextView tvAddress;
    private TextView tvExpressCompany;

    /**
     * Company records with expressid, express_name and contact, in server order. expressDatum
     * holds the names in the same order, so an index into one is an index into the other.
     */
    private List<Map<String,Object>> mapList;
    private List<String> expressDatum;

    private int mCompanyPosition;
    /**
     * The default address exactly as shown. Submit compares it with tvAddress to choose default
     * "0" or "1".
     */
    private String defAddress;
    /**
     * The address record picked on the address page, set only in onActivityResult. The non-default
     * booking reads phone, consigneename and address from it.
     */
    private Map<String,Object> map;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, R.id.btn_submit,R.id.tv_ic_add_address,R.id.lin_express_company);
        // This reply carries no explicit flag, so the default branch of onConnComplete parses it
        // as the company list.
        openUrl(Cons.URL.BASE + "/service/express/index",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}));
        openUrl(Cons.URL.BASE+"/main/addrecenter/getDefaultAddress",new RequestParams(new String[]{"sess_id"},new String[]{getSessId()}),2,false,new Object[]{});
        compatTextSize(R.id.btn_submit);
        tvAddress.setOnClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_express_undertakes;
    }

    @Override
    public void initView() {
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvExpressCompany = (TextView) findViewById(R.id.tv_express_company);
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        switch (flag){
            case 1:
                // The booking succeeded: show a toast, close this page, then open OwnActivity on
                // OrderFrag with the service-order title and position 2.
                sendMessage(null,getString(R.string.text_appointment_success),null, MessageHandler.WHAT_TOAST);
                //回到页面
                onLeftClickListener();
                //跳转到指定页面
                startActivity(OwnActivity.class,new String[]{"what_ultimate_key","ultimate_jump_class","s_name","s_position"},new Object[]{"key_ultimate_frag_jump", OrderFrag.class,getString(R.string.text_service_order),2},false);
                break;
            case 2:
                // This local map shadows the field, so the field keeps the record chosen on the
                // address page.
                Map<String,Object> map = JsonFormat.formatJson(result,"address");
                setText(tvAddress,defAddress = map.get("address")+"");
                break;
            default:
                mapList = JsonFormat.formatArray(JsonFormat.formatJson(result, "expresslist").get("expresslist"), "expressid", "express_name", "contact");
                expressDatum = new ArrayList<>();
                // Names are added in mapList order; for example, companies A, B, C get names at 0,
                // 1, 2, and the dialog lists them in that order.
                for (Map<String, Object> m : mapList) {
                    expressDatum.add(m.get("express_name").toString());
                }
                break;
        }
    }
    /**
     * Index of the address last chosen, starting at 0. It is passed back to the address page on
     * the next visit.
     */
    int position = 0;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_address:
            case R.id.tv_ic_add_address:
                // Opens the address page in choose mode. Its result returns to onActivityResult
                // under this request code.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose","position"},new Object[]{true,position}),2651256);
                break;
            case R.id.lin_express_company:
                    // expressDatum is null until the company list arrives, and onCreateDialog
                    // walks it, so the dialog opens only after this check.
                    if (UltimateUtils.isCollectionEmpty(expressDatum)){//验证是否有快递公司
                        sendMessage(null,getString(R.string.text_dont_have_express_service),null, MessageHandler.WHAT_TOAST);
                    }else {
                        showDialog(1, null, null);
                    }
                break;
            case R.id.btn_submit:
                    //验证是否有选择快递公司
                    if (TextUtils.isEmpty(tvExpressCompany.getText().toString())){
                        sendMessage(null, getString(R.string.text_please_choose_express), null, MessageHandler.WHAT_TOAST);
                   }//验证是否有填入住址
                    else if (TextUtils.isEmpty(tvAddress.getText().toString())){
                        sendMessage(null,getString(R.string.text_not_have_address_please_add),null,MessageHandler.WHAT_TOAST);
                   }else {
                        // For example, picking the third dialog row sets mCompanyPosition to 2, so
                        // the expressid of mapList.get(2) is sent.
                        String id = (String) mapList.get(mCompanyPosition).get("expressid");//取到选中 快递公司Id
                        // An unchanged default address sends default "0" with only the address
                        // text. Any other shown address sends "1" plus phone, consignee name and
                        // address from the chosen record.
                        if (tvAddress.getText().toString().equals(defAddress)){//判断是否使用默认地址
                        openUrl(Cons.URL.BASE+"/service/express/expressAppoint",new RequestParams(new String[]{"sess_id","default","address","expressid"},
                        new String[]{getSessId(),"0",tvAddress.getText().toString(),id}),1,new Object[]{});
                    }else {
                        openUrl(Cons.URL.BASE+"/service/express/expressAppoint",new RequestParams(new String[]{"sess_id","default","phone","consigneename","address","expressid"},
                        new String[]{getSessId(),"1",map.get("phone").toString(),map.get("consigneename").toString(),map.get("address").toString(),id}),1,new Object[]{});
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {

        IOSListDialog dialog = new IOSListDialog(getActivity());
        for (int i=0;i<expressDatum.size();i++){
            dialog.addListItem(expressDatum.get(i),0);
        }
        dialog.setOnIOSItemClickListener(this);
    return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2651256:
                    // Keeps phone, address and consigneename from the "data" extra for the
                    // non-default submit.
                    map = JsonFormat.formatJson(data.getStringExtra("data"),"phone","address","consigneename");
                    tvAddress.setText(map.get("address").toString());
                    position = data.getIntExtra("position",0);//取出的存放默认地址位置
                    break;
            }
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
         // This position is the dialog row index, which matches the mapList index because rows
         // were added in expressDatum order.
         mCompanyPosition = position;
         tvExpressCompany.setText(item.getText());
    }

}
