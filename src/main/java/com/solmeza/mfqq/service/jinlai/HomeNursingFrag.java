/*
 * Runs a home nursing booking form: the user picks a visit time, an address, a service type and a
 * service content under that type, adds a free-text need, and submits. Network replies come back
 * through onConnComplete, routed by the request id passed to openUrl: 1 for service types, 2 for
 * service contents, 3 for submit and 4 for the default address. The type dialog is reused once
 * findDialog finds it, while the content dialog is rebuilt on every fetch because it depends on
 * the chosen type. Choices are held both as ids in fields and as text in views, and submission
 * validates the view text before sending.
 */
package com.solmeza.mfqq.service.jinlai;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeNursingFrag extends UltimateNetFrag implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener {

    @InjectView(R.id.tv_ic_add_address)
    TypefaceTextView tvIcAddAddress;
    @InjectView(R.id.lin_add_address_group)
    RelativeLayout linAddAddressGroup;
    @InjectView(R.id.tv_choose_time)
    CompatTextView tvChooseTime;
    @InjectView(R.id.tv_address)
    CompatTextView tvAddress;
    @InjectView(R.id.tv_service_type)
    CompatTextView tvServiceType;
    @InjectView(R.id.lin_service_type_group)
    RelativeLayout linServiceTypeGroup;
    @InjectView(R.id.tv_service_content)
    CompatTextView tvServiceContent;
    @InjectView(R.id.lin_service_content_group)
    RelativeLayout linServiceContentGroup;
    @InjectView(R.id.lin_proper_group)
    LinearLayout linProperGroup;
    @InjectView(R.id.et_your_need)
    EditText etYourNeed;
    @InjectView(R.id.tv_submit_order)
    CompatTextView tvSubmitOrder;
    @InjectView(R.id.lin_temp)
    LinearLayout linTemp;
    @InjectView(R.id.lin_temp1)
    LinearLayout linTemp1;
    @InjectView(R.id.v_temp1)
    View vTemp1;
    @InjectView(R.id.v_temp2)
    View vTemp2;
    @InjectView(R.id.v_temp3)
    View vTemp3;

    private TimePopupWindow pwTime;
    /**
     * cateid of the chosen type; sent as the content-list filter and as the order's parentid.
     */
    private String serviceTypeId;
    /**
     * cateid of the chosen content item; cleared whenever a different type is picked.
     */
    private String serviceContentId;
    protected String phone;
    protected String consigneename;
    /**
     * Picked visit time in epoch milliseconds, zero until the time picker reports a choice.
     */
    protected long time;
    View vTemp;

    @Override
    protected int setContentView() {
        return R.layout.fragment_home_nursing;
    }

    @Override
    protected void initView() {
        vTemp = findViewById(R.id.v_temp);
        tvChooseTime = (CompatTextView) findViewById(R.id.tv_choose_time);
        linTemp =(LinearLayout) findViewById(R.id.lin_temp);
        tvAddress = (CompatTextView) findViewById(R.id.tv_address);
        linAddAddressGroup = (RelativeLayout) findViewById(R.id.lin_add_address_group);
        linServiceTypeGroup = (RelativeLayout) findViewById(R.id.lin_service_type_group);
        linServiceContentGroup = (RelativeLayout) findViewById(R.id.lin_service_content_group);
        etYourNeed = (EditText) findViewById(R.id.et_your_need);
        tvAddress = (CompatTextView) findViewById(R.id.tv_address);
        tvServiceType = (CompatTextView) findViewById(R.id.tv_service_type);
        tvServiceContent = (CompatTextView) findViewById(R.id.tv_service_content);
        tvSubmitOrder = (CompatTextView) findViewById(R.id.tv_submit_order);

        setFlexTitle("家庭护理");
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Requests the default address as id 4 when the form opens; the reply fills tvAddress in
        // onConnComplete.
        openUrl(Cons.URL.BASE + "/main/addrecenter/getDefaultAddress", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 4,false);

        tvChooseTime.setOnClickListener(this);
        linAddAddressGroup.setOnClickListener(this);
        linServiceTypeGroup.setOnClickListener(this);
        linServiceContentGroup.setOnClickListener(this);
        tvSubmitOrder.setOnClickListener(this);

        setOnFlexibleClickListener();
    }

    @Override
    public void onConnComplete(String json, int id, Object... param) {
        switch (id) {
            case 1://获取服务类别
                // The response text goes along as the tag that case 1 of onCreateDialog parses
                // into the type list.
                showDialog(1, null, json);
                break;
            case 2://获取服务内容
                // Calls onCreateDialog directly and shows the result, so a fresh content dialog is
                // built for each fetch.
                onCreateDialog(2, null, json).show();
                break;
            case 3://提交订单
                Log.d("HomeNursingFrag", json);
                sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                finish();
                break;
            case 4://默认地址
                Map<String, Object> map = JsonFormat.formatJson(json, "address");

                setText(tvAddress, map.get("address"));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_time:
                hideInput();

                if (pwTime == null) {
                    pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                    pwTime.setOnTimeSelectListener(this);
                }

                pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.lin_add_address_group:
                // The request code ties the picked address back to onActivityResult; b_isChoose
                // opens MyAddressFrag in choosing mode.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), 0x00287478);

                // When no address is shown yet, the default address is also requested again.
                if (TextUtils.isEmpty(tvAddress.getText().toString()))
                    openUrl(Cons.URL.BASE + "/main/addrecenter/getDefaultAddress", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 4);
                break;
            case R.id.lin_service_type_group:
                // The first tap fetches types as id 1 and the dialog is built from the reply;
                // later taps reopen the existing dialog without a request.
                if (findDialog(1) == null)
                    openUrl(Cons.URL.BASE + "/jinlai/nurse/category", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                else showDialog(1, null, null);
                break;
            case R.id.lin_service_content_group:
                Log.d("HomeNursingFrag", tvServiceType.getText().toString());
                // Contents are filtered by the chosen type's id, so a type must be picked first;
                // the label checked here is set together with serviceTypeId.
                if (TextUtils.isEmpty(tvServiceType.getText().toString())) {
                    sendMessage(null, "请先选择护理类型!", null, MessageHandler.WHAT_TOAST);
                    return;
                }
                openUrl(Cons.URL.BASE + "/jinlai/nurse/category", new RequestParams(new String[]{"sess_id", "cateid"}, new String[]{getSessId(), serviceTypeId}), 2);
                break;

            case R.id.tv_submit_order:
                // Checks run in the order time, address, content, then lead time, and the first
                // failure shows its toast and stops. Type needs no separate check, because content
                // can only be picked after a type.
                if (TextUtils.isEmpty(tvChooseTime.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                if (TextUtils.isEmpty(tvServiceContent.getText())) {
                    sendMessage(null, getString(R.string.text_please_select_required_service), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                // time is in milliseconds: require at least two hours ahead
                if (time < System.currentTimeMillis() + 2 * 3600 * 1000L) {
                    sendMessage(null, "预约时间应至少大于当前两小时", null, MessageHandler.WHAT_TOAST);
                    return;
                }

                // visit_time is parsed back from the displayed text rather than taken from time,
                // so any seconds are dropped. parentid carries the type id and cateid carries the
                // content id.
                openUrl(Cons.URL.BASE + "/jinlai/nurse/appoint",
                        new RequestParams(new String[]{"sess_id", "parentid", "cateid", "visit_time", "address", "message"},
                                new String[]{getSessId(), serviceTypeId, serviceContentId,
                                        String.valueOf(DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm")),
                                        tvAddress.getText().toString(),
                                        etYourNeed.getText().toString()}), 3);
                break;
        }
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int position) {
        // Keeps exact milliseconds for the lead-time check and shows the minute-level text that
        // submission later parses.
        time = date.getTime();
        tvChooseTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case 0x00287478:
                    if (data != null) {
                        // The picked address arrives as a JSON string in the data extra; only
                        // phone, consigneename and address are read from it.
                        Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), "phone", "consigneename", "address");

                        setText(tvAddress, map.get("address"));
                        phone = map.get("phone").toString();
                        consigneename = map.get("consigneename").toString();
                    }
                    break;
            }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
        Dialog dialog;
        switch (id) {
            case 1://服务类别
                List<Map<String, Object>> typeList = JsonFormat.formatArray(tag, "cateid", "parentid", "cate_name", "communityid", "zone_id");
                List<IOSListDialog.IOSListItem> data = new ArrayList<IOSListDialog.IOSListItem>();
                for (int i = 0; i < typeList.size(); i++)
                    data.add(new IOSListDialog.IOSListItem(typeList.get(i).get("cate_name").toString(), 0));
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnServiceTypeClickListener())
                        .setIOSListData(data).setTag(typeList);
                break;
            case 2://服务内容
                List<Map<String, Object>> contentList = JsonFormat.formatArray(tag, "cateid", "parentid", "cate_name", "communityid", "zone_id");
                List<IOSListDialog.IOSListItem> data2 = new ArrayList<IOSListDialog.IOSListItem>();
                for (int i = 0; i < contentList.size(); i++)
                    data2.add(new IOSListDialog.IOSListItem(contentList.get(i).get("cate_name").toString(), 0));
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnServiceContentClickListener())
                        .setIOSListData(data2).setTag(contentList);
                break;
            default:
                dialog = super.onCreateDialog(id, args, tag);
        }
        return dialog;
    }

    @Override
    public boolean isShowProgress(int id) {
        // A progress indicator shows for the type, content and submit requests; the
        // default-address request (id 4) shows one only if the base class says so.
        return id == 1 || id == 2 || id == 3 || super.isShowProgress(id);
    }

    @Override
    public void onDestroy() {
        // The time popup exists only if the time field was ever tapped, hence the null check.
        if (pwTime != null)
            pwTime.dismiss();
        super.onDestroy();
    }

    /**
     * Handles a type pick. A changed type clears the previous content id and label so an order
     * cannot pair a content with another type, while re-picking the same type keeps them.
     */
    private class OnServiceTypeClickListener implements com.bellebex.ultimatefram.view.dialog.IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            String newTypeId = (String) ((Map<String, Object>) ((List) tag).get(position)).get("cateid");
            if (!TextUtils.equals(newTypeId, serviceTypeId)) {
                serviceContentId = null;
                tvServiceContent.setText("");
            }
            serviceTypeId = newTypeId;
            tvServiceType.setText(item.getText());
        }
    }

    private class OnServiceContentClickListener implements com.bellebex.ultimatefram.view.dialog.IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // position indexes the parsed list stored as the dialog tag.
            serviceContentId = (String) ((Map<String, Object>) ((List) tag).get(position)).get("cateid");
            tvServiceContent.setText(item.getText());
        }
    }


}
