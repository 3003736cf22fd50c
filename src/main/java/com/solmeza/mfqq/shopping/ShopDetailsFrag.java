/*
 * Shows one shop's detail page: a header with name, hours, notice, address, phone, delivery terms,
 * promotions and a collect toggle, above a list of the shop's comments. loadShop sends two
 * requests, one for the shop detail and one for the comment page. onConnComplete fills the header
 * and the list from each reply by request code, and collect add/delete replies come back there too
 * as codes 3 and 4. The fields longitude, latitude, mobile and isCollect are written by those
 * replies and read later by the click handlers, so taps before the replies arrive see null or
 * earlier values. Leaving through the toolbar or the back key hands the collect state to a target
 * fragment when there is one.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.BaiduMapFrag;
import com.bellebex.ultimatefram.ui.DisplayImageActivity;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.recycleview.UltimateItemDecoration;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.bellebex.ultimatefram.view.textview.CompatTextView;
import com.bellebex.ultimatefram.view.textview.UltimateTextWatcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 商铺页面
 */
public class ShopDetailsFrag extends UltimateMaterialRecyclerFrag implements View.OnClickListener, UltimateTextWatcher.OnTextChangedListener {
    /**
     * Shop type value sent under SHOP_TYPE; selects the TakeOut detail endpoint in
     * getShopUrlByType.
     */
    public static final int TAKE_OUT = 2;
    private TextView tvAddress;

    /**
     * Collect toggle in the header; its image and selected state are set together with isCollect
     * on every detail or collect reply.
     */
    UltimateImageView tvCollect;
    /**
     * Coordinates are taken from the shop reply as strings, with "0" used when the reply field is
     * empty; they stay null until that reply arrives, which is what the address click checks.
     */
    private String longitude;
    private String latitude;
    /**
     * Read from the s_shop_id argument in loadShop and reused by the collect requests and the
     * review-list navigation.
     */
    private String shopId;
    private TextView tvMore;
    /**
     * Whether the current user has collected the shop; chooses add or delete in onClick and picks
     * the result code in onLeftClickListener.
     */
    private boolean isCollect;
    private TextView tvShopDescribe;
    /**
     * Shop phone number from the detail reply, or an empty string if the reply has none; dialed
     * from the service-phone row.
     */
    private String mobile;
    /**
     * Argument key whose value is one of TAKE_OUT, SURROUNDING or LIFE_MARKET.
     */
    public static final String SHOP_TYPE = "i_shop_type";
    /**
     * Request code passed back with the collect result in onLeftClickListener.
     */
    public static final int REQUEST_CODE = 17;

    /**
     * Not matched by getShopUrlByType, so it falls to the default Market endpoint, as does any
     * other value.
     */
    public static final int LIFE_MARKET = 3;
    public static final int SURROUNDING = 1;

    @Override
    public void initFlexibleBar() {
        setOnFlexibleClickListener();
        setFlexTitle(R.string.text_shop_details);
    }

    @Override
    public void initEvent(Bundle savedInstanceState) {
        super.initEvent(savedInstanceState);
        // The header is inflated without a parent and added as a list header; onConnComplete later
        // finds it again as the first entry of getHeaderViewList, so it must stay the first header
        // added.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_shop_details, null);
        addHeaderView(header);
        // Swaps the base fragment's default item divider for one drawn in #f0f0f0.
        removeCurrentItemDecoration();
        addItemDecoration(new UltimateItemDecoration(getActivity(), 1, 0.5F, Color.parseColor("#f0f0f0")));
        tvShopDescribe = (TextView) header.findViewById(R.id.tv_shop_describe);
        tvAddress = (TextView) header.findViewById(R.id.tv_address);
        tvCollect = (UltimateImageView) header.findViewById(R.id.tv_collect);
        tvMore = (TextView) header.findViewById(R.id.tv_more);

        // All these header views share this fragment as listener, and onClick dispatches on the
        // view id.
        setOnClick(this, header.findViewById(R.id.lin_msg), tvCollect, header.findViewById(R.id.lin_more), header.findViewById(R.id.rl_service_phone),
                header.findViewById(R.id.lin_address_group), header.findViewById(R.id.tv_collect));
        // Watching the notice text lets onTextChanged collapse it to one line once the detail
        // reply fills it in.
        tvShopDescribe.addTextChangedListener(new UltimateTextWatcher(this));
        // Called last so the header views above are already found when the replies arrive.
        loadShop();
    }

