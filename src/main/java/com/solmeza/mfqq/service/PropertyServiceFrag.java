/*
 * Runs a property-service booking form: the user picks a service type, then a content item, a
 * visit time, an address and up to six photos, and submits them as one multipart request. The type
 * and content lists come from the server and are shown in list dialogs. Each request carries an id
 * that onConnComplete switches on: 1 is the type list, 2 the content list, 3 the submit and 4 the
 * default address. The chosen ids, time and image list live in fields shared by the click
 * handlers, dialog listeners and result callbacks. A content list can only be requested after a
 * type has been chosen.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.OrderFrag;
import com.solmeza.mfqq.personal_center.OwnActivity;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"unused", "unchecked"})
public class PropertyServiceFrag extends UltimateNetFrag implements TimePopupWindow.OnTimeSelectListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * 服务类型
     */
    protected TextView tvServiceType;
    /**
     * 服务类型 id
     */
    private String serviceTypeId;
    /**
     * 服务内容
     */
    protected TextView tvServiceContent;
    /**
     * 服务内容id
     */
    private String serviceContentId;
    /**
     * 时间
     */
    protected TextView tvChooseTime;
    /**
     * 地址
     */
    protected TextView tvAddress;
    // Free-text needs, sent as the "message" field on submit; its text size is adjusted in
    // initEvent.
    protected EditText etIndividual;

    // Created on the first tap of the time field and reused after that; onDestroy dismisses it.
    private TimePopupWindow pwTime;

    // Selected visit time in epoch milliseconds from onTimeSelect; it stays 0 until a time is
    // picked.
    protected long time;

    /**
     * 拍照返回的图片路径
     */
    private String imagePath;

    /**
     * 上传的图片适配器
     */
    protected UploadImageAdapter mUploadImageAdapter;
    // Passed to MyAddressFrag with the choose flag and replaced by the "position" extra it
    // returns.
    int position = 0;//第几个地址

    // Filled only from an address picked in MyAddressFrag; the default-address response sets just
    // the address text, so this and phone stay null until the user picks one.
    protected String consigneename;//收件人
    protected String phone;//收件人电话

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setOnClick(this, new int[]{R.id.lin_add_address_group, R.id.tv_submit_order, R.id.lin_service_type_group,
                R.id.lin_service_content_group, R.id.tv_choose_time});

        //获取默认地址
        openUrl(Cons.URL.BASE + "/main/addrecenter/getDefaultAddress", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 4, false);

        compatTextSize(new TextView[]{etIndividual});
        GridView gv = ((GridView) findViewById(R.id.gv));
        List<Object> datum = new ArrayList<>();
        // The lone null is the placeholder, so the grid starts with only the add cell.
        datum.add(null);
        gv.setAdapter(mUploadImageAdapter = new UploadImageAdapter(getActivity(), datum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_property_service;
    }

    @Override
    public void initView() {

        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvServiceType = (TextView) findViewById(R.id.tv_service_type);
        tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
        tvChooseTime = (TextView) findViewById(R.id.tv_choose_time);
        etIndividual = (EditText) findViewById(R.id.et_your_need);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1://服务类型
                // showDialog keeps this dialog under id 1, so later taps in onClick reopen it
                // without another request.
                showDialog(1, null, result);
                break;
            case 2://服务内容
                // The content dialog is built directly and never kept, so each request shows the
                // list for the type selected at that moment.
                onCreateDialog(2, null, result).show();
                break;
            case 3://提交信息
                sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                // After a successful booking, opens OwnActivity hosting OrderFrag with the
                // service-order title.
                startActivity(OwnActivity.class, new String[]{"what_ultimate_key", "ultimate_jump_class", "s_name", "s_position"},
                        new Object[]{"key_ultimate_frag_jump", OrderFrag.class, getString(R.string.text_service_order), 1}, false);
                break;
            case 4:
                // Only the address text is taken from the default address; phone and consignee are
                // left unchanged.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"address"});
                setText(tvAddress, map.get("address"));
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle b, Object tag) {
        Dialog dialog;
        switch (id) {
            case 1:
                List<Map<String, Object>> mapList = JsonFormat.formatArray(tag, new String[]{"cateid", "parentid", "cate_name", "communityid", "zone_id"});
                List<IOSListDialog.IOSListItem> data = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(mapList.get(i).get("cate_name").toString(), 0));
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnServiceTypeClickListener())
                        .setIOSListData(data)
                        .setTag(mapList);
                break;
            case 2:
                mapList = JsonFormat.formatArray(tag, new String[]{"cateid", "parentid", "cate_name", "communityid", "zone_id"});
                data = new ArrayList<>();
                for (int i = 0; i < mapList.size(); i++) {
                    data.add(new IOSListDialog.IOSListItem(mapList.get(i).get("cate_name").toString(), 0));
                }
                dialog = new IOSListDialog(getActivity())
                        .setOnIOSItemClickListener(new OnServiceContentClickListener())
                        .setIOSListData(data)
                        .setTag(mapList);
                break;
            default:
                dialog = super.onCreateDialog(id, b, tag);
        }
        return dialog;
    }

    @Override
    public boolean isShowProgress(int flag) {
        // Shows progress for the type, content and submit requests; the default-address request is
        // left to the base rule.
        return flag == 1 || flag == 2 || flag == 3 || super.isShowProgress(flag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_time:
                hideInput();
                if (pwTime == null) {
                    //时间选择器
                    pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                    //时间选择后回调
                    pwTime.setOnTimeSelectListener(this);
                }
                pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.lin_add_address_group:
                // 2651256 is the request code matched in onActivityResult.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose", "position"}, new Object[]{true, position}), 2651256);
                break;
            case R.id.lin_service_type_group:
                if (findDialog(1) == null)
                    //类型
                    openUrl(Cons.URL.BASE + "/service/property/topCategory", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), 1);
                else
                    showDialog(1, null, null);
                break;
            case R.id.lin_service_content_group:
                // Both the shown text and the stored id are checked, since the secondCategory
                // request sends serviceTypeId as cateid.
                if (TextUtils.isEmpty(tvServiceType.getText()) || TextUtils.isEmpty(serviceTypeId)) {
                    sendMessage(null, getString(R.string.text_please_select_service_type_first), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                //内容
                openUrl(Cons.URL.BASE + "/service/property/secondCategory", new RequestParams(new String[]{"sess_id", "cateid"}, new String[]{getSessId(), serviceTypeId}), 2);
                break;
            case R.id.tv_submit_order:
                // The checks run in order: time, address, content, then lead time. The first
                // failure shows its toast and stops the submit.
                if (TextUtils.isEmpty(tvChooseTime.getText().toString())) {
                    sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                if (TextUtils.isEmpty(tvAddress.getText().toString())) {
                    sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                if (TextUtils.isEmpty(tvServiceContent.getText())) {
                    sendMessage(null, getString(R.string.text_please_select_required_service), null, MessageHandler.WHAT_TOAST);
                    break;
                }
                // 两小时，单位毫秒
                if (time < System.currentTimeMillis() + 7200L * 1000L) {
                    sendMessage(null, "预约时间应至少大于当前两小时", null, MessageHandler.WHAT_TOAST);
                    break;
                }
                // The arrays skip the trailing placeholder. For example, 3 images plus the
                // placeholder give a list of 4, so 3 files are sent; 6 images send all 6.
                String fileKey[] = new String[mUploadImageAdapter.getDatum().size() - 1];
                RequestFileParams.FileParams fileValue[] = new RequestFileParams.FileParams[mUploadImageAdapter.getDatum().size() - 1];
                int i;
                for (i = 0; i < fileValue.length; i++) {
                    fileValue[i] = new RequestFileParams.FileParams(mUploadImageAdapter.getItem(i).toString(), 200);
                }
                for (i = 0; i < fileKey.length; i++) {
                    fileKey[i] = "file[]";
                }
                // visit_time is parsed back from the displayed text with the same pattern
                // onTimeSelect used, so it has minute precision. The cateid sent is the content
                // id, not the type id.
                openUrl(Cons.URL.BASE + "/service/property/addAppoint", new RequestParams(new String[]{"sess_id", "cateid", "visit_time", "message", "address"},
                        new String[]{getSessId(), serviceContentId, String.valueOf(DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm")), etIndividual.getText().toString(), tvAddress.getText().toString()}),
                        new RequestFileParams(fileKey, fileValue), 3);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored, so backing out of the camera adds no path.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The camera result. imagePath was set before the camera was launched, and
                // inserting at 0 keeps the placeholder last.
                case UltimateService.TAKE_PICTURE:
                    mUploadImageAdapter.addDatum(0, imagePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    // Album picks are inserted at the front as one batch, which keeps the
                    // placeholder last.
                    mUploadImageAdapter.addAllDatum(0, data.getStringArrayListExtra("pickImage"));
                    break;
                case 2651256:
                    // Reads the chosen address JSON from the "data" extra. It stores phone and
                    // consignee, and keeps the list position for the next picker launch.
                    if (data != null) {
                        Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"phone", "consigneename", "address"});
                        setText(tvAddress, map.get("address"));
                        phone = map.get("phone").toString();
                        position = data.getIntExtra("position", 0);
                        consigneename = map.get("consigneename").toString();
                    }
                    break;
            }
        }
    }

    @Override
    public void onTimeSelect(Date date, Object tag, int flag) {
        // Keeps the raw millisecond value for the two-hour check, while the field shows the time
        // formatted to minutes.
        time = date.getTime();
        tvChooseTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The picker opens only from the last cell while the list has fewer than 7 entries,
        // counting the placeholder. Any other tap opens the image preview at the tapped position.
        if (position == mUploadImageAdapter.getCount() - 1 && mUploadImageAdapter.getDatum().size() < 7) {
            // Dialog id 3 is the photo-source chooser. Its rows are 0 for take photo and 1 for
            // choose from album, matching the cases in UploadImageDialogClickListener.
            showDialog(3, new IOSListDialog(getActivity())
                    .addListItem(getString(R.string.text_take_photo), 0)
                    .addListItem(getString(R.string.text_choose_photo), 0)
                    .setOnIOSItemClickListener(new UploadImageDialogClickListener()));
        } else {
            ArrayList<Object> data = new ArrayList<>();
            // The last entry is dropped so the preview shows only real images, and the tapped
            // position indexes into that list. For example, with 6 images the list has 7 entries
            // and the sublist keeps indices 0 to 5.
            data.addAll(((UploadImageAdapter) parent.getAdapter()).getDatum().subList(0, ((UploadImageAdapter) parent.getAdapter()).getDatum().size() - 1));
            startActivity(DisplayImageActivity.class,
                    new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{data, "data_list", UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false);
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the popup from outliving the fragment.
        if (pwTime != null) pwTime.dismiss();
        super.onDestroy();
    }

    /**
     * 服务类型
     */
    private class OnServiceTypeClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // Clears the content choice as well, so a content id picked under an earlier type
            // cannot be submitted with the new one.
            serviceTypeId = (String) ((Map<String, Object>) ((List) tag).get(position)).get("cateid");
            tvServiceType.setText(item.getText());
            serviceContentId = null;
            tvServiceContent.setText("");
        }
    }

    /**
     * 服务内容
     */
    private class OnServiceContentClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            // This id is the cateid that submit sends.
            serviceContentId = (String) ((Map<String, Object>) ((List) tag).get(position)).get("cateid");
            tvServiceContent.setText(item.getText());
        }
    }

    /**
     * 上传图片点击监听
     */
    private class UploadImageDialogClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            switch (position) {
                case 0:
                    // imagePath is assigned before the camera starts so the result handler for
                    // TAKE_PICTURE can add it. The file is named after the current time in
                    // milliseconds.
                    UltimateService.takePictureOnFragment(PropertyServiceFrag.this, imagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The album limit is 6 minus the images already present. For example, with 1
                    // image at most 5 more can be chosen.
                    intent.putExtra("i_max_select", 6 - (mUploadImageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }

    /**
     * 上传图片适配器
     */
    protected class UploadImageAdapter extends CommonAdapter {

        public UploadImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public int getCount() {
            // With 6 images the list holds 7 entries and the count drops to 6. This hides the
            // placeholder cell, so no seventh image can be added; below 7 entries the placeholder
            // shows as the last cell.
            int count = super.getCount();
            if (count == 7) {
                count = 6;
            }
            return count;
        }

        @Override
        public void convert(Object data, Holder holder, final int position) {
            DelImageView delIv = (DelImageView) holder.getContentView();
            // Sizes each cell to 60dp.
            Compatible.compatSize(delIv, (int) ScreenInfo.dip2Px(60));
            // Must match the rule in onItemClick: the last cell shows the add icon, without a
            // delete button, only while the list has fewer than 7 entries.
            if (position == getCount() - 1 && getDatum().size() < 7) {
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            // The listener is set again on every bind, so the captured position is the one this
            // cell was last bound with.
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    itemRemove(position);
                }
            });
        }

    }
}
