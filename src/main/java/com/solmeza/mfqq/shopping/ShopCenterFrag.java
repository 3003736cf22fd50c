/*
 * Shows one shop's center screen: a header with the shop's info and a collect toggle, a
 * pull-to-refresh list of the shop's hot goods with a "see all" footer, and a popup of goods
 * categories. initView finds the list and anchor views, and initEvent then builds the header and
 * footer, wires the clicks and sends the shop-info, hot-goods and category requests.
 * onConnComplete routes each response by its request code to fill the header, the goods list, the
 * category list or the collect state. The collect view's selected flag is the shared state that
 * decides whether a click adds or deletes the collection, and responses and the shop-details
 * result reset it.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.listview.ReloadListView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopCenterFrag extends UltimateNetFrag implements AdapterView.OnItemClickListener,
        ListPopupWindow.ListPopupDataSetObserver, ListPopupWindow.OnItemClickListener, OnRefreshListener, View.OnClickListener
{

    private ImageView ivShop;
    private TextView tvShopName;
    private TextView tvOnTheNew;
    private TextView tvAllTreasure;
    private TextView tvPreferential;
    private List mDatum;
    private ShopCenterAdapter adapter;
    /**
     * Shop id read from the "s_id" argument; it is sent with every request and passed on to every
     * opened goods screen.
     */
    private String id;
    private ListPopupWindow listPopupWindow;
    /**
     * Shop categories from the request answered with code 2; null until that response arrives,
     * which is why the category click checks for emptiness first.
     */
    private List<Map<String, Object>> goodsCate;
    /**
     * Its selected state stands for "already collected" and is read by the collect click to choose
     * between the add and delete requests.
     */
    UltimateImageView tvCollect;
    private ReloadListView lv;
    private View linTemp;
    /**
     * Seller phone from the shop-info response; while null or empty, the call button shows a toast
     * instead of dialing.
     */
    private String mMobile;
    private View group;
    private ImageView ivBj;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // lv and linTemp are not created here; this method relies on initView having already found
        // them, since lv is used a few lines below.
        this.id = getArgument("s_id").get("s_id").toString();
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_shop_center);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_center_header, null);
        ivShop = (ImageView) header.findViewById(R.id.iv_shop_img);
        tvShopName = (TextView) header.findViewById(R.id.tv_shop_name);
        tvOnTheNew = (TextView) header.findViewById(R.id.tv_on_the_new);
        tvAllTreasure = (TextView) header.findViewById(R.id.tv_all_treasure);
        tvPreferential = (TextView) header.findViewById(R.id.tv_preferential);
        tvCollect = (UltimateImageView) header.findViewById(R.id.tv_collect);
        group = header.findViewById(R.id.group);
        ivBj = (ImageView) header.findViewById(R.id.iv_bj);
        ivBj.setEnabled(false);
        tvShopName.setEnabled(false);
        lv.addHeaderView(header);
        lv.setOnItemClickListener(this);
        // The same list instance is handed to the adapter below, so the adapter and this fragment
        // share one backing list for the goods rows.
        mDatum = new ArrayList();
        // The footer is a vertical stack of a 10dp grey spacer, a centered "look at all goods"
        // label and a second 10dp spacer.
        View v1 = new View(getActivity());
        v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10)));
        v1.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        TextView tvLookMore = new CompatTextView(getActivity());
        tvLookMore.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tvLookMore.setPadding(0, (int) ScreenInfo.dip2Px(12), 0, (int) ScreenInfo.dip2Px(12));
        tvLookMore.setBackgroundColor(getResources().getColor(R.color.cpb_white));
        tvLookMore.setTextSize(50);
        tvLookMore.setTextColor(getResources().getColor(R.color.c_676767));
        tvLookMore.setText(R.string.text_look_all_treasure);
        tvLookMore.setGravity(Gravity.CENTER);
        View v4 = new View(getActivity());
        v4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ScreenInfo.dip2Px(10)));
        v4.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
        LinearLayout footer = new LinearLayout(getActivity());
        // Giving the footer this id is what lets onClick route a footer tap to the all-goods
        // screen together with lin_all_treasure.
        footer.setId(R.id.lin_temp2);
        footer.setOrientation(LinearLayout.VERTICAL);
        footer.addView(v1);
        footer.addView(tvLookMore);
        footer.addView(v4);
        lv.addFooterView(footer);
        lv.addOnRefreshListener(this);
        lv.setAbsListViewBackgroundColor(getResources().getColor(R.color.c_f5f5f5));

        Compatible.compatSize(ivShop, 168);

        // The list header, the fixed bottom bar items and the footer all share this fragment as
        // their click listener, and onClick tells them apart by view id.
        setOnClick(this, header.findViewById(R.id.lin_on_the_new),
                header.findViewById(R.id.lin_preferential),
                header.findViewById(R.id.lin_all_treasure),
                header.findViewById(R.id.tv_collect),
                findViewById(R.id.lin_describe),
                findViewById(R.id.lin_call),
                findViewById(R.id.lin_cate), header.findViewById(R.id.v_temp),
                footer, header.findViewById(R.id.iv_bj), header.findViewById(R.id.tv_shop_name),
                header.findViewById(R.id.iv_shop_img));
        adapter = new ShopCenterAdapter(getActivity(), mDatum, R.layout.lay_all_goods_item);
        lv.setAdapter(adapter);
        openUrl(Cons.URL.BASE + "/shop/Nearby/shopCenter", 1, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id, "1"}), false);
        // Hot goods (is_hot = 1) come back tagged 1, the same code onRefresh uses, so a first load
        // and a pull-to-refresh both go through case 1.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList", 1, new RequestParams(new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), id, "1"}), 1, false);
        // Categories come back tagged 2 and are only stored; nothing is shown until the category
        // button is tapped.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsType", 1, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), id}), 2, false);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_shop_center;
    }

    @Override
    public void initView() {
        lv = (ReloadListView) findViewById(R.id.ultimate_abs_list_view);
        linTemp = findViewById(R.id.lin_temp1);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        switch (which) {
            case 1: {
                // Ends the pull-to-refresh indicator before the new goods rows are added to the
                // adapter.
                lv.onRefreshComplete();
                adapter.addAllDatum(JsonFormat.formatArray(result, "id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id", "comment_total", "sale_total"), true);
                break;
            }
            case 2: {
                // Only the "category" array of the response is kept; each entry's "id" later
                // becomes the i_cate_id filter and "cat_name" the popup row text.
                goodsCate = JsonFormat.formatArray(JsonFormat.formatJson(result, "category", "shop_info").get("category"), "id", "shop_id", "cat_name", "weight", "icon", "color");
                break;
            }
            // Codes 3 and 4 are the collect add and delete requests from onClick; each success
            // flips both the icon and the selected flag so the next tap sends the opposite
            // request.
            case 3:
                tvCollect.setImageResource(R.drawable.collected);
                toast("收藏成功");
                tvCollect.setSelected(true);
                break;
            case 4:
                tvCollect.setImageResource(R.drawable.collect);
                toast("取消收藏");
                tvCollect.setSelected(false);
                break;
            default: {
                // Parses the shop header fields; the new, total and promote counts fill the three
                // tab labels, and the phone is kept for the call button.
                Map<String, Object> map = JsonFormat.formatJson(result, "id", "shop_name", "shop_logo", "shop_image", "mobile", "total", "is_new", "is_promote", "is_collect", "shop_bglogo");
                // The icon and the selected flag are set together from is_collect, so the flag
                // matches what the user sees when deciding the next collect request.
                boolean isCollect = map.get("is_collect").equals(1);
                if (isCollect)
                    tvCollect.setImageResource(R.drawable.collected);
                else
                    tvCollect.setImageResource(R.drawable.collect);
                tvCollect.setSelected(isCollect);
                setText(new View[]{tvShopName, tvOnTheNew, tvAllTreasure, tvPreferential}, new Object[]{map.get("shop_name"), map.get("is_new"), map.get("total"), map.get("is_promote")});
                UltimateImageLoaderHelper.loadImage(map.get("shop_logo"), ivShop, UltimateImageLoaderHelper.LoadType.HTTP);
                mMobile = map.get("mobile").toString();
                // A shop with no background image gets the bundled default image instead of
                // leaving the old one.
                if (!isEmpty(map.get("shop_bglogo"))) {
                    UltimateImageLoaderHelper.loadImage(map.get("shop_bglogo"), ivBj, UltimateImageLoaderHelper.LoadType.HTTP);
                } else {
                    ivBj.setImageResource(R.drawable.icon_shop_center);
                }
                break;
            }
        }
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        // Only the goods request drives the refresh indicator, so only its failure needs to stop
        // it; other failures change nothing here.
        if (which == 1)
            lv.onRefreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Position 0 is the header and the last position is the footer, so only the rows in
        // between open details; for example, with 3 goods the count is 5 and positions 1 to 3 are
        // goods.
        if (position != 0 && position < parent.getAdapter().getCount() - 1) {
            Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
            replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_goods_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")}), true);
        }
        // Any list tap also closes an open category popup.
        dismissListPopupWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_call:
                if (TextUtils.isEmpty(mMobile)) sendMessage(null, getString(R.string.text_seller_no_mobile), null, MessageHandler.WHAT_TOAST);
                else UltimateService.callDial(getActivity(), mMobile);
                break;
            case R.id.lin_temp2:
            case R.id.lin_all_treasure:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "s_name"}, new Object[]{id, getString(R.string.text_all_goods)}), true);
                break;
            case R.id.tv_collect:
                // The selected flag chooses the request; its code (3 add, 4 delete) picks which
                // branch of onConnComplete updates the icon afterwards.
                if (!tvCollect.isSelected()) openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), id}), 3);
                else openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), id}), 4);
                break;
            case R.id.lin_cate:
                // Skipped while the category response has not arrived or held no categories.
                if (!UltimateUtils.isCollectionEmpty(goodsCate))
                    showListPopupWindow(goodsCate);
                break;
            case R.id.lin_describe:
                startFragmentForResult(new ShopDetailsFrag().setArgument(new String[]{"s_shop_id", "i_shop_type"}, new Object[]{id, ShopDetailsFrag.SURROUNDING}), ShopDetailsFrag.REQUEST_CODE);
                break;
            case R.id.lin_on_the_new:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_new", "s_name"}, new Object[]{id, "1", getString(R.string.text_on_the_new)}), true);
                break;
            case R.id.lin_preferential:
                replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_promote", "s_name"}, new Object[]{id, "1", getString(R.string.text_preferential)}), true);
                break;
            // Shrink button inside the popup, registered in showListPopupWindow.
            case R.id.tv_ic_shrink:
                listPopupWindow.dismiss();
                break;
        }
    }

    /**
     * Shows the categories in a popup sitting just above the linTemp bar, which it also uses as
     * its anchor.
     */
    private void showListPopupWindow(List<Map<String, Object>> datum) {
        int[] location = new int[2];
        linTemp.getLocationOnScreen(location);
        // The popup is built once and then reused, so its size, background and listeners are set
        // only on the first call; later calls just swap the data and show it again.
        if (listPopupWindow == null) {
            Rect outRect = new Rect();
            group.getWindowVisibleDisplayFrame(outRect);
            // Popup height is the visible window height minus the anchor bar's height.
            listPopupWindow = new ListPopupWindow(getActivity(), R.layout.lay_surrounding_popup_list1, ViewGroup.LayoutParams.MATCH_PARENT, outRect.height() - linTemp.getHeight());
            listPopupWindow.findViewById(R.id.tv_ic_shrink).setOnClickListener(this);
            listPopupWindow.setAnimationStyle(R.style.DialogTransBottomAnim);
            // With more than 5 categories the inner list is capped at a third of the screen
            // height; this check sees only the data of the first call.
            if (datum.size() > 5) {
                ViewGroup.LayoutParams lp = listPopupWindow.findViewById(R.id.ultimate_lv).getLayoutParams();
                lp.height = mScreenHeight / 3;
            }
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
            // 76 of 255 gives roughly 30% opacity black behind the list.
            colorDrawable.setAlpha(76);
            listPopupWindow.setBackgroundDrawable(colorDrawable);
            listPopupWindow.registerListDataSetObserver(this);
            listPopupWindow.setOnItemClickListener(new ListPopupWindow.ListPopupClickListener(this, 0));
        }
        listPopupWindow.setDatum(datum, R.layout.lay_surrounding_list_popup_item);
        // y is the anchor's top minus the popup's height minus 2 pixels, placing the popup's
        // bottom edge just above the anchor bar.
        listPopupWindow.showAtLocation(linTemp, Gravity.NO_GRAVITY, location[0], location[1] - listPopupWindow.getHeight() - 2);
    }

    private void dismissListPopupWindow() {
        if (listPopupWindow != null)
            listPopupWindow.dismiss();
    }

    @Override
    public void onDataChange(Object item, Holder holder, int position) {
        // Binds each popup row; the item is one category map from goodsCate.
        holder.setText(R.id.text1, ((Map<String, Object>) item).get("cat_name"));
    }

    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow, AdapterView<?> parent, View view, int position, long id, int which) {
        // Indexes goodsCate with the popup position, which holds because goodsCate is the only
        // data ever given to the popup.
        replaceFragment(new GoodsFrag().setArgument(new String[]{"s_id", "i_cate_id", "s_name"}, new Object[]{this.id, goodsCate.get(position).get("id"), getString(R.string.text_goods_cate)}), true);
        dismissListPopupWindow();
    }

    @Override
    public void onRefresh() {
        // Reloads only the hot goods; shop info and categories are not refetched on refresh.
        openUrl(Cons.URL.BASE + "/shop/Nearby/goodsList", new RequestParams(new String[]{"sess_id", "id", "is_hot"}, new String[]{getSessId(), id, "1"}), 1, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from shop details with RESULT_OK marks the shop collected; any other result or
        // request code resets it to uncollected.
        if (requestCode == ShopDetailsFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            tvCollect.setImageResource(R.drawable.collected);
            tvCollect.setSelected(true);
        } else {
            tvCollect.setImageResource(R.drawable.collect);
            tvCollect.setSelected(false);
        }
    }

    @Override
    public void onPause() {
        // Closes the popup before the fragment leaves the foreground so it is not left showing
        // over another screen.
        dismissListPopupWindow();
        super.onPause();
    }

    /**
     * Binds each hot-goods row from a map whose keys match the fields parsed in case 1 of
     * onConnComplete.
     */
    private class ShopCenterAdapter extends CommonAdapter {

        public ShopCenterAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            Compatible.compatSize(holder.getView(R.id.iv_img), 278);
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            TextView tvOldPrice = (TextView) holder.getView(R.id.tv_old_price);
            // Strikes through the original price so it reads as the old price next to the current
            // one.
            tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            // Sales and comment counts go into formatted string resources rather than being set as
            // raw numbers.
            holder.setText(R.id.tv_payments, getString(R.string.text_f_sold, map.get("sale_total")));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_total")));
        }
    }

}
