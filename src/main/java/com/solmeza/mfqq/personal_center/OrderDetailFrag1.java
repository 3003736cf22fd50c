/*
 * Shows one order's detail as a recycler list, with the goods as rows between an inflated header
 * and footer. initEvent reads the sn, s_type and courier_number arguments, and openUrl() sends the
 * first two with the session to the detail endpoint. The reply is parsed in onConnComplete's
 * default branch. It fills the header and footer, stores the order, shop and order-list ids, sets
 * which action buttons show for the order status, and passes goodslist to convertItem. Footer
 * actions in onClick wait for those ids; delete replies under flag 1 and pay under flag 3.
 */
package com.solmeza.mfqq.personal_center;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.imageview.UltimateImageView;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.shopping.ShopCenterFrag;

import java.util.Map;

/**
 * The header holds the shop, status and address; the footer holds the amounts, payment info, the
 * express row and the action buttons.
 */
public class OrderDetailFrag1 extends UltimateMaterialRecyclerFrag implements View.OnClickListener {

    public View header;//头部
    public View footer;//底部
    public View myView;//快递也结布局
    private RelativeLayout express_layout;//快递布局
    private TextView express_number;//快递单号
    /**
     * mShopId, mOrderListId and mOrderId are set from each detail reply, and onClick does nothing
     * but toast while any of them is empty.
     */
    public Object mShopId;
    public String mOrderListId;
    public Object mOrderId;
    private String mSn;
    private String mType;
    /**
     * Kept after initEvent because courier_number is read again when the detail arrives and when
     * the express row is tapped.
     */
    private Map<String, Object> argument;
    private String courier_number;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        // mSn and mType are read here because openUrl() sends them as order_sn and order_type.
        argument = getArgument(new String[]{"sn", "s_type", "courier_number"});
        mSn = argument.get("sn").toString();
        mType = argument.get("s_type").toString();
        super.initEvent(savedInstanceState);

