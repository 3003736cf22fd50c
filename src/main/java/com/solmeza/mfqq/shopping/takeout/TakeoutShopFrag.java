/*
 * Runs the shop page: it loads the shop's detail from the server, shows goods, review and detail
 * pages in a swiping pager, and keeps a collect button in step with the server. initEvent picks
 * the detail endpoint from the SHOP_TYPE argument and sends the request. onConnComplete then
 * handles that reply and the collect replies, telling them apart by request tag. Tapping the
 * shop-info or message area opens a notice popup. The popup shows data that setShopInfo stored
 * earlier.
 */
package com.solmeza.mfqq.shopping.takeout;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.viewpager.ViewPagerSwitcher;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.service.DryCleaningFrag;
import com.solmeza.mfqq.view.NoticeDetailsPopup;
import com.solmeza.mfqq.view.ParallaxView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺页
 */
public class TakeoutShopFrag extends UltimateNetFrag implements View.OnClickListener {
    public static final String SHOP_TYPE = "i_shop_type";
    /**
     * Evaluates to 17, that is 1 | 16.
     */
    public static final int REQUEST_CODE = 1 | 1 << 4;

    /**
     * Shop kinds read from the SHOP_TYPE argument. getShopUrlByType gives 1 and 2 their own
     * endpoints and sends every other value, 3 and 12 included, to the market endpoint. A value of
     * 12 also swaps the first pager page for the dry-cleaning page.
     */
    public static final int SURROUNDING = 1;
    public static final int TAKE_OUT = 2;
    public static final int LIFE_MARKET = 3;
    public static final int SHOP_DRY_CLEAN = 12;


    private ViewPagerSwitcher vp;
    /**
     * The notice text and the offer builders set by setShopInfo, passed unchanged to the popup in
     * onPreparePopup; they are null until setShopInfo runs.
     */
    private String mNotify;
    private StringBuilder mReduction;
    private StringBuilder mSend;
    private StringBuilder mFree;
    public String shopId;
    UltimateImageView tvCollect;
    /**
     * Mirrors the button's selected state and decides whether the next tap calls the add endpoint
     * or the delete endpoint.
     */
    public boolean isCollect;

    @Override
    public int setContentView() {
        return R.layout.lay_takeout_shop;
    }


    @Override
    public void onConnComplete(String result, int tag, Object... obj) {
        // Tags 3 and 4 are the ones the collect button passes for add and delete. The default
        // branch handles the untagged shop-detail request sent from initEvent.
        switch (tag) {
            case 3:
                tvCollect.setImageResource(R.drawable.collected);
                tvCollect.setSelected(true);
                isCollect = true;
                break;
            case 4:
                tvCollect.setImageResource(R.drawable.collect);
                tvCollect.setSelected(false);
                isCollect = false;
                break;
            default:
                String[] keys = new String[]{
                        "id", "shop_name", "shop_logo",
                        "address", "mobile", "open_time",
                        "close_time", "longitude", "latitude",
                        "exchange_rate", "shop_money", "total_money",
                        "score", "is_delivery", "delivery_price",
                        "send_price", "delivery_info", "goods_total",
                        "shop_info", "is_collect", "shop_discount"
                };
                // Only is_collect is read from the parsed detail. The image and selected state
                // below are set from it, so they always agree with isCollect.
                isCollect = JsonFormat.formatJson(result, keys).get("is_collect").equals(1);
                tvCollect.setImageResource(!isCollect ? R.drawable.collect : R.drawable.collected);
                tvCollect.setSelected(isCollect);
                break;
        }
    }

    @Override
    public void initView() {
        vp = (ViewPagerSwitcher) findViewById(R.id.vp);
        tvCollect = (UltimateImageView) findViewById(R.id.tv_collect);
        linearTop = (LinearLayout) findViewById(R.id.lin_top);
    }

    LinearLayout linearTop;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle("正在加载店铺...");
        setOnFlexibleClickListener();
        getFlexibleBar().setVisibility(View.GONE);
        vp.setNavigationText(new String[]{"商品", "评论", "商家"});
        vp.setIndicatorHeight(2);
        vp.setNavigationParryVisible(false);
        // Shop id and type come from the fragment arguments. With TAKE_OUT the request goes to
        // BASE + "/shop/TakeOut/shopDetail" and carries the session id and the shop id.
        shopId = String.valueOf(getArgument("s_shop_id").get("s_shop_id"));
        String url = Cons.URL.BASE + "/shop";
        int shopType = (int) getArgument(SHOP_TYPE).get(SHOP_TYPE);
        url += getShopUrlByType(shopType);
        openUrl(url, new RequestParams(new String[]{"sess_id", "id"}, new String[]{getSessId(), shopId}));