    /**
     * Loads the shop given by the s_shop_id argument and its comments.
     */
    protected void loadShop() {
        // Both keys must be present: the shop id is read with toString and the type is unboxed
        // from Integer, so either one missing throws a NullPointerException.
        Map<String, Object> argument = getArgument("s_shop_id", SHOP_TYPE);
        shopId = argument.get("s_shop_id").toString();
        Log.i("shopId++++", shopId);
        // The detail request carries no request code, so its reply is handled by the default
        // branch of onConnComplete; for example type 1 posts to Cons.URL.BASE +
        // "/shop/Nearby/shopDetail" with sess_id and id.
        openUrl(Cons.URL.BASE + "/shop" + getShopUrlByType((Integer) argument.get(SHOP_TYPE)), new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}));
        // Comment request tagged with code 1, matched by case 1 in onConnComplete.
        openUrl(Cons.URL.BASE + "/shop/ShopComment/index", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 1);
    }

    @Override
    public int getItemViewRes() {
        // Row layout that convertItem fills for each comment.
        return R.layout.lay_self_goods_review_item;
    }

    @NonNull
    private String getShopUrlByType(int type) {
        String url;
        switch (type) {
            case TAKE_OUT:
                url = "/TakeOut/shopDetail"; //外卖
                break;
            case SURROUNDING:
                url = "/Nearby/shopDetail";//周边
                break;
            default:
                url = "/Market/shopDetail";//市场
                break;
        }
        return url;
    }

    @Override
    public void onConnComplete(String result, int requestCode, Object[] tag) {
        // Dispatches on the code given to openUrl: 1 is the comment page, 3 and 4 are collect add
        // and delete, and anything else is treated as the shop detail reply.
        switch (requestCode) {
            case 1:
                Map<String, Object> map = JsonFormat.formatJson(result, "ret", "page");
                Map<String, Object> page = JsonFormat.formatJson(map.get("page"), "total", "curPage");
                List<Map<String, Object>> replay = JsonFormat.formatArray(map.get("ret"), "id", "shop_id", "user_name", "user_id", "user_photo", "order_id", "goods_id", "content", "images", "is_reply", "reply", "score", "reply_time", "add_time", "status");
                // With two or more comments only the first is listed and a footer with id tv_temp
                // is added, whose click opens the full review list; with zero or one comment the
                // list is inserted as is.
                if (replay.size() > 1) {
                    TextView tvTemp = new CompatTextView(getActivity());
                    tvTemp.setText("查看更多评论");
                    tvTemp.setPadding(0, (int) ScreenInfo.dip2Px(10), 0, (int) ScreenInfo.dip2Px(10));
                    tvTemp.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                    tvTemp.setBackgroundColor(Color.WHITE);
                    tvTemp.setTextSize(50);
                    tvTemp.setTextColor(getResources().getColor(R.color.c_676767));
                    tvTemp.setOnClickListener(this);
                    tvTemp.setId(R.id.tv_temp);
                    tvTemp.setGravity(Gravity.CENTER);
                    tvTemp.setVisibility(View.GONE);
                    addFooterView(tvTemp);
                    insertAllData(replay.subList(0, 1), true);
                } else {
                    insertAllData(replay, true);
                }
                // The heading shows the server's page total, not the number of rows listed; a
                // total of 12 gives "用户评价(12)" even though only one row is shown.
                setText(((View) getHeaderViewList().get(0)).findViewById(R.id.tv_comments), String.format("用户评价(%s)", page.get("total")));
                break;
            case 3:
                // Codes 3 and 4 change isCollect only when the server replies, so the toggle does
                // not change on the tap alone.
                tvCollect.setImageResource(R.drawable.collected);
                toast("收藏成功");
                tvCollect.setSelected(true);
                isCollect = true;
                break;
            case 4:
                tvCollect.setImageResource(R.drawable.collect);
                toast("取消收藏");
                tvCollect.setSelected(false);
                isCollect = false;
                break;
            default:
                Map<String, Object> mapShop = JsonFormat.formatJson(result, "id", "shop_name", "shop_logo", "address", "mobile", "open_time", "close_time", "longitude", "latitude", "exchange_rate", "shop_money", "total_money", "score",
                        "is_delivery" ,"delivery_price" ,"send_price" ,"delivery_info" ,"goods_total" ,"shop_info" ,"is_collect" ,"shop_discount" ,"notify" );
                // Empty coordinates become "0" rather than staying null, so once this reply is
                // handled the address click always opens the map.
                longitude = UltimateUtils.isEmpty(mapShop.get("longitude")) ? "0" : mapShop.get("longitude").toString();
                latitude = UltimateUtils.isEmpty(mapShop.get("latitude")) ? "0" : mapShop.get("latitude").toString();
                mobile = UltimateUtils.isEmpty(mapShop.get("mobile")) ? "" : mapShop.get("mobile").toString();
                View layout = (View) getHeaderViewList().get(0);
                setText(layout.findViewById(R.id.tv_shop_name), mapShop.get("shop_name"));
                setText(layout.findViewById(R.id.tv_operation_time), "营业时间:" + mapShop.get("open_time") + "~" + mapShop.get("close_time"));
                Log.d("rererer", result);
                setText(tvShopDescribe, mapShop.get("notify"));
                setText(tvAddress, mapShop.get("address"));
                setText(layout.findViewById(R.id.tv_service_phone), mobile);
                // Compared with Integer 1 through equals, so only an Integer value of 1 counts as
                // collected; any other value, including the string "1", reads as not collected.
                isCollect = mapShop.get("is_collect").equals(1);
                tvCollect.setImageResource(isCollect ? R.drawable.collected : R.drawable.collect);
                tvCollect.setSelected(isCollect);

                // The minimum order and delivery fee are filled in only when is_delivery is "on";
                // otherwise the whole delivery row is hidden.
                if (mapShop.get("is_delivery").equals("on")) {
                    setText(layout.findViewById(R.id.tv_up_to_send),  getString(R.string.text_f_money_send, mapShop.get("send_price")));
                    setText(layout.findViewById(R.id.tv_distribution_money),  getString(R.string.text_f_shipping_fee, mapShop.get("delivery_price")));
                } else {
                    setViewVisible(layout.findViewById(R.id.lin_delivery_info), View.GONE);
                }

                UltimateImageLoaderHelper.loadImage(mapShop.get("shop_logo").toString(), (ImageView) layout.findViewById(R.id.iv_img), UltimateImageLoaderHelper.LoadType.HTTP);


                // Each promotion is a {content, type} pair; type "1" content holds full/cut tiers,
                // "2" full/free and "3" full/goods_name, and each type is gathered into its own
                // builder below.
                List<Map<String, Object>> shopDiscount = JsonFormat.formatArray(mapShop.get("shop_discount"), "content", "type");

                StringBuilder reduction = new StringBuilder();
                StringBuilder send = new StringBuilder();
                StringBuilder free = new StringBuilder();

                for (Map<String, Object> item : shopDiscount) {//店铺活动
                    switch (item.get("type").toString()) {
                        case "1":
                            List<Map<String, Object>> content = JsonFormat.formatArray(item.get("content"), "full", "cut");

                            for (Map<String, Object> minus : content) {
                                // The first tier is prefixed with the text_ic_full_reduction_1
                                // string and a space, and later tiers with ";": tiers 100/10 and
                                // 200/30 give prefix + " 满100减10;满200减30".
                                if (reduction.length() <= 0) {
                                    reduction.append(getString(R.string.text_ic_full_reduction_1));
                                    reduction.append(" ");
                                } else {
                                    reduction.append(";");
                                }

                                reduction.append(String.format("满%s减%s", minus.get("full"), minus.get("cut")));

                            }
                            break;
                        case "2":
                            List<Map<String, Object>> content1 = JsonFormat.formatArray(item.get("content"), "full", "free");
                            // Only the first tier of a type "2" entry is used.
                            if (!UltimateUtils.isCollectionEmpty(content1)) {
                                free.append(getString(R.string.text_ic_full_free_1));
                                free.append(" ");
                                free.append(String.format("满%s免配送费", content1.get(0).get("full")));
                            }
                            break;
                        case "3":
                            for (Map<String, Object> sendMap : JsonFormat.formatArray(item.get("content"), "full", "goods_name")) {
                                if (send.length() <= 0) {
                                    send.append(getString(R.string.text_ic_full_send_1));
                                    send.append(" ");
                                } else {
                                    send.append(";");
                                }
                                send.append(String.format("满%s赠送%s", sendMap.get("full"), sendMap.get("goods_name")));
                            }
                            break;
                    }
                }
                // With no promotion of any type the activities block is hidden and the method
                // returns, skipping the three per-type views below.
                if (UltimateUtils.isAllEmpty(reduction,send,free)){
                    setViewVisible(layout.findViewById(R.id.lin_shop_activities), View.GONE);
                    return;
                }
                setViewVisible(layout.findViewById(R.id.lin_shop_activities), View.VISIBLE);

                if (reduction.length() > 0) {
                    setViewVisible(layout.findViewById(R.id.tv_reduction), View.VISIBLE);
                    // Index 0 to 1 gets the c_ff635b colour at size 50 and index 1 to the end gets
                    // c_999999 at size 40, so the first character of the prefix stands apart from
                    // the tier text.
                    UltimateViewHelper.setTextSpanSet(findViewById(R.id.tv_reduction),
                            reduction,
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, reduction.length()},
                                    new int[]{getResources().getColor(R.color.c_ff635b), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, reduction.length()},
                                    new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(layout.findViewById(R.id.tv_reduction), View.GONE);
                }

                // Same two-span styling as the reduction line, with c_53ccde as the first
                // character's colour.
                if (send.length() > 0) {
                    setViewVisible(layout.findViewById(R.id.tv_send), View.VISIBLE);
                    UltimateViewHelper.setTextSpanSet(layout.findViewById(R.id.tv_send),
                            send,
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, send.length()},
                                    new int[]{getResources().getColor(R.color.c_53ccde), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, send.length()},
                                    new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(layout.findViewById(R.id.tv_send), View.GONE);
                }

                // Same two-span styling again, with c_2aae84 as the first character's colour.
                if (free.length() > 0) {
                    setViewVisible(layout.findViewById(R.id.tv_free), View.VISIBLE);
                    UltimateViewHelper.setTextSpanSet(layout.findViewById(R.id.tv_free),
                            free,
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.ForegroundColorSpan, new int[]{0, 1}, new int[]{1, free.length()},
                                    new int[]{getResources().getColor(R.color.c_2aae84), getResources().getColor(R.color.c_999999)}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}),
                            new UltimateViewHelper.TextSpanSet(UltimateViewHelper.SpanType.AbsoluteSizeSpan, new int[]{0, 1}, new int[]{1, free.length()},
                                    new int[]{50, 40}, new int[]{Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE}));
                } else {
                    setViewVisible(layout.findViewById(R.id.tv_free), View.GONE);
                }
        }
    }

    @Override
    protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
        // Each item is one comment map produced by formatArray in case 1 of onConnComplete.
        Map<String, Object> map = (Map<String, Object>) item;
        holder.setText(R.id.tv_nickname, map.get("user_name"));
        // Visibility is set in both branches because rows are reused; an empty content hides the
        // comment text instead of leaving a blank line.
        if (UltimateUtils.isEmpty(map.get("content"))) {
            holder.setVisibility(R.id.tv_comment, View.GONE);
        } else {
            holder.setVisibility(R.id.tv_comment, View.VISIBLE);
            holder.setText(R.id.tv_comment, map.get("content"));
        }
        // add_time is parsed with Long.valueOf, so a missing or non-numeric value throws
        // NumberFormatException; the result is shown as yyyy-MM-dd.
        holder.setText(R.id.tv_date, DateFormat.formatUnixDate(Long.valueOf(String.valueOf(map.get("add_time"))), "yyyy-MM-dd"));
        // Shop replies are never shown in this list, whatever is_reply holds.
        holder.setVisibility(R.id.tv_reply, View.GONE);
        RatingBar ratingBar = (RatingBar) holder.getView(R.id.rating);
        // score must be present and parse as a float; "4.5" sets a rating of 4.5.
        ratingBar.setRating(Float.valueOf(map.get("score").toString()));
        holder.setImageViewByAddress(map.get("user_photo"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
        ((GridView) holder.getView(R.id.gv)).setAdapter(new ShopImageAdapter(getActivity(), JsonFormat.formatArray(map.get("images")), R.layout.lay_simple_imageview));
        ((GridView) holder.getView(R.id.gv)).setOnItemClickListener(new OnImageItemClickListener());
    }


    @Override
    public void onLeftClickListener() {
        // When opened with a target fragment, the collect state is handed back through setResult
        // with extra s_collect, as RESULT_OK if collected or RESULT_CANCELED if not; otherwise the
        // fragment pops itself.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putExtra("s_collect", isCollect);
            setResult(REQUEST_CODE, isCollect ? Activity.RESULT_OK : Activity.RESULT_CANCELED, intent);
        } else {
            popBackStack();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is consumed, and it takes the same exit path as the
        // toolbar button; key-up and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onLeftClickListener();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_temp:
                replaceFragment(new GoodsReviewFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}), true);
                break;
            case R.id.lin_address_group:
                // Both stay null until the detail reply arrives, so a tap before then does
                // nothing.
                if (latitude != null && longitude != null) {
                    replaceFragment(new BaiduMapFrag().setArgument(
                            new String[]{"s_baidu_map_type", "d_latitude", "d_longitude", "s_address"},
                            new Object[]{"s_map_type_navi", latitude, longitude, tvAddress.getText().toString()}
                    ), true);
                }
                break;
            case R.id.tv_collect://收藏
                // Sends add with code 3 or delete with code 4 based on the current state; the
                // reply, not this tap, updates isCollect.
                if (!isCollect) {
                    openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 3);
                } else {
                    openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 4);
                }
                break;
            case R.id.lin_msg:
                // Reads the notice from the tv_shop_describe child of the clicked row and shows it
                // in a dialog with a single OK button.
                String msg = ((TextView) ((LinearLayout) v).findViewById(R.id.tv_shop_describe)).getText().toString();
                IOSAlertDialog iosAlertDialog = new IOSAlertDialog(getActivity());
                iosAlertDialog.setMessage(msg);
                iosAlertDialog.setSingleOk(true);
                iosAlertDialog.setPositiveText("确定");
                iosAlertDialog.setTitle("店铺公告");
                iosAlertDialog.setCanceledOnTouchOutside(true);
                iosAlertDialog.show();
                break;
            case R.id.rl_service_phone:
                // mobile is null until the detail reply sets it.
                UltimateService.callDial(getActivity(), mobile);
                break;
            case R.id.lin_more:
                // Opens the same review list as the tv_temp footer.
                replaceFragment(new GoodsReviewFrag().setArgument(new String[]{"s_shop_id"}, new Object[]{shopId}), true);
                break;
        }
    }

    @Override
    public void onTextChanged(Editable s, boolean isEmpty) {
        // Runs after each change to the notice text; once it wraps past one line it is cut to a
        // single line ending in an ellipsis and tvMore is shown, and nothing here expands it
        // again.
        if (tvShopDescribe.getLineCount() > 1) {
            tvMore.setVisibility(View.VISIBLE);
            tvShopDescribe.setEllipsize(TextUtils.TruncateAt.END);
            tvShopDescribe.setSingleLine(true);
        }
    }

    /**
     * Grid adapter for one comment's photos; each item is an image address.
     */
    private class ShopImageAdapter extends CommonAdapter {
        public ShopImageAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, Holder holder, int position) {
            // Sizes each cell with Compatible.compatSize before loading the address as a T_300
            // thumbnail over HTTP.
            Compatible.compatSize(holder.getContentView(), 172);
            holder.setImageViewByAddress(item, ((ImageView) holder.getContentView()), UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
        }
    }

    /**
     * Opens the image viewer on the tapped comment's whole photo list, starting at the tapped
     * position.
     */
    private class OnImageItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            startActivity(DisplayImageActivity.class, new String[]{"c_data", "s_data_type", "i_load_type", "i_position"},
                    new Object[]{((CommonAdapter) parent.getAdapter()).getDatum(), "data_list",
                            UltimateImageLoaderHelper.LoadType.HTTP.ordinal(), position}, false);
        }
    }
}
