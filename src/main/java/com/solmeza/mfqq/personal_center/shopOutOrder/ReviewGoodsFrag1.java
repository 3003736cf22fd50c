/*
 * Lets the user review each goods item of one order and submit all reviews in a single request.
 * openUrl fetches the order's goods using the s_order_id argument, onConnComplete appends them to
 * list, and MyAdapter binds one row per item. Each row writes its typed text, star rating and
 * photo paths back into that row's map under content, rating and imgs. A row's photo grid is
 * driven by an UploadImageAdapter whose list ends with a null entry shown as the add tile, and the
 * camera or album picker launched from it returns through onActivityResult into whichever grid
 * adapter was last tapped. onClick then reads every row map, builds the goods_list JSON and posts
 * it with request code 2, whose response calls onLeftClickListener.
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.PhotoAlbumActivity;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.ExternalFileHelper;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.imageview.DelImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.UltimateMaterialRecyclerView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleAdapter;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评价
 */
public class ReviewGoodsFrag1 extends UltimateNetFrag implements View.OnClickListener {
    UltimateMaterialRecyclerView lv;
    TextView tvConfirm;
    /**
     * Output file of a camera capture. It is set in UploadImageDialogClickListener right before
     * the camera starts, and inserted into the grid when TAKE_PICTURE returns OK.
     */
    private String imagePath;
    UploadImageAdapter mUploadImageAdapter;
    private class MyAdapter extends UltimateRecycleAdapter{
        public MyAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        /**
         * Binds one goods row. Views are recycled, so every listener left by a previous binding is
         * replaced or removed before this row's values are written; otherwise an old listener
         * could copy this row's values into another row's map.
         */
        @Override
        protected void convert(Object data, UltimateRecycleHolder holder, final int position) {
            final Map<String,Object> map=(Map) data;
            Log.i("mapname",map.get("goods_name")+"");
            holder.setText(R.id.tv_name,map.get("goods_name"));
            holder.setText(R.id.tv_price,String.format("¥ %s",map.get("goods_price")));
            // A missing or empty attribute_id leaves the spec label blank instead of showing a
            // bare prefix.
            holder.setText(R.id.tv_attribute_name,isEmpty(map.get("attribute_id"))?"":"规格:"+map.get("attribute_id"));
            holder.setText(R.id.tv_num,"×"+map.get("goods_number"));
            // The date shown is the current day at bind time, not a value from the goods data.
            holder.setText(R.id.tv_date,DateFormat.formatDate(System.currentTimeMillis(),"yyyy-MM-dd"));
            EditText etReview=(EditText) holder.getView(R.id.et_review);
            // The watcher from the row this EditText last showed is kept in its tag. Removing it
            // before setText keeps that earlier row's content from being overwritten with this
            // row's text, and the new watcher is added only after the text is set.
            if(etReview.getTag(R.id.et_review) instanceof TextWatcher)
                etReview.removeTextChangedListener((TextWatcher) etReview.getTag(R.id.et_review));
            holder.setText(R.id.et_review, UltimateUtils.getString(map.get("content")));
            TextWatcher watcher=new UltimateTextWatcher(new UltimateTextWatcher.OnTextChangedListener() {
                @Override
                public void onTextChanged(Editable editable, boolean isEmpty) {
                    map.put("content", editable.toString());
                }
            });
            etReview.addTextChangedListener(watcher);
            etReview.setTag(R.id.et_review, watcher);
            holder.setImageViewByAddress(map.get("goods_image"),R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            RatingBar rating= (RatingBar) holder.getView(R.id.rating);
            // Setting the new listener first replaces the one bound to the previous row, so the
            // setRating call below cannot write into that row's map.
            rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
                    map.put("rating", value);
                }
            });
            // An item that was never rated shows zero stars.
            rating.setRating(map.containsKey("rating")?(float)map.get("rating"):0);
            // The first binding seeds the photo list with a single null, the add tile. Later
            // bindings reuse the stored list, so chosen photos survive scrolling.
            List imgList=(List) map.get("imgs");
            if(imgList==null){
                imgList=new ArrayList();
                imgList.add(null);
                map.put("imgs",imgList);
            }
            GridView gridView=(GridView) holder.getView(R.id.gv);
            // The field is overwritten on every bind and on every tile click, so the picker dialog
            // and onActivityResult act on the grid last tapped.
            gridView.setAdapter(mUploadImageAdapter=new UploadImageAdapter(getActivity(),imgList,R.layout.lay_simple_del_imageview));
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mUploadImageAdapter=(UploadImageAdapter) parent.getAdapter();
                    // The last tile opens the camera/album choice only while the grid holds fewer
                    // than seven entries. Any other tile opens the full-screen viewer.
                    if (position == mUploadImageAdapter.getCount() - 1&&mUploadImageAdapter.getDatum().size()<7) {
                        // 弹框选择从相机还是从图库中获取
                        showDialog(3,new IOSListDialog(getActivity())
                                .addListItem(getString(R.string.text_take_photo),0)
                                .addListItem(getString(R.string.text_choose_photo),0)
                                .setOnIOSItemClickListener(new UploadImageDialogClickListener()));
                    } else {
                        //跳转到大图显示
                        ArrayList data = new ArrayList();
                        // Copies the photos without the trailing add tile, so the viewer's start
                        // position matches the clicked tile.
                        data.addAll(((UploadImageAdapter) parent.getAdapter()).getDatum().subList(0, ((UploadImageAdapter) parent.getAdapter()).getDatum().size() - 1));
                        startActivity(DisplayImageActivity.class,
                                new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                                new Object[]{data, "data_list",
                                        UltimateImageLoaderHelper.LoadType.STORAGE.ordinal(), position}, false);
                    }
                }
            });
        }
    }
    /**
     * Rows of the goods list, one map per item, shared with MyAdapter. Besides the server fields,
     * the maps collect the review state (content, rating, imgs) that onClick later reads.
     */
    List<Map<String,Object>> list=new ArrayList<>();
    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // which 1 is ignored and 2 is the review submission sent from onClick. Every other
        // response is treated as the goods list and appended with addAll, so a second load would
        // add rows rather than replace them.
        switch (which){
            case 1:
                break;
            case 2:
                onLeftClickListener();
                break;
            default:
                Log.i("result",result);
                list.addAll(JsonFormat.formatArray(result, new String[]{"shop_id", "order_sn", "goods_id","attribute_id","goods_name","goods_number","goods_price","goods_image","praise"}));
                Log.i("size",list.size()+"");
                lv.getAdapter().notifyDataSetChanged();
                break;
        }
    }
    @Override
    public void openUrl() {
        // Requests the goods of the order named by the s_order_id argument; the reply reaches the
        // default case of onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/getGoods", new RequestParams(new String[]{"sess_id", "order_id"}, new String[]{getSessId(), getArguments().getString("s_order_id")}));
    }
    @Override
    protected int setContentView() {
        return R.layout.lin_reviewgoods;
    }

    @Override
    protected void initView() {
        setFlexTitle("商品评价");
        setOnFlexibleClickListener();
        lv=(UltimateMaterialRecyclerView) findViewById(R.id.lv);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.setItemAnimator(new DefaultItemAnimator());
        lv.addItemDecoration((new UltimateItemDecoration(getActivity(), 1, 10, Color.parseColor("#f0f0f0"))));
        tvConfirm=(TextView) findViewById(R.id.tv_confirm);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The adapter wraps the list field itself, so onConnComplete only has to add to list and
        // notify.
        lv.setAdapter(new MyAdapter(getActivity(),list,R.layout.lay_review_goods_item));
        tvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rating, text and photos are read from each row's data map, where the row binding
        // stores them.
        List<Map<String,Object>> maps=((UltimateRecycleAdapter)lv.getAdapter()).getmDatum();
        JSONArray array=new JSONArray();
        // shop_id comes from the first row and is sent once for the whole order; with no rows it
        // stays null.
        String shopId=null;
        for (int i = 0; i < maps.size(); i++) {
            Map<String,Object> map=maps.get(i);
            // A row that was never bound has no imgs key and contributes no images.
            List imgs=map.containsKey("imgs")?(List) map.get("imgs"):new ArrayList();
            if(shopId==null)
            shopId=map.get("shop_id").toString();
            JSONObject json=new JSONObject();
            try {
                json.put("goods_id",map.get("goods_id").toString());
                // Unrated items are sent with score 0, and missing text as an empty string.
                json.put("score",map.containsKey("rating")?(float)map.get("rating"):0);
                json.put("content",isEmpty(map.get("content"))?"":map.get("content").toString());
                int listsize=imgs.size();
                Log.i("listsize", listsize+"");
                List datum = imgs.subList(0, listsize);
                List<Map> mapList=new ArrayList<>();
                // Each photo becomes a one-key object numbered from 1. For example, two photos
                // plus the add tile give [{"1":a},{"2":b}].
                for (int k=0;k<datum.size();k++){
                    // Skips the null add tile, which always sits last, so the numbers of the real
                    // photos stay consecutive.
                    if(datum.get(k)==null)
                        continue;
                    Map mm=new HashMap();
                    mm.put(k+1+"",datum.get(k));
                    mapList.add(mm);
                }
                // images is added only when the list holds more than one entry; a row holding just
                // the add tile sends none.
                if(listsize>1)
                json.put("images",JsonFormat.decodeJsonArray(mapList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        Log.i("Jsonarray",array+"");
        // The per-item array is embedded as a string inside the outer object, and that whole
        // object goes out as the goods_list parameter.
        JSONObject json= JsonFormat.getJson(new String[]{"order_id","shop_id","goods_list"},new Object[]{getArguments().getString("s_order_id"),shopId,array.toString()});
        // Request code 2 routes the reply to case 2 of onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/add", new RequestParams(new String[]{"sess_id","goods_list"}, new String[]{getSessId(),json.toString()}),2);

    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle arg, Object tag) {
        return super.onCreateDialog(id, arg, tag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or album leaves the grid unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case UltimateService.TAKE_PICTURE: {
                // Inserting at index 0 keeps the null add tile at the end of the list.
                mUploadImageAdapter.addDatum(0, imagePath);
            }
            break;
            case PhotoAlbumActivity.REQUEST_CODE: {
                mUploadImageAdapter.addAllDatum(0,data.getStringArrayListExtra("pickImage"));
            }
            break;
        }
    }

    /**
     * 上传图片的适配器
     */
    private class UploadImageAdapter extends CommonAdapter {

        public UploadImageAdapter(Context context, List datum, int resItemID) {
            super(context, datum, resItemID);
        }

        @Override
        public int getCount() {
            // Six photos plus the add tile make seven entries, so the count drops to 6 and the add
            // tile is not shown. With two photos the count stays 3.
            int count = super.getCount();
            if (count == 7)
                count = 6;
            return count;
        }

        @Override
        protected void convert(Object item, Holder holder, final int position) {
            Compatible.compatSize(holder.getContentView(), 148);
            DelImageView delIv = (DelImageView)holder.getContentView();
            Log.i("test0", position + "");
            // Same test as the grid's click handler: the last visible tile is the add button only
            // while fewer than seven entries exist.
            if (position == getCount() - 1&&getDatum().size()<7) {
                Log.i("test1", position + "");
                delIv.setDelViewVisibility(View.GONE);
                holder.setImageViewByAddress(R.drawable.icon_add_img, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.DRAWABLE, null);
            } else {
                delIv.setDelViewVisibility(View.VISIBLE);
                holder.setImageViewByAddress(item, delIv.getImageView(), UltimateImageLoaderHelper.LoadType.STORAGE, null);
            }
            delIv.setOnDelClickListener(new DelImageView.OnDelClickListener() {
                @Override
                public void onDelClick(ImageView ivDel) {
                    // Deletes by the position captured when this tile was bound.
                    itemRemove(position);
                }
            });
        }
    }
    /**
     * 自定义对话框监听器
     * */
    private class UploadImageDialogClickListener implements IOSListDialog.OnIOSItemClickListener{

        @Override
        public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
            switch (position){
                case 0://调用相机拍照
                    // The camera writes to a new timestamp-named png, and the path is kept in
                    // imagePath for onActivityResult.
                    UltimateService.takePictureOnFragment(ReviewGoodsFrag1.this,imagePath = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png", true));
                    break;
                case 1://调用相册
                    Intent intent = new Intent(getActivity(), PhotoAlbumActivity.class);
                    // getCount() includes the add tile. For example, two photos give count 3, so
                    // at most 6 - 2 = 4 more may be picked.
                    intent.putExtra("i_max_select", 6 - (mUploadImageAdapter.getCount() - 1));
                    startActivityForResult(intent, PhotoAlbumActivity.REQUEST_CODE);
                    break;
            }
        }
    }
}