        // UNSPECIFIED specs give the header's natural height before layout has run; the value is
        // only logged.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        linearTop.measure(w, h);
        int height =linearTop.getMeasuredHeight();
        Log.i("shopGoodsFrag ta",""+height);
        List<Fragment> frags = new ArrayList<>();
        // Type 12 gets the dry-cleaning page first and any other type gets the goods page; the
        // review and details pages follow, all with this fragment's arguments. The first page is
        // later cast to the root ParallaxView's change listener, so whatever page comes first must
        // implement it.
        switch (getArguments().getInt(TakeoutShopFrag.SHOP_TYPE)) {
            case SHOP_DRY_CLEAN:
                frags.add(new DryCleaningFrag() .setArgument(getArguments()));
                break;
            default:
                frags.add(new ShopGoodsFrag() .setArgument(getArguments()));
                break;
        }
        frags.add(new TakeoutGoodsReviewFrag() .setArgument(getArguments()));
        Bundle bundle = new Bundle();
        // The details page gets SHOP_TYPE overwritten to TAKE_OUT, whatever type this shop was
        // opened with.
        bundle.putInt(SHOP_TYPE, TAKE_OUT);
        frags.add(new TakeoutShopDetailsPageFrag() .setArgument(getArguments()) .appendArguments(bundle));
        vp.setAdapter(frags, getChildFragmentManager());
        setOnClick(TakeoutShopFrag.this, R.id.rl_shop_info, R.id.lin_message);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftClickListener();
            }
        });
        ((ParallaxView) getContentView()).addOnParallaxChangeListener((ParallaxView.OnParallaxChangeListener) frags.get(0));
        tvCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the shop is not collected, a request with tag 3 adds it; otherwise tag 4
                // removes it. The icon changes only once onConnComplete receives the reply.
                if (!isCollect) {
                    openUrl(Cons.URL.BASE + "/shop/Collect/add", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 3);
                } else {
                    openUrl(Cons.URL.BASE + "/shop/Collect/delete", new RequestParams(new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), shopId}), 4);
                }
            }
        });

    }

    /**
     * 购物店铺按钮
     * @param v
     */
    @Override
    public void onClick(View v) {
        ((ShopGoodsFrag) vp.getItem(0)).setWindowViewVisibility(false);
        // onCreatePopup ignores the id and builds the same notice popup for any value;
        // onPreparePopup then fills it with the title and the stored shop info.
        showPopupWindow(1);
    }

    /**
     * Builds a full-screen notice popup whose dismiss listener makes the goods page's window view
     * visible again.
     */
    @Override
    protected PopupWindow onCreatePopup(int what, Bundle data, Object obj) {
        NoticeDetailsPopup popup = new NoticeDetailsPopup(getActivity(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popup.addOnDismissListener(new OnNoticeDismissListener());
        return popup;
    }

    @Override
    protected void onPreparePopup(int what, PopupWindow popup, Bundle data, Object obj) {
        ((NoticeDetailsPopup) popup).setArgument(getFlexTitle(), mNotify, mReduction, mSend, mFree);
        popup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
    }
    private class OnNoticeDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // The view is restored only while the pager is showing page 0.
            if (vp.getCurrentItem() == 0) {
                ((ShopGoodsFrag) vp.getItem(0)).setWindowViewVisibility(true);
            }
        }
    }

    /**
     * 设置商店信息
     *
     * @param notify    公告
     * @param reduction 优惠
     * @param send      配送信息
     * @param free      附加
     */
    public void setShopInfo(String notify, StringBuilder reduction, StringBuilder send, StringBuilder free) {
        // The builders are kept by reference, so later changes by the caller show up in the next
        // popup.
        mNotify = notify;
        mReduction = reduction;
        mSend = send;
        mFree = free;
    }

    /**
     * 根据传值获取相应的地址
     * @param shopType
     */
    @NonNull
    private String getShopUrlByType(int shopType) {
        // Every branch assigns a value, which keeps the @NonNull promise; unknown types take the
        // market path.
        String shopUrl = null;
        switch (shopType) {
            case SURROUNDING:
                shopUrl = "/Nearby/shopDetail";
                break;
            case TAKE_OUT:
                shopUrl = "/TakeOut/shopDetail";
                break;
            default:
                shopUrl = "/Market/shopDetail";
                break;
        }
        return shopUrl;
    }


}
