/*
 * Lets the user rate a stay, write a review and attach up to six pictures in a grid. The grid's
 * backing list ends in an empty-string entry that acts as the add tile. Camera and album results
 * are inserted at index 0, so the tile stays last. The adapter hides the tile once six pictures
 * exist. Tapping a picture opens the full-screen viewer, and tapping the tile opens a dialog to
 * take or choose a photo. The submit button only numbers the grid entries and logs them.
 */
package com.solmeza.mfqq.service.ticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelEvaluationFrag extends UltimateNetFrag implements View.OnClickListener {
    private static final String TAG = "HotelEvaluationFrag";

    private RatingBar ratingBar;
    private EditText editText;
    private GridView gv;
    private List<Map<String, Object>> list = new ArrayList<>();
    private UploadImageAdapter mUploadImageAdapter;
    /**
     * File path handed to the camera. onActivityResult reads it back for TAKE_PICTURE, so it must
     * still hold that path when the result arrives.
     */
    private String imagePath;
    private String mImagePath;
    private TypefaceTextView tvConfirm;
    /**
     * Backing list shared with the grid adapter. It starts empty and gets the add-tile entry in
     * initEvent.
     */
    private List imgList = new ArrayList();

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
    }

    @Override
    protected int setContentView() {
        return R.layout.lay_hotel_evaluation;
    }

    @Override
    protected void initView() {
        setFlexTitle("用户评价");
        setOnFlexibleClickListener();

        ratingBar = (RatingBar) findViewById(R.id.rating_qby);
        editText = (EditText) findViewById(R.id.edt_qby_eva);
        gv = (GridView) findViewById(R.id.gv_qby);

        tvConfirm = (TypefaceTextView) findViewById(R.id.tv_ic_picture);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The hint is shown and the add-tile entry added only while the list is empty. On a later
        // initEvent the list already holds the tile, so a second tile is not added.
        if (imgList.size() == 0) {
            tvConfirm.setVisibility(View.VISIBLE);
            imgList.add("");
        }
        Log.i(TAG,""+imgList.size());
        gv.setAdapter(mUploadImageAdapter = new UploadImageAdapter(getApplicationContext(), imgList, R.layout.lay_simple_del_imageview));


        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens the viewer unless it hits the add tile. With six pictures the list
                // holds 7 entries and getCount() is 6, so the last visible cell (5) is a picture.
                // The size >= 7 test sends that cell to the viewer too.
                if (position != mUploadImageAdapter.getCount() - 1 ||
                        mUploadImageAdapter.getDatum().size() >= 7) {
                    ArrayList<Object> data = new ArrayList<>();
                    // Copies the images without the trailing add-tile placeholder.
                    data.addAll(((UploadImageAdapter) parent.getAdapter()).getDatum().subList(0, ((UploadImageAdapter) parent.getAdapter()).getDatum().size() - 1));
                    startActivity(DisplayImageActivity.class,
                            new String[]{"c_data", "s_data_type",
                                    "i_load_type", "i_position"},
                            new Object[]{data, "data_list",
                                    UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false);
                } else {
                    // Dialog item 0 takes a photo and item 1 opens the album. Both are handled by
                    // UploadImageDialogClickListener.
                    showDialog(3, new IOSListDialog(getActivity())
                            .addListItem(getString(R.string.text_take_photo), 0)
                            .addListItem(getString(R.string.text_choose_photo), 0)
                            .setOnIOSItemClickListener(new UploadImageDialogClickListener()));
                }
            }
        });

        // Binds the submit button to onClick below.
        setOnClick(this, R.id.btn_qby_submit);

    }

    @Override
    public void onClick(View v) {
        // Walks every entry of the adapter's data in order and keys each by its 1-based position.
        // For example, [a, b, ""] becomes [{1=a}, {2=b}, {3=""}]. The result is only logged.
        int gvsize = ((CommonAdapter) gv.getAdapter()).getDatum().size();
        List subList = ((CommonAdapter) gv.getAdapter()).getDatum().subList(0, gvsize);

        List<Map<String, Object>> newImages = new ArrayList<>();
        for (int j = 0; j < subList.size(); j++) {
            Map<String,Object> map = new HashMap<>();
            map.put(String.valueOf(j+1),subList.get(j));
            newImages.add(map);
        }
        Log.i(TAG,newImages.toString());
    }

    /**
     * Grid adapter whose last cell is the add tile unless six pictures are present.
     */
    private class UploadImageAdapter extends CommonAdapter {

        public UploadImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public int getCount() {
            // Hides the trailing tile once the list holds 7 entries (six pictures plus the tile),
            // so 7 becomes 6. Smaller counts pass through unchanged: 3 entries show 3 cells.
            int i = super.getCount();
            if (i == 7)
                i = 6;
            return i;
        }

        @Override
        protected void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getContentView(), 148);
            DelImageView delIv = (DelImageView) holder.getContentView();
            Log.i("test0", position + "");
            delIv.setBorderRadius(6);
            // Loads the item as an HTTP thumbnail first. The branch below then loads the cell
            // again from its proper source.
            holder.setImageViewByAddress(item, delIv.getImageView(),
                    UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_500);
            // The last visible cell is the add tile only while there are fewer than 7 entries.
            // That cell gets no delete badge and shows the add icon instead of a file.
            if (position == getCount() - 1 &&
                    getDatum().size() < 7) {
                Log.i("test1", position + "");
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_img, delIv.getImageView(),
                        UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(item, delIv.getImageView(),
                        UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Removes the entry at this cell's position from the adapter's data.
                    itemRemove(position);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. Both cases insert at index 0 so the add tile
        // stays at the end.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UltimateService.TAKE_PICTURE:
                    mUploadImageAdapter.addDatum(0, imagePath);
                    break;
                case PhotoAlbumActivity.REQUEST_CODE:
                    mUploadImageAdapter.addAllDatum(0,
                            data.getStringArrayListExtra("pickImage"));
                    break;
            }
        }
    }

    private class UploadImageDialogClickListener implements IOSListDialog.OnIOSItemClickListener {

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            switch (position) {
                case 0:
                    // Builds a timestamped .png path and stores it in imagePath for
                    // onActivityResult before starting the camera with it.
                    UltimateService.takePictureOnFragment(HotelEvaluationFrag.this, imagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1:
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // The limit is 6 minus the images already shown. With two images getCount() is
                    // 3, so 6 - 2 = 4 more may be picked.
                    intent.putExtra("i_max_select", 6 - (mUploadImageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }
}
