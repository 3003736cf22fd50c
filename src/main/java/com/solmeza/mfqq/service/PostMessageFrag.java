/*
 * Builds a form for posting or editing a listing, which is either a second-hand item with photos
 * (s_type "1") or a purchase request with a price range. When the s_data JSON argument is present,
 * every field is filled in from it. mDatum is the list given to HouseImageAdapter: it holds photo
 * paths or URLs followed by one trailing null entry, which the grid draws as the add-photo tile.
 * Tapping that tile offers the camera or the album. For a new post the returned images are kept as
 * local paths; when editing they are uploaded at once (request type 3) and the server URLs are
 * added instead. The release button checks the form, then sends either a multipart add request
 * with the local files or an update request carrying the photo URLs, both as request type 1.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestFileParams.FileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper.LoadType;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog.IOSListItem;
import com.bellebex.ultimatefram.view.dialog.IOSProgressDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PostMessageFrag extends UltimateNetFrag implements IOSListDialog.OnIOSItemClickListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * These are read by onClick to check for empty fields and the price range. They are only
     * assigned at the end of initEvent, so onClick depends on initEvent having run first.
     */
    private EditText etTitle, etDescribe, etNickname, etPhoneNum, etArea, etPrice, etMoney;
    /**
     * Holds the server i_id of the listing being edited, taken from s_data. It is sent as i_id in
     * the update request and is never set for a new post.
     */
    private String id;
    private String cameraPath;
    /**
     * Holds the image entries followed by a single null placeholder. Real images are always
     * inserted before that last slot, so size() - 1 is the number of images and the last index is
     * the add tile.
     */
    protected List<String> mDatum;
    private HouseImageAdapter mHouseAdapter;

    @Override
    public int setContentView() {
        return R.layout.lay_post_message;
    }

    @Override
    public boolean isShowProgress(int i) {
        // Every request shows the progress dialog. onShowProgress only changes its text for the
        // image upload (type 3).
        return true;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        GridView gv = (GridView) findViewById(R.id.gv);
        // Seeding the list with the null placeholder makes the grid show the add tile even before
        // any image exists.
        mDatum = new ArrayList<>();
        mDatum.add(null);
        gv.setOnItemClickListener(this);
        gv.setAdapter(mHouseAdapter = new HouseImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));

        // s_type "1" sets up a second-hand item: the photo grid is shown and the lower-price field
        // and its label are hidden. Any other value sets up a purchase request, with no photos and
        // with a lower-price field.
        if (getArguments().getString("s_type").equals("1")) {
            setFlexTitle("二手物品");
            setViewVisible(R.id.gv, View.VISIBLE);
            setViewVisible(R.id.et_money, View.GONE);
            setViewVisible(R.id.tv_1, View.GONE);
            setText(R.id.tv_mo_ney, "价格:");
            setTextHint(R.id.et_title, "标题");
            setTextHint(R.id.et_describe, "描述一下你的物品  (500字以内)");
            // A non-null s_data means an existing listing is being edited. Its JSON is parsed for
            // the listed keys and the values are copied into the matching fields.
            if (getArguments().getString("s_data") != null) {
                Map<String, Object> map = JsonFormat.formatJson(getArguments().getString("s_data"),
                        "id", "type", "title", "imageurl", "photo", "info", "low_price", "price", "head", "name",
                        "sex", "location", "i_id", "update_time", "zone_id", "uid", "see_count", "mobile");
                id = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
                List<String> m = JsonFormat.formatArray(map.get("photo"));
                // Existing photo URLs go in front of the placeholder. For example, [null] plus two
                // URLs becomes [url1, url2, null].
                mDatum.addAll(mDatum.size() - 1, m);
                mHouseAdapter.notifyDataSetChanged();
            }

        } else {
            setFlexTitle("物品求购");
            setViewVisible(R.id.gv, View.GONE);
            setViewVisible(R.id.et_money, View.VISIBLE);
            setViewVisible(R.id.tv_1, View.VISIBLE);
            setText(R.id.tv_mo_ney, "价格:");
            setTextHint(R.id.et_title, "标题");
            setTextHint(R.id.et_describe, "描述一下你的物品!  (500字以内)");
            // The price hint is cleared for requests, where et_money and et_price together form
            // the range.
            setTextHint(R.id.et_price, "");

            if (getArguments().getString("s_data") != null) {
                Map<String, Object> map = JsonFormat.formatJson(getArguments().getString("s_data"),
                        "id", "type", "title", "imageurl",
                        "photo", "info", "low_price", "price",
                        "head", "name", "sex", "location",
                        "i_id", "update_time", "zone_id", "uid",
                        "see_count", "mobile");
                id = map.get("i_id").toString();
                setText(R.id.et_title, map.get("title"));
                setText(R.id.et_describe, map.get("info"));
                // low_price fills et_money, the lower bound of the price range that onClick
                // compares against et_price.
                setText(R.id.et_money, map.get("low_price"));
                setText(R.id.et_price, map.get("price"));
                setText(R.id.et_nickname, map.get("name"));
                setText(R.id.et_phone_num, map.get("mobile"));
                setText(R.id.et_area, map.get("location"));
                ((RadioGroup) findViewById(R.id.rg_sex)).check(map.get("sex").equals("1") ? R.id.rb_sir : R.id.rb_lady);
            }
        }

        setOnFlexibleClickListener();
        setOnClick(this, R.id.tv_release);
        etTitle = (EditText) findViewById(R.id.et_title);
        etDescribe = (EditText) findViewById(R.id.et_describe);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
        etArea = (EditText) findViewById(R.id.et_area);
        etPrice = (EditText) findViewById(R.id.et_price);
        etMoney = (EditText) findViewById(R.id.et_money);
    }

    @Override
    public void onClick(View v) {
        if (getArguments().getString("s_type").equals("1")) {
            // getCount() includes the placeholder, so a count below 3 means fewer than two real
            // photos. The minimum applies to items only.
            if (mHouseAdapter.getCount() < 3) {
                sendMessage(null, "请选择至少两张图片!", null, MessageHandler.WHAT_TOAST);
                return;
            }
        }
        if (!isEmpty(etTitle.getText()) && !isEmpty(etDescribe.getText())
                && !isEmpty(etNickname.getText()) && !isEmpty(etPhoneNum.getText())
                && !isEmpty(etArea.getText())) {

            //检查价格范围
            int money = 0;
            int price = 0;
            // If a field is not a whole number, the exception is swallowed and that bound keeps 0.
            // With money 100 and price 80, 100 > 80 and the post is stopped. With an empty lower
            // bound, money stays 0 and the check passes.
            try {
                money = Integer.parseInt(etMoney.getText().toString());
                price = Integer.parseInt(etPrice.getText().toString());
            } catch (Exception j) {
                j.printStackTrace();
            }
            if (money > price) {
                sendMessage(null, "请检查价格范围!", null, MessageHandler.WHAT_TOAST);
                return;
            }

            // No s_data means a new post. The local image files are uploaded together with the
            // form.
            if (getArguments().getString("s_data") == null) {
                List<String> list = mHouseAdapter.getDatum();
                // The arrays are sized size() - 1 so the trailing null placeholder is left out.
                // Every file is sent under the same part name file[].
                FileParams[] fp = new FileParams[list.size() - 1];
                String[] file = new String[list.size() - 1];
                for (int i = 0; i < list.size() - 1; i++) {
                    fp[i] = new FileParams(list.get(i), 200);
                    file[i] = "file[]";
                }

                // type is "1" for items and "2" for requests, and low_price is sent empty for
                // items. sex is the tag of the checked radio button, so each button in rg_sex
                // needs a String tag. Request type 1 makes onConnComplete report a finished post.
                openUrl(Cons.URL.BASE + "/service/Secondhands/add",
                        new RequestParams(
                                new String[]{
                                        "sess_id",
                                        "location",
                                        "type",
                                        "title",
                                        "info",
                                        "low_price",
                                        "price",
                                        "name",
                                        "sex",
                                        "mobile"
                                },
                                new String[]{
                                        getSessId(),
                                        getTextViewText(R.id.et_area),
                                        getArguments().getString("s_type").equals("1") ? "1" : "2",
                                        getTextViewText(R.id.et_title),
                                        getTextViewText(R.id.et_describe),
                                        getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money),
                                        getTextViewText(R.id.et_price),
                                        getTextViewText(R.id.et_nickname),
                                        (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()),
                                        getTextViewText(R.id.et_phone_num),
                                }),
                        new RequestFileParams(file, fp),
                        1);
            } else {
                // Editing sends no files, because the photos were already uploaded when they were
                // picked. Their URLs, which are mDatum without the placeholder, go as a JSON array
                // in photo, and issue_type is fixed at "2".
                openUrl(Cons.URL.BASE + "/user/issue/update",
                        new RequestParams(
                                new String[]{
                                        "sess_id",
                                        "i_id",
                                        "issue_type",
                                        "location",
                                        "type",
                                        "title",
                                        "info",
                                        "low_price",
                                        "price",
                                        "name",
                                        "sex",
                                        "mobile",
                                        "photo"
                                },
                                new String[]{
                                        getSessId(),
                                        id,
                                        "2",
                                        getTextViewText(R.id.et_area),
                                        getArguments().getString("s_type").equals("1") ? "1" : "2",
                                        getTextViewText(R.id.et_title),
                                        getTextViewText(R.id.et_describe),
                                        getArguments().getString("s_type").equals("1") ? "" : getTextViewText(R.id.et_money),
                                        getTextViewText(R.id.et_price),
                                        getTextViewText(R.id.et_nickname),
                                        (String) getViewTag(((RadioGroup) findViewById(R.id.rg_sex)).getCheckedRadioButtonId()),
                                        getTextViewText(R.id.et_phone_num),
                                        String.valueOf(JsonFormat.decodeJsonArray(mDatum.subList(0, mDatum.size() - 1).toArray())),
                                }),
                        1);
            }

        } else sendMessage(null, "请完善信息!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onConnComplete(String json, int type, Object... what) {
        // Type 3 is the reply to uploadGoodsImg: the URLs under file are inserted before the
        // placeholder. Any other type is the add or update reply, which shows success and sets
        // RESULT_OK for the caller.
        if (type == 3) {
            mDatum.addAll(mDatum.size() - 1, JsonFormat.formatArray(JsonFormat.formatJson(json, "file").get("file")));
            mHouseAdapter.notifyDataSetChanged();
        } else {
            sendMessage(null, "发布成功", null, MessageHandler.WHAT_TOAST);
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onShowProgress(IOSProgressDialog dialogProgress, int what) {
        // The custom message applies to image uploads only; other requests keep the dialog's
        // default text.
        if (what == 3) {
            dialogProgress.setMessage("正在上传,请稍后!");
        }
    }

    @Override
    public void onIOSItemClick(IOSListItem data, TextView item, int position, Object tag) {
        // Nothing happens unless external storage is available, since the camera file path is
        // built under it. Position 0 is take photo and 1 is choose from album, matching the order
        // the items are added in onItemClick.
        if (ExternalFileHelper.checkSDCard())
            switch (position) {
                case 0:
                    // The photo path is kept in cameraPath so onActivityResult can read it back once
                    // the camera returns.
                    UltimateService.takePictureOnFragment(this,
                            cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    return;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The album may return at most the slots left out of six. With 2 images,
                    // getCount() is 3, so 6 - (3 - 1) = 4.
                    intent.putExtra("i_max_select", 6 - (mHouseAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    return;
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // When editing, the shot is uploaded at once, so the list only ever holds
                    // server URLs. For a new post the local path is put at the front of the list.
                    if (getArguments().getString("s_data") != null) {
                        List<String> imgData = new ArrayList<>();
                        imgData.add(cameraPath);
                        uploadGoodsImg(imgData);
                    } else mHouseAdapter.addDatum(0, cameraPath);
                    return;
                case PhotoAlbumActivity.REQUEST_CODE:
                    // Album picks follow the same rule. Local picks are each inserted at index 0,
                    // so the last one picked ends up first.
                    if (getArguments().getString("s_data") != null)
                        uploadGoodsImg(data.getStringArrayListExtra("pickImage"));
                    else {
                        List<String> list = data.getStringArrayListExtra("pickImage");
                        for (String str : list) mHouseAdapter.addDatum(0, str);
                    }
                    return;
            }
    }

    /**
     * 上传商品图片
     *
     * @param imgData 图片路径集合
     */
    private void uploadGoodsImg(List<String> imgData) {
        // Builds one file[] part per path. The request is sent as type 3, so onShowProgress shows
        // the upload text and onConnComplete inserts the returned URLs before the placeholder.
        String[] file = new String[imgData.size()];
        FileParams[] fps = new FileParams[imgData.size()];
        for (int i = 0; i < file.length; i++) file[i] = "file[]";
        for (int i = 0; i < file.length; i++) fps[i] = new FileParams(imgData.get(i), 200);
        openUrl(Cons.URL.BASE + "/user/issue/upload_image",
                new RequestParams(new String[]{"sess_id"},
                        new String[]{getSessId()}),
                new RequestFileParams(file, fps),
                3);
        sendMessage(null, "正在上传图片,请稍后!", null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last grid cell is the placeholder. It opens the photo source dialog unless six
        // images are already present, in which case a toast with the limit is shown.
        if (position == parent.getCount() - 1) {
            if (mHouseAdapter.getCount() - 1 >= 6)
                sendMessage(null, getString(R.string.text_f_max_images, 6), null, MessageHandler.WHAT_TOAST);
            else
                showDialog(1,
                        new IOSListDialog(getActivity()).addListItem(getString(R.string.text_take_photo), 0)
                                .addListItem(getString(R.string.text_choose_photo), 0)
                                .setOnIOSItemClickListener(this));
        } else {
            // Opens the image viewer on every entry except the placeholder, starting at the tapped
            // position and loading the entries as STORAGE.
            List<String> datum = ((CommonAdapter<String>) parent.getAdapter()).getDatum();
            List<String> imageData = new ArrayList<>();
            for (int i = 0; i < datum.size() - 1; i++)
                imageData.add(datum.get(i));
            startActivity(DisplayImageActivity.class,
                    new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{imageData, "data_list", LoadType.STORAGE.ordinal(), position},
                    false);
        }
    }

    /**
     * 图片适配器
     */
    private class HouseImageAdapter extends CommonAdapter<String> {

        public HouseImageAdapter(Context context, List<String> mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(String data, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 250);
            DelImageView delIv = (DelImageView) holder.getContentView();
            // The cell at the last index of mDatum is the add tile: it has no delete badge and
            // shows the fixed add icon instead of its null data.
            if (PostMessageFrag.this.mDatum.size() - 1 == position) {
                delIv.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_pic,
                        delIv.getImageView(), LoadType.DRAWABLE);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                // When both arguments are present, the entries are server URLs and load over HTTP;
                // otherwise they are local file paths.
                if (getArguments().getString("s_type") != null && getArguments().getString("s_data") != null) {
                    UltimateImageLoaderHelper.loadImageByNormalOption(data,
                            delIv.getImageView(), LoadType.HTTP);
                } else
                    UltimateImageLoaderHelper.loadImageByNormalOption(data,
                            delIv.getImageView(), LoadType.STORAGE);
            }

            // The listener keeps the position from this bind. Removing an entry shifts the later
            // ones down, and notifyDataSetChanged rebinds every cell, so each listener picks up
            // its new index.
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {

                @Override
                public void onDelClick(ImageView ivDel) {
                    PostMessageFrag.this.mDatum.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

    }

}
