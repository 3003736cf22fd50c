/*
 * Confirms a points redemption order from the JSON passed in s_result. initEvent splits that JSON
 * into address and goods blocks, which fill the shipping and item views and store the goods id,
 * quantity and address id in fields. The confirm button checks these values, then posts them with
 * the session id and note to the integral order endpoint. Success replaces this screen with the
 * success page typed as an integral order, and an error shows the server text in a dialog.
 * Choosing another address comes back through onActivityResult, which overwrites addressId and the
 * shown address.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;

import java.util.Map;

/**
 * 确认订单页
 */
public class ConfirmIntegralOrderFrag extends UltimateNetFrag implements View.OnClickListener {

    /**
     * Raw order JSON from the arguments; when it is empty nothing is filled in and confirmOrder
     * refuses to submit.
     */
    private Object result;
    private TextView tvAddress, tvConsignee, tvPhone, tvDefAddress;
    String homeImg;

    /**
     * Index of the last chosen address, sent as position whenever the address picker is opened
     * again.
     */
    private int addressPosition = 0;
    /**
     * Goods id and shipping address id sent with the order; addressId stays null until an address
     * block or the picker supplies one.
     */
    public String id, addressId;
    /**
     * Quantity from goods_info, sent as num and multiplied by the unit points for the totals.
     */
    private int num;
    private String name;
    private View linAddress;

    @Override
    public void initEvent(Bundle savedInstanceState) {
        setFlexTitle(R.string.text_confirm_orders);
        setOnFlexibleClickListener();

        setOnClick(this, R.id.tv_confirm, R.id.lin_address_group, R.id.lin_alipay,
                R.id.lin_wechat, R.id.lin_delivery);

        result = getArgument(new String[]{"s_result"}).get("s_result");
        // home_img is optional; without it homeImg stays null and setGoodsInfo hands that null to
        // the image loader.
        if (!isEmpty(getArgument(new String[]{"home_img"}).get("home_img"))) {
            homeImg = getArgument(new String[]{"home_img"}).get("home_img").toString();
        }

        // Without s_result the views keep their layout defaults and no order field is set.
        if (UltimateUtils.isEmpty(result))
            return;
        Map<String, Object> data = JsonFormat.formatJson(result,
                new String[]{"address", "goods_info", "theGroupInfo", "add_address"});
        setAddress(data);
        setGoodsInfo(data);
    }

    @Override
    public int setContentView() {
        return R.layout.lay_confirm_integral_order;
    }

    @Override
    public void initView() {
        tvPhone = (TextView) findViewById(R.id.tv_phone_num);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvDefAddress = (TextView) findViewById(R.id.tv_def_address);
        linAddress = findViewById(R.id.lin_address_group);
    }

    @Override
    public void onConnComplete(String result, int which, Object[] tag) {
        replaceFragment(new BuySuccessFrag().setArgument(new String[]{BuySuccessFrag.ORDER_TYPE},
                new Object[]{BuySuccessFrag.TYPE_INTEGRAL
                }), false);
    }

    @Override
    public void onConnError(String result, int which, Object[] tag) {
        showDialog(1, new IOSAlertDialog(getActivity()).setTitle(result).setSingleOk(true));
    }

    @Override
    public boolean isShowProgress(int which) {
        // A progress indicator is requested for every request, whatever its which value.
        return true;
    }

    /**
     * 确认订单
     */
    private void confirmOrder() {

        // 信息不完整时给出提示
        if (UltimateUtils.isEmpty(result)) {
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
            return;
        }

        // When the address group was hidden because the reply held no address data, the order is
        // sent with addressId still null; otherwise an address id is required first.
        if (UltimateViewHelper.
                getViewVisibility(findViewById(R.id.lin_address_group)) == View.GONE) {
            confirm();
        } else if (isEmpty(addressId)) {
            sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
        } else {
            confirm();
        }
    }