        setListBackgroundColor(getResources().getColor(R.color.c_ffffff));
        footer = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_footer1, getRecyclerView(), false);
        addFooterView(footer);
        header = LayoutInflater.from(getActivity()).inflate(R.layout.lay_order_detail_header1, getRecyclerView(), false);
        // The header's lin_header and four footer buttons all route to this fragment's onClick;
        // tv_reviews has no case there, so its clicks pass the id check and then do nothing.
        setOnClick(this, new View[]{header.findViewById(R.id.lin_header), footer.findViewById(R.id.tv_delete), footer.findViewById(R.id.tv_reviews), footer.findViewById(R.id.tv_again), footer.findViewById(R.id.tv_pay_now)});
        addHeaderView(header);
        removeCurrentItemDecoration();
    }

    @Override
    public void initFlexibleBar() {
        setFlexTitle("订单详情");
        setOnFlexibleClickListener();
    }

    @Override
    public void openUrl() {
        // This request passes no flag, unlike delete (1) and pay (3), and its detail reply is
        // parsed in onConnComplete's default branch.
        openUrl(Cons.URL.BASE + "/user/index/cdKeyInfo", new RequestParams(new String[]{"sess_id", "order_sn", "order_type"}
                , new String[]{getSessId(), mSn, mType}));
    }

    @Override
    public int getItemViewRes() {
        return R.layout.lay_confirm_order_goods_item1;
    }

    @Override
    public void onConnComplete(String result, int flag, Object... tag) {
        // Flag 1 is the delete reply, flag 3 the pay-order reply, flag 2 is ignored, and every
        // other flag is treated as the order detail.
        switch (flag) {
            case 1:
                toast("删除成功");
                // After a successful delete the order no longer exists, so the page closes through
                // the same path as the back button.
                onLeftClickListener();
                break;
            case 2:
                break;
            case 3:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"data", "pay_type"});
                // Only ALIPAY and WXPAY are handled; any other pay_type value does nothing.
                switch (map.get("pay_type").toString()) {
                    case "ALIPAY":
                        PayHelper.aliPay(getActivity(), map.get("data").toString(), true, new PayHelper.OnPayListener() {
                            @Override
                            public void onPayFinish(boolean result) {
                                if (result) {
                                    // A finished Alipay payment reloads the detail, so the status
                                    // and buttons move on from "待付款".
                                    openUrl();
                                }
                            }
                        });
                        break;
                    case "WXPAY":
                        PayHelper.tag = null;
                        // Only prepayId is parsed out of the nested data object before it is
                        // handed to wxPay.
                        Map<String, Object> wx = JsonFormat.formatJson(map.get("data"), new String[]{"prepayId"});
                        PayHelper.wxPay(getActivity(), wx);
                        break;
                }
                break;
            default:
                View view, view1, view2, view3;
                Map<String, Object> data = JsonFormat.formatJson(result, new String[]{"id", "photo", "title", "order_amount", "bonus_money", "shipping_fee",
                        "goodslist", "order_id", "order_sn", "add_time", "pay_type", "goods_total", "nickname",
                        "address", "phone", "order_amount", "total_integral", "order_status", "order_list_id","shop_id","is_comment","integral_money","shop_logo","invoice_info"});
                // These ids are overwritten on every reload, and onClick's check depends on them.
                mOrderId = data.get("order_id");
                mShopId = data.get("shop_id");
                mOrderListId=UltimateUtils.getString(data.get("order_list_id"));
                // The header and footer are fetched from the list's own header and footer lists,
                // index 0 of each, which hold the views added in initEvent.
                view = (View) getHeaderViewList().get(0);
                View headerView = view;
                view1 = view.findViewById(R.id.iv_line);
                view2 = view.findViewById(R.id.rel_address);
                view3 = view.findViewById(R.id.view_line);

                // Orders without an address hide the address block together with both divider
                // lines.
                if(isEmpty(data.get("address"))){
                    setViewVisible(view1,View.GONE);
                    setViewVisible(view2,View.GONE);
                    setViewVisible(view3,View.GONE);
                }
                UltimateImageLoaderHelper.loadImage(data.get("shop_logo"), (UltimateImageView) view.findViewById(R.id.iv_img));
                setText(view.findViewById(R.id.tv_name_of_shop), data.get("title"));
                setText(view.findViewById(R.id.tv_number), data.get("order_sn"));
                setText(view.findViewById(R.id.tv_nickname), data.get("nickname"));
                setText(view.findViewById(R.id.tv_phone_number), data.get("phone"));
                setText(view.findViewById(R.id.tv_shipping_address), data.get("address"));
                view = (View) getFooterViewList().get(0);
                // An empty order_amount is shown as "¥ 0" rather than left blank.
                setText(view.findViewById(R.id.tv_total), isEmpty(data.get("order_amount"))?"¥ 0":"¥ "+ data.get("order_amount"));
                // Adds order_amount, shipping_fee, bonus_money and integral_money, counting each
                // empty value as 0. For example, 50 + 8 + 5 + 2 gives 65.0, which is passed to
                // formatDouble and shown after "¥".
                setText(view.findViewById(R.id.tv_price), "¥" + NumberFormat.formatDouble(
                        Double.valueOf(UltimateUtils.getString(isEmpty(data.get("order_amount"))?"0":data.get("order_amount"))).doubleValue()+
                                Double.valueOf(UltimateUtils.getString(isEmpty(data.get("shipping_fee"))?"0":data.get("shipping_fee"))).doubleValue()+
                                Double.valueOf(UltimateUtils.getString(isEmpty(data.get("bonus_money"))?"0":data.get("bonus_money"))).doubleValue()+
                                Double.valueOf(UltimateUtils.getString(isEmpty(data.get("integral_money"))?"0":data.get("integral_money"))).doubleValue()
                ));
                setText(view.findViewById(R.id.tv_payment), data.get("pay_type"));
                // add_time is a Unix time; an empty value falls back to 0 before formatting as
                // yyyy-MM-dd HH:mm.
                setText(view.findViewById(R.id.tv_order_date), DateFormat.formatUnixDate(Long.valueOf(isEmpty(data.get("add_time"))?"0":data.get("add_time").toString()).longValue(), "yyyy-MM-dd HH:mm"));
                // These three values are shown as returned, without the empty check used for
                // tv_price; the red envelope and points lines get a minus sign.
                setText(view.findViewById(R.id.tv_shipping_fee), String.format("¥%s", data.get("shipping_fee")));
                setText(view.findViewById(R.id.tv_red_envelope), String.format("-¥%s", data.get("bonus_money")));
                setText(view.findViewById(R.id.tv_integral), String.format("-¥%s", data.get("integral_money")));
                setText(view.findViewById(R.id.tv_bill_info), isEmpty(data.get("invoice_info"))? "不需要发票":data.get("invoice_info"));
                myView = view.findViewById(R.id.myView);
                express_layout= (RelativeLayout) view.findViewById(R.id.express_layout);
                express_number= (TextView) view.findViewById(R.id.express_number);
                // The express row depends on the courier_number argument, not on the reply: with
                // none, the row and its divider are hidden.
                if(argument.get("courier_number")== null){
                    myView.setVisibility(View.GONE);
                    express_layout.setVisibility(View.GONE);
                }else{
                    setText(view.findViewById(R.id.express_number),argument.get("courier_number").toString());
                    express_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the tracking page with request code 1; onActivityResult
                            // reloads this detail when it returns.
                            startFragmentForResult(new ExpressDetailFrag().setArgument(new String[]{"courier_number"}, new Object[]{argument.get("courier_number")}), 1);
                        }
                    });
                }
                // Resets the buttons before the status switch on every reload: delete and pay
                // hidden, reorder shown. Status "0" reverses all three.
                setViewVisible(view.findViewById(R.id.tv_delete), View.GONE);
                setViewVisible(view.findViewById(R.id.tv_pay_now), View.GONE);
                setViewVisible(view.findViewById(R.id.tv_again), View.VISIBLE);
                // Unlisted status values leave tv_status as it was and keep the default buttons.
                switch (data.get("order_status").toString()) {
                    case "0":
                        setText(headerView.findViewById(R.id.tv_status), "待付款");
                        setViewVisible(view.findViewById(R.id.tv_delete), View.VISIBLE);
                        setViewVisible(view.findViewById(R.id.tv_pay_now), View.VISIBLE);
                        setViewVisible(view.findViewById(R.id.tv_again), View.GONE);
                        break;
                    case "1":
                        setText(headerView.findViewById(R.id.tv_status),"待消费");
                        break;
                    case "2":
                        setText(headerView.findViewById(R.id.tv_status), "已完成");
                        setViewVisible(view.findViewById(R.id.tv_reviews), View.VISIBLE);
                        // The review button appears only for status "2". It reads "已评价" when
                        // is_comment equals the string "1", and "立即评价" otherwise.
                        setText(view.findViewById(R.id.tv_reviews), data.get("is_comment").equals("1")? "已评价":"立即评价");
                        break;
                    case "3":
                        setText(headerView.findViewById(R.id.tv_status), "退款单");
                        break;
                    default:
                        break;

                }


                // Each goodslist entry becomes one row, bound by convertItem.
                insertAllData(JsonFormat.formatAllArray(data.get("goodslist")), true);
                break;
        }
    }

    @Override
    public void convertItem(Object data, UltimateRecycleHolder holder, int position) {
        // Each row gets a white background and 15/10 padding on its content view, since initEvent
        // removed the item decoration.
        holder.setBackgroundColor(holder.getContentView(), getColor(R.color.c_ffffff));
        holder.setPadding(holder.getContentView(), 15, 10, 15, 10);
        Map<String, Object> map = (Map<String, Object>) data;
        holder.setText(R.id.tv_goods_name, map.get("goods_name"));
        // The spec line is hidden when attribute_name is empty; otherwise it is shown with a "规格:"
        // prefix.
        if(UltimateUtils.isEmpty(map.get("attribute_name"))){
            holder.setVisibility(R.id.tv_standard,View.GONE);

        }else{
            holder.setVisibility(R.id.tv_standard,View.VISIBLE);
            holder.setText(R.id.tv_standard, String.format("规格:%s",map.get("attribute_name")));
        }


        holder.setText(R.id.tv_num_of_goods, String.format("x%s", map.get("goods_number")));
        holder.setText(R.id.tv_new_price, String.format("¥%s", map.get("now_price")));
        holder.setText(R.id.tv_old_price, String.format("¥%s", map.get("original_price")));
        // 原价加删除线
        TextView tv = (TextView) holder.getView(R.id.tv_old_price);
        tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The goods picture is loaded from home_img over HTTP at the T_300 thumbnail size.
        holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_300);
    }

    @Override
    public void onClick(View v) {
        // Any empty id means the detail has not loaded yet, so no action runs and the user is
        // asked to wait.
        if(UltimateUtils.isEmpty(mShopId, mOrderListId,mOrderId)){
            toast("正在获取数据，请稍后");
            return;
        }
        switch (v.getId()) {

            case R.id.tv_delete:
                showDialog(1, new IOSAlertDialog(getActivity())
                        .setTitle("确定删除订单?").setOnIOSAlertClickListener(new IOSAlertDialog.OnIOSAlertClickListener() {
                            @Override
                            public void onIOSClick(View v, Object tag, int position) {
                                // Only the positive button sends the delete; its reply arrives
                                // under flag 1.
                                if (v.getId() == R.id.tv_positive) {
                                    openUrl(Cons.URL.BASE + "/user/myorder/delete", new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{getSessId(), mOrderListId}), 1);
                                }
                            }
                        }));
                break;
            case R.id.tv_pay_now:
                // The reply arrives under flag 3 with the pay_type and the pay data that
                // onConnComplete hands to PayHelper.
                openUrl(Cons.URL.BASE + "/user/Myorder/orderPay", new RequestParams(new String[]{"sess_id", "order_list_id"}, new String[]{getSessId(), mOrderListId}), 3);
            break;
            case R.id.tv_again:
                // Reorder and the shop header both open the shop page for mShopId, passed as s_id.
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{mShopId}), true);
                break;

            case R.id.lin_header:
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{mShopId}), true);
                break;
                default:
                    break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true means the back press is handled here, through the same close path as the
        // title bar.
        onLeftClickListener();
        return true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the detail for any request and result code, so the page is current after
        // returning from another page.
        openUrl();
    }
}
