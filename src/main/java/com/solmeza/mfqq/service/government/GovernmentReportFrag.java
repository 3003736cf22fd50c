/*
 * Fills in a report form: name, sex, nationality, birth date, ID number, address, phone and up to
 * five photos. Photos upload as soon as they are taken or picked (request 1). The returned URLs go
 * to the front of the grid data, and a trailing null entry acts as the add tile. Submit posts all
 * fields plus the photo URLs, without that null, as a JSON array string. Any other reply closes
 * the screen with a toast.
 */
package com.solmeza.mfqq.service.government;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.bellebex.ultimatefram.util.Relevance;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GovernmentReportFrag extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener, AdapterView.OnItemClickListener {

    /**
     * Grid data always ends with one null placeholder. Real photo URLs sit before it, so datum
     * size is photo count plus one.
     */
    private ImageAdapter mImageAdapter;
    /**
     * Birth date in seconds since the epoch, set by OnTimeSelect. It keeps the long default 0
     * until a date is picked, and that 0 is what submit sends.
     */
    private long mTime;
    /**
     * Camera output path, set just before the camera starts and read back on TAKE_PICTURE.
     */
    private String mImagePath;
    @Override
    public int setContentView() {
        return R.layout.lay_government_report;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setOnFlexibleClickListener();
        setFlexTitle("党员报备");
        setOnClick(this, R.id.tv_sex, R.id.tv_date, R.id.tv_release);
        compatTextSize(new int[]{R.id.et_name, R.id.et_nationality, R.id.et_card, R.id.et_address, R.id.et_phone_num});
        Relevance.relevanceView(new TextView[]{(TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.tv_sex), (TextView) findViewById(R.id.et_nationality),
                (TextView) findViewById(R.id.et_name), (TextView) findViewById(R.id.tv_date), (TextView) findViewById(R.id.et_card),
                (TextView) findViewById(R.id.et_address), (TextView) findViewById(R.id.et_phone_num)}, findViewById(R.id.tv_release));
        GridView gv = (GridView) findViewById(R.id.gv);
        List<Object> datum = new ArrayList<>();
        // The single null entry is the add tile shown while no photos exist.
        datum.add(null);
        gv.setAdapter(mImageAdapter = new ImageAdapter(getActivity(), datum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sex:
                // onCreateDialog ignores its id, so this opens the sex choice list.
                showDialog(1);
                break;
            case R.id.tv_date:
                // Popup id 1 is the year-month-day picker built in onCreatePopup and shown at the
                // bottom in onPreparePopup.
                showPopupWindow(1);
                break;
            case R.id.tv_release:
                // subList drops the trailing placeholder: [u1, u2, null] sends [u1, u2]. Sex text
                // "男" is sent as "1" and any other text, empty included, as "2". The value order
                // matches the key order, so mobile gets et_phone_num and address gets et_address.
                List datum = mImageAdapter.getDatum();
                openUrl(Cons.URL.BASE + "/government/member/add", new RequestParams(new String[]{"sess_id", "name", "sex", "nation", "time", "identity", "mobile", "address", "photo"}, new String[]{getSessId(), getTextViewText(R.id.et_name),
                        getTextViewText(R.id.tv_sex).equals("男") ? "1" : "2", getTextViewText(R.id.et_nationality), mTime + "", getTextViewText(R.id.et_card), getTextViewText(R.id.et_phone_num), getTextViewText(R.id.et_address), JsonFormat.decodeJsonArray(datum.subList(0, datum.size() - 1).toArray()) + ""}));
                break;
        }
    }

    @Override
    public boolean isShowProgress(int which) {
        // Every request, upload or submit, shows the progress indicator.
        return true;
    }

    @Override
    protected PopupWindow onCreatePopup(int which, Bundle args, Object tag) {
        // Only popup 1 is custom; other ids fall back to the base class.
        return which == 1 ? UltimateService.showTimePick(getRootView(), TimePopupWindow.Type.YEAR_MONTH_DAY, new OnTimeSelect()) : super.onCreatePopup(which, args, tag);
    }

    @Override
    protected void onPreparePopup(int which, PopupWindow popup, Bundle args, Object tag) {
        if (which == 1)
            popup.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
        else
            super.onPreparePopup(which, popup, args, tag);
    }

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Request 1 is the photo upload. Inserting the returned URLs at index 0 keeps the null
        // placeholder last, so the add-tile checks still hold.
        switch (which) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"photo"});
                List<String> data = JsonFormat.formatArray(map.get("photo"));
                mImageAdapter.addAllDatum(0, data);
                break;
            default:
                // Any other reply is the submit result: the screen closes, then a success toast is
                // posted.
                onLeftClickListener();
                sendMessage(null, "报备成功", null, MessageHandler.WHAT_TOAST);
                break;
        }
    }

    private class OnTimeSelect implements TimePopupWindow.OnTimeSelectListener {

        @Override
        public void onTimeSelect(Date date, Object tag, int which) {
            // Dates at or after the current moment are refused with a toast, and mTime keeps its
            // old value.
            if (date.getTime() >= System.currentTimeMillis())
                sendMessage(null, "好像还没出生!", null, MessageHandler.WHAT_TOAST);
            else {
                // Milliseconds become seconds: 86400000 stores 86400.
                mTime = date.getTime() / 1000;
                setText(R.id.tv_date, DateFormat.formatDate(date, "yyyy年MM月dd日"));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int which, Bundle args, Object tag) {
        // A new two-item list is built on each call whatever the id; a pick only copies the item's
        // text into tv_sex.
        IOSListDialog dialog = new IOSListDialog(getActivity());
        dialog.setOnIOSItemClickListener(this);
        dialog.addListItem("男", 0);
        dialog.addListItem("女", 0);
        return dialog;
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView tvItem, int position, Object tag) {
        setText(R.id.tv_sex, tvItem.getText());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last cell counts as the add tile only while datum holds fewer than 6 entries,
        // meaning fewer than five photos. Example: 2 photos gives size 3 and count 3, so position
        // 2 opens the camera/album choice. With five photos the count is capped at 5, so every
        // cell previews.
        if (position == mImageAdapter.getCount() - 1 && mImageAdapter.getDatum().size() < 6) {
            showDialog(3, new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0).addListItem(getString(R.string.text_choose_photo), 0).setOnIOSItemClickListener(new ImageDialogClickListener()));
        } else {
            ArrayList<Object> data = new ArrayList<>();
            // The preview list is datum without its last entry, and it opens at the tapped
            // position with HTTP loading.
            data.addAll(((ImageAdapter) parent.getAdapter()).getDatum().subList(0, ((ImageAdapter) parent.getAdapter()).getDatum().size() - 1));
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"}, new Object[]{data, "data_list", UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TAKE_PICTURE is the camera result and uses mImagePath. The album's REQUEST_CODE returns
        // paths under "pickImage". Each file goes under the repeated key "photo[]": two images
        // give ["photo[]", "photo[]"]. The reply comes back as which 1.
        if (resultCode == Activity.RESULT_OK) {
            // Camera results use the single stored path; album results replace the list with the
            // picker's "pickImage" paths.
            ArrayList<String> images = new ArrayList<>();
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    images.add(mImagePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    images = data.getStringArrayListExtra("pickImage");
                    break;
            }
            int size = images.size();
            String[] filesKey = new String[size];
            RequestFileParams.FileParams[] filesParams = new RequestFileParams.FileParams[size];
            for (int i = 0; i < size; i++) {
                filesKey[i] = "photo[]";
                filesParams[i] = new RequestFileParams.FileParams(images.get(i), 200);
            }
            openUrl(Cons.URL.BASE + "/government/member/upload_image", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), new RequestFileParams(filesKey, filesParams), 1);
            sendMessage(null, "正在上传，请稍后", null, MessageHandler.WHAT_TOAST);
        }
    }


    private class ImageDialogClickListener implements IOSListDialog.OnIOSItemClickListener {
        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem item, TextView tvItem, int position, Object tag) {
            switch (position) {
                case 0:
                    // The file name comes from the current millisecond time plus ".png". It is
                    // stored in mImagePath before the camera starts so onActivityResult can read
                    // it.
                    UltimateService.takePictureOnFragment(GovernmentReportFrag.this, mImagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The picker's limit is 5 minus the current photo count: with 2 photos
                    // getCount() is 3, so up to 3 more.
                    intent.putExtra("i_max_select", 5 - (mImageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }


    /**
     * Adapter over datum. getCount reports 5 when datum reaches 6 entries, so the trailing add
     * tile disappears once five photos are present.
     */
    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public int getCount() {
            int count = super.getCount();
            return count == 6 ? 5 : count;
        }

        @Override
        public void convert(Object data, Holder holder, final int position) {
            DelImageView delIv = (DelImageView) holder.getContentView();
            Compatible.compatSize(delIv, 172);
            // The add tile has no delete button and shows a local drawable; photo cells load their
            // URL over HTTP and can be deleted.
            if (position == getCount() - 1 && getDatum().size() < 6) {
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(data, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.HTTP, null);
            }
            // The position captured here is fixed at bind time; itemRemove deletes that datum
            // entry.
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView img) {
                    itemRemove(position);
                }
            });
        }
    }
}