    /**
     * 确认订单
     */
    protected void confirm() {
        // num goes out as text, so 2 becomes "2", and the note is read from et_note at submit
        // time.
        openUrl(Cons.URL.BASE + "/shop/integralorder/addOrder", new RequestParams(
                new String[]{"sess_id", "id", "num", "address_id", "text"},
                new String[]{getSessId(), id, num + "", addressId
                        , getTextViewText(R.id.et_note)}));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                confirmOrder();
                break;
            case R.id.lin_address_group:
                // Opens the address picker in choose mode at the remembered position; its answer
                // comes back in onActivityResult under REQUEST_CODE_ADDRESS.
                startFragmentForResult(new MyAddressFrag()
                        .setArgument(new String[]{"b_isChoose", "position"},
                                new Object[]{true, addressPosition}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
        }
    }

    /**
     * 设置商品信息
     */
    public void setGoodsInfo(Map<String, Object> data) {

        if (!isEmpty(data.get("goods_info"))) { //商品信息
            Map<String, Object> goodsInfo = JsonFormat.formatJson(data.get("goods_info"),
                    new String[]{"id", "num", "integral", "title", "info"});

            // Unit points default to 0 when integral is missing, but num and id are required and
            // throw when absent.
            int price = 0;
            if (!isEmpty(goodsInfo.get("integral"))) {
                price = Integer.valueOf(goodsInfo.get("integral").toString());
            }
            num = Integer.valueOf(goodsInfo.get("num").toString());
            id = goodsInfo.get("id").toString();
            // With num 2 and integral 150 the views show x2, 300积分 in both total fields, 150积分 as
            // the unit price, and 2 formatted through text_f_total_of_goods.
            setText(new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement,
                            R.id.tv_num_of_goods, R.id.tv_unit_price},
                    new String[]{"x" + num, name = goodsInfo.get("title").toString(),
                            num * price + "积分", num * price + " 积分", num + "",
                            price + "积分"},
                    new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0});
        }

        UltimateImageLoaderHelper.
                loadImage(homeImg, (ImageView) findViewById(R.id.iv_left),
                        UltimateImageLoaderHelper.LoadType.HTTP, UltimateImageLoaderHelper.THUMBNAIL.T_100);
    }

    /**
     * 设置地址
     */
    private void setAddress(Map<String, Object> data) {
        // The address group is hidden only when both address and add_address are empty; otherwise
        // every shown value is read from address alone.
        if (isEmpty(data.get("address")) && isEmpty(data.get("add_address"))) {//收货地址
            setViewVisible(R.id.lin_address_group, View.GONE);
        } else {
            Map<String, Object> address = JsonFormat.formatJson(data.get("address"),
                    new String[]{"id", "address", "phone", "consigneename"});
            setText(new int[]{R.id.tv_phone_num},
                    new String[]{UltimateUtils.getString(address.get("phone"))});
            setText(new int[]{R.id.tv_address, R.id.tv_consignee},
                    new String[]{
                            UltimateUtils.getString(address.get("address")),
                            UltimateUtils.getString(address.get("consigneename"))},
                    new int[]{
                            R.string.text_f_shipping_address,
                            R.string.text_f_consignee,
                    });
            // The default address hint is hidden and the filled address group shown, matching what
            // onActivityResult does.
            tvDefAddress.setVisibility(View.GONE);
            linAddress.setVisibility(View.VISIBLE);
            // Setting addressId here lets confirmOrder submit without the user opening the picker.
            addressId = UltimateUtils.getString(address.get("id"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only an OK answer to the address request that carries an intent is applied; its data
        // JSON replaces the address id, the shown address, phone and consignee, and the remembered
        // position.
        if (requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK && intent != null) {
            Map<String, Object> map = JsonFormat.formatJson(
                    intent.getStringExtra("data"), new String[]{"id", "phone", "consigneename", "address"});
            addressId = map.get("id").toString();
            tvAddress.setText(getString(R.string.text_f_shipping_address, map.get("address")));
            tvPhone.setText(map.get("phone").toString());
            addressPosition = intent.getIntExtra("position", 0);
            tvConsignee.setText(getString(R.string.text_f_consignee, map.get("consigneename")));
            tvDefAddress.setVisibility(View.GONE);
            linAddress.setVisibility(View.VISIBLE);
        }
    }
}
