/*
 * Collects a user review, with optional photos (up to mImageMaxNum) and a star rating, and posts
 * it. mDatum holds the picked image paths followed by one trailing null, which the grid draws as
 * the add-image cell, so its size is the image count plus one. Tapping the last grid cell offers
 * camera or album. onActivityResult inserts the results at the front so the null stays last.
 * Submit and the flexible bar's right text are enabled while there is text or at least one image,
 * and submit sends the same text and files to two endpoints.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.List;

public class Text extends UltimateNetFrag implements AdapterView.OnItemClickListener, TextWatcher, IOSListDialog.OnIOSItemClickListener, View.OnClickListener {

    protected EditText editText;
    private GridView gv;

    protected List<String> mDatum;
    protected String cameraPath;

    /**
     * Maximum images per review; the dialog's limit check and the album's selection limit are both
     * derived from it.
     */
    protected int mImageMaxNum = 9;
    private ImageAdapter adapter;

    private Button btConfirm;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexRightTextEnable(false);
        setFlexTitle("用户评价");
        setOnFlexibleClickListener();

        mDatum = new ArrayList<>();
        // trailing null entry is the "add image" cell
        mDatum.add(null);
        gv.setAdapter(adapter = new ImageAdapter(getActivity(), mDatum, R.layout.lay_simple_del_imageview));
        gv.setOnItemClickListener(this);
        editText.addTextChangedListener(this);
        compatTextSize(editText);
        btConfirm.setOnClickListener(this);
        // Starts disabled because the text box is empty and no image is picked yet.
        btConfirm.setEnabled(false);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_hotel_evaluation;
    }

    @Override
    public void initView() {
        editText = (EditText) findViewById(R.id.edt_qby_eva);
        gv = (GridView) findViewById(R.id.gv_qby);
        btConfirm = (Button) findViewById(R.id.btn_qby_submit);
        ratingBar = (RatingBar) findViewById(R.id.rating_qby);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        Log.d("resulttt", result);
        hideInput();
        // Sets RESULT_OK with no data for the host activity once a request completes.
        setActivityResult(Activity.RESULT_OK, null);
        toast("评价成功");
    }

    @Override
    public void onResponse(String response, int which, Object... tag) {
        super.onResponse(response, which, tag);
        // The server "message" is shown with WHAT_TOAST, the same code used for the image-limit
        // warning.
        sendMessage(null, JsonFormat.formatJson(response, "message").get("message"), null, MessageHandler.WHAT_TOAST);
    }

    @Override
    public void onRightClickListener() {
    }

    @Override
    public boolean isShowProgress(int which) {
        // A progress indicator is requested for every request code.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the last grid cell, the add-image cell, opens the photo source dialog; taps on
        // image cells do nothing here.
        if (position == parent.getCount() - 1) {
            showDialog(1, new IOSListDialog(getActivity())
                    .addListItem(getString(R.string.text_take_photo), 0)
                    .addListItem(getString(R.string.text_choose_photo), 0)
                    .setOnIOSItemClickListener(this)
            );
        }
    }

    @Override
    public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
        // mDatum.size() − 1 is the image count; with 9 images picked, size is 10, so the toast is
        // shown and no source opens.
        if (mDatum.size() - 1 >= mImageMaxNum) {
            sendMessage(null, getString(R.string.text_f_max_images, mImageMaxNum), null, MessageHandler.WHAT_TOAST);
            return;
        }

        switch (position) {
            case 0:
                // The camera file path is kept in cameraPath so the TAKE_PICTURE result can add
                // it.
                UltimateService.takePictureOnFragment(this,
                        cameraPath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true)
                );
                break;
            case 1:
                Intent i = new Intent(getActivity(), PhotoAlbumActivity.class);
                // The album may return at most the remaining slots: with 3 images picked (size 4)
                // it allows 9 − 3 = 6.
                i.putExtra("i_max_select", mImageMaxNum - (mDatum.size() - 1));
                startActivityForResult(i, PhotoAlbumActivity.REQUEST_CODE);
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables submit when the text has non-whitespace content or at least one image is picked
        // (size above 1).
        if ((s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) || mDatum.size() > 1) {
            setFlexRightTextEnable(true);
            btConfirm.setEnabled(true);
        } else {
            setFlexRightTextEnable(false);
            btConfirm.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_qby_submit:
                // Arrays are sized to the image count, which leaves out the trailing null; since
                // the null is last, indexes 0 to size − 2 are exactly the image paths.
                final String[] fileKeys = new String[mDatum.size() - 1];
                RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[mDatum.size() - 1];
                for (int i = 0; i < fileKeys.length; i++) {
                    fileValues[i] = new RequestFileParams.FileParams(mDatum.get(i), 200);
                }
                for (int i = 0; i < fileKeys.length; i++) {
                    // Every file is sent under the same field name, file[].
                    fileKeys[i] = "file[]";
                }

                // getRating returns a float, so star reads like "3.5" or "4.0".
                String star = String.valueOf(ratingBar.getRating());

                openUrl(Cons.URL.BASE + "/sns/tweet/sendTweet",
                        new RequestParams(new String[]{"sess_id", "text"},
                                new String[]{
                                        getSessId(),
                                        TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString()
                                }),
                        new RequestFileParams(fileKeys, fileValues)
                );
                // The score is the first character of star, so 3.5 stars sends 3 and 0 stars sends
                // 0. Blank text sends an empty string, and the same files go with both requests.
                // getArguments() must carry an "id".
                openUrl(Cons.URL.BASE + "/hotel/order/comment",
                        new RequestParams(new String[]{"sess_id", "id", "score", "content"},
                                new String[]{
                                        getSessId(),
                                        getArguments().getString("id"),
                                        Integer.valueOf(String.valueOf(star.substring(0, 1))) + "",//+星星数量
                                        TextUtils.isEmpty(editText.getText()) ? "" : editText.getText().toString()
                                }), new RequestFileParams(fileKeys, fileValues)
                );
                Log.d("fefefe", Cons.URL.BASE + "/hotel/order/comment/" + getArguments().getString("id") + "/" + Integer.valueOf(String.valueOf(star.substring(0, 1))) + "/" + editText.getText().toString() + (fileValues.length > 0 ? fileValues[0] : ""));
                break;
        }
    }

    public static final int REQUEST_CODE = 19;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results leave mDatum unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    // Inserting at index 0 keeps the add-image null last.
                    mDatum.add(0, cameraPath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    List<String> list = data.getStringArrayListExtra("pickImage");
                    // Each path is inserted at the front in turn, so picking a then b leaves b, a
                    // ahead of the earlier images.
                    for (String s : list) {
                        mDatum.add(0, s);
                    }
                    break;
            }
            // Goes through ImageAdapter's override, which also re-evaluates the submit state.
            adapter.notifyDataSetChanged();
        }
    }

    private class ImageAdapter extends CommonAdapter {

        public ImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(final Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 230);
            DelImageView delIv = (DelImageView) holder.getContentView();
            // The cell at the last index is the add-image cell: its delete badge is hidden and it
            // shows the add icon instead of a stored file.
            if (Text.this.mDatum.size() - 1 == position) {
                delIv.setDelViewVisibility(View.GONE);
                UltimateImageLoaderHelper.loadImageByNormalOption(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                UltimateImageLoaderHelper.loadImageByNormalOption(item, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE);
            }
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Removes by the position captured when the cell was bound, then refreshes;
                    // the add cell hides its delete badge, so only image entries are removed this
                    // way.
                    Text.this.mDatum.remove(position);
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // getCount() of 1 means only the add cell remains. Unlike afterTextChanged, this
            // checks raw length, so text of only spaces still enables submit here.
            if (getCount() <= 1 && editText.getText().length() <= 0) {
                setFlexRightTextEnable(false);
                btConfirm.setEnabled(false);
            } else {
                setFlexRightTextEnable(true);
                btConfirm.setEnabled(true);
            }
        }
    }

    private RatingBar ratingBar;


}
