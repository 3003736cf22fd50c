/*
 * Lists the signed-in user's own posts from the issue index endpoint and lets each post be edited
 * or deleted, either from buttons on its row or from a popup menu. onConnComplete is the hub:
 * every request carries a code. A delete reply (1) removes a row, a detail reply (9) opens the
 * post editor, and any other code is read as the list itself. Editing screens return through
 * onActivityResult, which reloads the whole list. Each row also holds a horizontal nested list
 * built by ImageAdapter, and ShopMenuPopup repeats the row's edit and delete actions for a row
 * chosen through popup id 1.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.pupupwindow.UltimatePopupWindow;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.HouseApplyReleaseFrag;
import com.solmeza.mfqq.service.PostMessageFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyReleaseFrag extends UltimateMaterialRecyclerFrag implements OnRefreshListener {
    /**
     * Scratch list reused by every row bind. It is cleared and refilled with only that row's
     * imageurl, so one row's images never carry into the next.
     */
    private List<String> imageViewList = new ArrayList<>();//租房的图片列表

    @Override
    public void onConnComplete(String result, int which, Object... tag) {
        // Request codes: 1 is a delete, sent by both delete paths with the row position as tag[0];
        // 2 triggers a reload; 9 is the post detail fetched for editing.
        switch (which) {
            case 1:
                itemRemove((int) tag[0]);
                break;
            case 2:
                onRefresh();
                break;
            case 9:
                // The detail reply is parsed only to read its type, and the raw JSON string itself
                // is passed as s_data. Request code 1 means returning from the editor goes through
                // onActivityResult and reloads the list.
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "type", "title"
                        , "mobile", "imageurl", "photo", "info", "low_price", "price", "head", "name", "sex",
                        "location", "i_id", "update_time","zone_id","uid","see_count"});
                startFragmentForResult(new PostMessageFrag().setArgument(new String[]{"s_type", "s_data"}
                        , new Object[]{map.get("type"), result}), 1);
                break;
            default:
                // Any other code is treated as the post list: the refresh indicator is stopped
                // first, then the array is loaded, keeping only the listed keys for each post.
                onRefreshComplete();
                insertAllData(
                        JsonFormat.formatArray(result, new
                                String[]{"id", "rentalid", "photo", "title", "rent", "see_count", "invalid", "create_time",
                                "floors", "decoration", "description", "area", "apartment", "place_info",
                                "mobile", "sex", "landlord", "userid","type","issue_type","see_count","imageurl"
                        }), true);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads on every return from a child screen, whatever the request or result code, so
        // edits made in HouseApplyReleaseFrag or PostMessageFrag appear in the list.
        openUrl();
    }

    @Override
    public void openUrl() {
        // Sends only the session id and no request code, so the reply is handled by the default
        // branch of onConnComplete.
        openUrl(Cons.URL.BASE + "/user/issue/index",
                new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("我的发布");
        setOnFlexibleClickListener();
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // Pull-to-refresh calls onRefresh on this fragment, which simply refetches the list.
        setOnRefreshListener(this);
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_my_release_item_new;
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    protected PopupWindow onCreatePopup(int id, Bundle args, Object tag) {
        PopupWindow popup;
        switch (id) {
            case 1:
                // Width and height go through Compatible.compatibleSize, which scales the 500 by
                // 184 base sizes for the device; the popup is focusable.
                popup = new ShopMenuPopup(getActivity(), R.layout.lay_shop_menu, Compatible.compatibleSize(500)
                        , Compatible.compatibleSize(184), true);
                break;
            default:
                popup = super.onCreatePopup(id, args, tag);
                break;
        }
        return popup;
    }

    @Override
    protected void onPreparePopup(int id, PopupWindow popup, Bundle args, Object o) {
        switch (id) {
            case 1: {
                // Args must carry id, position and issue_type, and the tag must be the tapped
                // TextView. Its screen location places the popup, and onDismiss later resets its
                // text.
                ShopMenuPopup menuPopup = (ShopMenuPopup) popup;
                menuPopup.setGoodsId(args.getString("id"));
                menuPopup.setPosition(args.getInt("position"));
                menuPopup.setIssueType(args.getString("issue_type"));
                TextView v = (TextView) o;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                menuPopup.setTagView(v);
                // With NO_GRAVITY these are absolute screen coordinates, so the popup sits 10px
                // left of the tapped view and one view height higher. For a view at (600, 800)
                // that is 40px tall, with a popup 500px wide, the top-left goes to (90, 760).
                menuPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popup.getWidth() - 10
                        , location[1] - v.getHeight());
            } break;
            default:
                super.onPreparePopup(id, popup, args, o);
                break;
        }
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, final int position) {
        final Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_name, map.get("title"));
        // create_time is a Unix timestamp held as text and parsed to a long, so a missing or
        // non-numeric value throws here before the row is bound.
        holder.setText(R.id.tv_time, DateFormat.formatUnixDate(Long.valueOf(map.get("create_time").toString()),"yyyy-MM-dd"));
        holder.setText(R.id.tv_browse, "浏览" + map.get("see_count") + "次");
        holder.setText(R.id.lin_del, getString(R.string.icon_text_del, getString(R.string.text_ic_delete2)));
        // Captured as finals for the click listeners below, so issue_type and id must be present
        // in every list item.
        final String issueType= map.get("issue_type").toString();
        final String mGoodsId=map.get("id").toString();
        holder.setOnClickListener(R.id.lin_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
             // Type 1 posts open HouseApplyReleaseFrag directly with the id. Any other type first
             // fetches its detail under code 9, and onConnComplete then opens PostMessageFrag.
             if (issueType.equals("1")){
                 startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s","s_id","s_issue_type"}
                     , new Object[]{"1",mGoodsId,issueType}), 1);
             }else {
                 openUrl(Cons.URL.BASE + "/user/issue/issueDetail",
                     new RequestParams(new String[]{"sess_id","id","issue_type"}, new String[]{getSessId(),mGoodsId,issueType}),
                     9);
             }

            }
        });
        holder.setOnClickListener(R.id.lin_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position is read when delete is tapped, not when the row was bound,
                // and is returned as the tag, so case 1 removes this row.
                openUrl(Cons.URL.BASE + "/user/issue/delete",
                        new RequestParams(new String[]{"sess_id","id"},new String[]{getSessId(),mGoodsId}), 1, holder.getLayoutPosition());
            }
        });
        // The image strip is rebuilt on every bind, because the holder may have shown another row
        // before.
        imageViewList.clear();
        imageViewList.add(map.get("imageurl").toString());
        List<String> ivList = new ArrayList<String>();
        UltimateRecyclerView recyclerView = (UltimateRecyclerView) holder.getView(R.id.rv_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);// 指定横向排列
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // At most four URLs are shown. With the single imageurl added above, the last branch
        // applies and the strip holds one image.
        if (imageViewList.size() > 4) {
            ivList.addAll(imageViewList.subList(0, 4));
        } else if (imageViewList.size() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            ivList.addAll(imageViewList);
        }
        // A new adapter is created on each bind, so a recycled row shows only its own image list.
        recyclerView.setAdapter(new ImageAdapter(getActivity(), ivList, R.layout.image_item));
        // The strip is 70dp tall, with 20dp side margins and 10dp top and bottom margins,
        // converted to pixels for this screen and centered.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) ScreenInfo.dip2Px(70f));
        layoutParams.rightMargin = (int) ScreenInfo.dip2Px(20f);
        layoutParams.leftMargin = (int) ScreenInfo.dip2Px(20f);
        layoutParams.topMargin = (int) ScreenInfo.dip2Px(10f);
        layoutParams.bottomMargin = (int) ScreenInfo.dip2Px(10f);
        layoutParams.gravity = Gravity.CENTER;
        recyclerView.setLayoutParams(layoutParams);
    }

    /**
     * Adapter for a row's image strip: one item per URL, and each item is bound by loading its URL
     * into the iv_item view. It has no header rows.
     */
    private class ImageAdapter extends UltimateViewAdapter<ImageAdapter.MyViewHolder> {
        int imageItem;
        List<String> list;
        Context context;

        public ImageAdapter(FragmentActivity activity, List<String> imageViewList, int image_item) {
            this.context = activity;
            this.imageItem = image_item;
            this.list = imageViewList;
        }

        @Override
        public MyViewHolder getViewHolder(View view) {
            return null;
        }

        public MyViewHolder newHeaderHolder(View view) {
            return null;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            // Inflated without attaching, so the RecyclerView adds the view itself and the item
            // layout keeps its own params.
            return new MyViewHolder(LayoutInflater.from(context).inflate(imageItem, viewGroup, false));
        }

        @Override
        public int getAdapterItemCount() {
            return list.size();
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Log.d("MyReleaseFrag++++",list.get(position).toString());
            UltimateImageLoaderHelper.loadImage(list.get(position).toString(), holder.imageView);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public MyViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView
                        .findViewById(R.id.iv_item);
            }
        }
    }

    /**
     * Edit/delete menu for one post. setGoodsId, setPosition, setIssueType and setTagView must be
     * called before it is shown, as onPreparePopup does.
     */
    class ShopMenuPopup extends UltimatePopupWindow implements View.OnClickListener {

        private String issueType;
        private TextView mTv;
        private String mGoodsId;
        private int mPosition;

        public ShopMenuPopup(Context context, int resId, int width, int height, boolean focusable) {
            super(context, resId, width, height, focusable);
        }

        @Override
        protected void initView() {

        }

        @Override
        protected void initEvent() {
            // Both menu entries are routed to onClick below.
            setOnClick(this,R.id.lin_edit,R.id.lin_del);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case  R.id.lin_edit:
                    // Same branching as the row's edit button. A popup shown without setIssueType
                    // throws here.
                    if (issueType.equals("1")){
                        startFragmentForResult(new HouseApplyReleaseFrag().setArgument(new String[]{"s","s_id","s_issue_type"}
                                , new Object[]{"1",mGoodsId,issueType}), 1);
                    }else {
                        openUrl(Cons.URL.BASE + "/user/issue/issueDetail",
                                new RequestParams(new String[]{"sess_id","id","issue_type"}, new String[]{getSessId(),mGoodsId,issueType}),
                                9);
                    }
                    break;
                case  R.id.lin_del:
                    // mPosition is sent as the tag, so the code-1 reply removes the row this menu
                    // was opened for.
                    openUrl(Cons.URL.BASE + "/user/issue/delete",
                            new RequestParams(new String[]{"sess_id","id"},new String[]{getSessId(),mGoodsId}), 1, mPosition);
                    break;
            }
            // Dismissed after either choice, which triggers onDismiss and restores the tag view.
            dismiss();
        }
        public void setIssueType(String issueType) {
            this.issueType = issueType;
        }

        public void setGoodsId(String id) {
            this.mGoodsId = id;
        }

        public void setPosition(int position) {
            mPosition = position;
        }

        public void setTagView(TextView tv) {
            this.mTv = tv;
        }
        @Override
        public void onDismiss() {
            super.onDismiss();
            // Puts back the more-operation icon text on the tapped view. setTagView must have been
            // called first, or this throws.
            mTv.setText(R.string.text_ic_more_operation);
        }
    }
}
