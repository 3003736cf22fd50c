/*
 * Runs the order checkout screen. It takes a server preview of the order passed in as an argument
 * and fills in the delivery address, the list of shops and goods, the points and red-packet
 * discounts, and the payment choices. It then posts the order to addOrder and sends the reply to
 * Alipay, to WeChat Pay, or straight to BuySuccessFrag. Click handlers, dialog listeners and
 * onActivityResult all change shared fields (payType, isUseIntegral, redPicketMoney, bonusId,
 * mIsCashDelivery), and most of them then call updateOrderMoney to redraw the amounts. After the
 * first reply, isPayed locks the discounts and makes leaving the screen ask for confirmation, and
 * orderListId from that reply is sent again on a retry.
 */
package com.solmeza.mfqq.shopping;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.NumberFormat;
import com.bellebex.ultimatefram.util.PayHelper;
import com.bellebex.ultimatefram.util.UltimateImageLoaderHelper;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.util.UltimateViewHelper;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.bellebex.ultimatefram.view.textview.TypefaceTextView;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.address.MyAddressFrag;
import com.solmeza.mfqq.view.ListPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderFrag extends UltimateNetFrag implements ListPopupWindow.ListPopupDataSetObserver, IOSAlertDialog.OnIOSAlertClickListener, IOSSwitchView.OnSwitchStateChangeListener, View.OnClickListener {

	/**
	 * Changed by tapping tvIconIntegral and sent as "1" or "0" in is_use_integral. Choosing cash
	 * on delivery forces it back to false.
	 */
	private boolean isUseIntegral = false;
	/**
	 * Set true by the first tap on the points icon and never reset here. updateOrderMoney reads it
	 * when the discounts would cover the whole amount.
	 */
	private boolean isSwitchByUser = false;
	/**
	 * 0 is Alipay, 1 is WeChat, 2 is cash on delivery and 3 is wallet. PayHelper.getPayType maps
	 * it to the value sent in order_info.
	 */
	private int payType;
	/**
	 * If this is empty, confirmOrder shows a toast instead of submitting.
	 */
	private Object result;// 传入的结果
	private TypefaceTextView tvIconIntegral;
	private String addressId;
	/**
	 * Cash value of the usable points, read from integral_money. A value of 0 or less hides the
	 * points row.
	 */
	private double integralMoney;
	/**
	 * Server-computed amount before the red packet and points are taken off. Every
	 * non-cash-on-delivery total starts from this value.
	 */
	private double mNeedToPaid;//需要支付的钱
	private IOSSwitchView switchView;
	ListView lv;
	/**
	 * Taken from the addOrder reply and passed on to the success screen.
	 */
	private Object sendIntegral;
	private double redPicketMoney;
	List<Map<String, Object>> remarkList = new ArrayList<>();
	/**
	 * Null on the first submit. It is filled from the addOrder reply, so a repeated confirm sends
	 * the same order list back.
	 */
	private String orderListId;
	/**
	 * Set true once any addOrder reply arrives. It keeps the discount controls disabled and makes
	 * back navigation show a confirmation dialog.
	 */
	private boolean isPayed;
	/**
	 * Sum of price × quantity for every item plus all delivery fees. Cash on delivery charges this
	 * amount.
	 */
	private double mTotalMoney;
	private double mDeliveryPrice;//配送费
	/**
	 * Passed to MyAddressFrag so it can preselect the current address, and updated from that
	 * screen's result.
	 */
	private int addressPosition = 0;
	private TextView tvRedPicket;
	/**
	 * -1 means no red packet. Otherwise it indexes bonus_list and is sent to SelectRedPicketFrag
	 * to preselect a row.
	 */
	private int redPicketPosition = -1;
	/**
	 * Raw bonus_list from the preview. Both the red-packet picker and the id lookup in
	 * onActivityResult re-parse it.
	 */
	private Object bonus;

	/**
	 * When true, the order sent also carries "cart": 1.
	 */
	private boolean isShopCart;

	@Override
	public int setContentView() {
		return R.layout.lay_confirm_order;
	}

	@Override
	public void initView() {
		tvRedPicket = (TextView) findViewById(R.id.tv_red_picket);
		tvIconIntegral = (TypefaceTextView) findViewById(R.id.tv_icon_integral);
		lv = (ListView) findViewById(R.id.lv);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_confirm_orders);
		setOnClick(this, R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat, R.id.lin_delivery, R.id.lin_red_picket_group,
				R.id.lin_address_group, R.id.lin_receipt, R.id.lin_wallet);
		// Unboxing b_isShopCart to boolean needs that argument to be present, because a null would
		// throw.
		Map<String, Object> argument = getArgument("s_result","b_isShopCart");
		result = argument.get("s_result");
		isShopCart = (boolean)argument.get("b_isShopCart");
		Log.i("ConfirmOrderFrag++++", "" + result);
		// setAddress must run before setPayTypeList, since the hdpay row checks whether the
		// address group is hidden. setPayTypeList runs last, so its default selection recomputes
		// the amount after setIntegral has read integralMoney.
		if (!UltimateUtils.isEmpty(result)) {
			Map<String, Object> map = JsonFormat.formatJson(result, "address", "shop_list", "use_integral", "bonus_list",
					"send_integral", "my_integral", "use_integral", "integral_money", "need_to_paid",
					"add_address", "is_takeout", "open_time", "close_time", "discount_sum", "pay_type");
			setAddress(map);
			setShopInfo(map);
			setIntegral(map);
			setPayTypeList(map);
		}
		mCompatible.compatSize(R.id.tv_confirm, 370, 168);
		((ScrollView)((ViewGroup) getContentView()).getChildAt(0)).smoothScrollTo(0, 0);
		// Toggles point use with a tick or a hollow-circle icon, marks the change as user-made,
		// and recomputes the payable amount.
		tvIconIntegral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSwitchByUser = true;
				if (isUseIntegral) {
					tvIconIntegral.setText(R.string.text_ic_hollow_circle);
					tvIconIntegral.setTextColor(getColor(R.color.c_999999));
					isUseIntegral = false;
				} else {
					tvIconIntegral.setText(R.string.text_ic_big_tick);
					tvIconIntegral.setTextColor(getColor(R.color.c_53ccde));
					isUseIntegral = true;
				}
				updateOrderMoney();
			}
		});
	}

	/**
	 * Every row is hidden first, and only pay names the server lists are shown; unknown names are
	 * ignored.
	 */
	private void setPayTypeList(Map<String, Object> map) {
		// Each pay_type entry is an object with a payname field.
		List<Map<String, Object>> payType = JsonFormat.formatArray(map.get("pay_type"), "payname");
		setViewVisible(R.id.lin_alipay, View.GONE);
		setViewVisible(R.id.lin_delivery, View.GONE);
		setViewVisible(R.id.lin_wechat, View.GONE);
		setViewVisible(R.id.lin_wallet, View.GONE);
		boolean hasPayType = false;
		for (Map m : payType) {
			String payname = m.get("payname").toString();
			switch (payname){
				case "alipay":
					setViewVisible(R.id.lin_alipay, View.VISIBLE);
					hasPayType = true;
					break;
				case "hdpay":
					// Cash on delivery is offered only when setAddress left the address group
					// visible.
					if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) != View.GONE) {
						setViewVisible(R.id.lin_delivery, View.VISIBLE);
						hasPayType = true;
					}
					break;
				case "walletpay":
					setViewVisible(R.id.lin_wallet, View.VISIBLE);
					hasPayType = true;
					break;
				case "wxpay":
					setViewVisible(R.id.lin_wechat, View.VISIBLE);
					hasPayType = true;
					break;
			}
		}
		// Selects the first visible row in the order Alipay, WeChat, delivery, wallet. For
		// example, if the server lists wxpay and hdpay, WeChat is selected. This calls
		// setPayTypeFocus directly, so a delivery default skips the confirmation dialog. The
		// confirm button is enabled only if some row was selected.
		if (hasPayType) {
			View[] views = {findViewById(R.id.lin_alipay), findViewById(R.id.lin_wechat),
					findViewById(R.id.lin_delivery), findViewById(R.id.lin_wallet)};
			boolean isSetPayType = false;
			for (View v : views) {
				if (UltimateViewHelper.getViewVisibility(v) == View.VISIBLE && !isSetPayType) {
					setPayTypeFocus(v);
					isSetPayType = true;
				}
			}
			setEnable(R.id.tv_confirm, isSetPayType);
		} else {
			setEnable(R.id.tv_confirm, false);
		}
	}

	/**
	 * Handles the addOrder reply. The discounts are locked before payment starts, so a failed or
	 * cancelled payment keeps them fixed for the retry.
	 */
	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		isPayed = true;
		enablePickAndIntegral(false);
		final Map<String, Object> map = JsonFormat.formatJson(result, "pay_type", "send_integral", "pay_info", "order_list_id", "order_id");
		sendIntegral = map.get("send_integral");
		// The reply must contain order_list_id, because toString on a missing value throws.
		orderListId = map.get("order_list_id").toString();
		// Any pay_type other than the four cases only locks the screen.
		switch (map.get("pay_type").toString()) {
			case "ALIPAY":
				// Only a successful Alipay result opens BuySuccessFrag. On failure the screen
				// stays, and dialog or confirm clicks resubmit with the same orderListId.
				PayHelper.aliPay(getActivity(), map.get("pay_info").toString(), true, new PayHelper.OnPayListener() {
					@Override
					public void onPayFinish(boolean result) {
						if (result) {
							replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "s_order_id"},
									new Object[]{sendIntegral, 2, map.get("order_id")}), true);
						}
					}
				});
				break;
			case "WXPAY":
				// The WeChat result is handled outside this fragment. So the success-screen data
				// is packed into the static PayHelper.tag as "sendIntegral/2/orderId" before the
				// payment call.
				PayHelper.tag = sendIntegral + "/2/" + map.get("order_id");
				PayHelper.wxPay(getActivity(), JsonFormat.formatJson(map.get("pay_info"), "prepayId"));
				break;
			// Offline payment needs no payment SDK and goes straight to the success screen with
			// order type 7.
			case "OUTLINEPAY":
				replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "s_order_id"},
						new Object[]{sendIntegral, 7, map.get("order_id")}), true);
				break;
			case "WALLETPAY":
				replaceFragment(new BuySuccessFrag().setArgument(new String[]{"s_integral", "i_order_type", "s_order_id"},
						new Object[]{sendIntegral, 2, map.get("order_id")}), true);
				break;
		}
	}

	/**
	 * Enables or disables the red-packet label, the red-packet row, the points icon and both
	 * points labels together.
	 */
	private void enablePickAndIntegral(boolean enable) {
		setEnables(new View[]{tvRedPicket, findViewById(R.id.lin_red_picket), tvIconIntegral, findViewById(R
				.id.tv_integral_with_money), findViewById(R.id.tv_integral_num)}, new boolean[]{enable, enable, enable, enable, enable});
	}

	/**
	 * Title-bar back. After a submit it asks before leaving; otherwise it just pops.
	 */
	@Override
	public void onLeftClickListener() {
		if (isPayed) {
			showDialog(1, null, null);
		} else {
			popBackStack();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args, Object tag) {
		Dialog dialog;
		// Dialogs 1 and 2 share one alert handled by this fragment's onIOSClick. Dialog 3 confirms
		// the switch to cash on delivery, and dialog 5 lists red packets.
		switch (id) {
			case 1:
			case 2:
				dialog = new IOSAlertDialog(getActivity())
						.setTitle(getString(R.string.text_order_not_complete))
						.setMessage(getString(R.string.text_confirm_back))
						.setNegativeText(getString(R.string.text_back))
						.setPositiveText(getString(R.string.text_continue_payment))
						.setOnIOSAlertClickListener(this);
				break;
			case 3:
				dialog = new IOSAlertDialog(getActivity())
						.setTitle("货到付款不支持红包,积分和优惠活动,是否切换?")
						.setOnIOSAlertClickListener(new OnCashDeliveryClickListener());
				break;
			case 5:
				final List<Map<String, Object>> mapList = JsonFormat.formatArray(bonus, "id", "bonus_money",
						"money_limit","shop_id");
				List<IOSListDialog.IOSListItem> data = new ArrayList<>();
				// The "no red packet" entry takes position 0, so OnBonusItemClickListener reads
				// the parsed list at position − 1.
				data.add(new IOSListDialog.IOSListItem("不使用红包", 0));
				for (int i = 0; i < mapList.size(); i++) {
					data.add(new IOSListDialog.IOSListItem(getString(R.string.text_f_cash_bonus, mapList.get(i).get("bonus_money")), 0));
				}
				// mapList is attached as the dialog tag. The item listener casts its listData to
				// the same list type.
				dialog = new IOSListDialog(getActivity()).setOnIOSItemClickListener(new OnBonusItemClickListener()).setIOSListData(data).setTag(mapList);
				break;
			default:
				dialog = super.onCreateDialog(id, args, tag);
				break;
		}
		return dialog;
	}

	/**
	 * While isPayed is true, every key press opens dialog 2 and is consumed. Otherwise the default
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isPayed) {
			showDialog(2, null, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void confirmOrder() {
		if (UltimateUtils.isEmpty(result)) {
			sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
		} else {
			confirm();
		}
	}


	private void confirm() {
		// An address is required only when the address group is shown.
		if (UltimateViewHelper.getViewVisibility(findViewById(R.id.lin_address_group)) != View.GONE && isEmpty(addressId)) {
			sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
			return;
		}
		// shop_list is re-parsed from the preview on every submit. Each shop's remark is read from
		// the et_note in child i of lv, so row i must be laid out as child i.
		Map<String, Object> map = JsonFormat.formatJson(result, "shop_list");
		List<Map<String, Object>> listShop = JsonFormat.formatAllArray(map.get("shop_list"));
		for (int i = 0; i < listShop.size(); i++) {
			listShop.get(i).put("remark", ((EditText) lv.getChildAt(i).findViewById(R.id.et_note)).getText());
		}
		JSONArray shopList = JsonFormat.decodeJsonArray(listShop);
		// bonus_id falls back to "0" when no red packet is chosen. invoice_info is the tag on
		// tv_receipt, which the receipt editor result stores.
		JSONObject orderInfo = JsonFormat.getJson(new String[]{"address_id", "shop_list", "is_use_integral", "bonus_id"
						, "pay_type", "invoice_info"},
				new Object[]{addressId, shopList, isUseIntegral ? "1" : "0", bonusId == null ? "0" : bonusId, PayHelper.getPayType(payType),
						UltimateUtils.getString(getViewTag(R.id.tv_receipt))});
		if (isShopCart){
			try {
				orderInfo.put("cart", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("confirmorder", orderInfo.toString());
		// Sends sess_id, order_info and order_list_id, where order_list_id is null on the first
		// attempt. The reply comes back in onConnComplete.
		openUrl(Cons.URL.BASE + "/shop/commonorder/addOrder", new RequestParams(new String[]{"sess_id", "order_info", "order_list_id"}
				, new String[]{getSessId(), String.valueOf(orderInfo), orderListId}));
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_confirm:
				confirmOrder();
				break;
			// The chosen address comes back in onActivityResult under
			// MyAddressFrag.REQUEST_CODE_ADDRESS.
			case R.id.lin_address_group:
				Log.i("position confirm", "" + addressPosition);
				startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose", "position"},
						new Object[]{true, addressPosition}), MyAddressFrag.REQUEST_CODE_ADDRESS);
				break;
			case R.id.lin_alipay:
			case R.id.lin_wechat:
			// Cash on delivery goes through confirmation dialog 3. The other rows are selected at
			// once.
			case R.id.lin_delivery:
			case R.id.lin_wallet:
				setPayType(v);
				break;
			case R.id.lin_red_picket_group:
				Log.i("selectpicketfrag>>>",""+redPicketPosition);
				// Passes the bonus list as a string with the current selection. The result returns
				// under request code 112.
				startFragmentForResult(new SelectRedPicketFrag().setArgument(new String[]{"redpickets", "redPicketPosition"},
						new Object[]{bonus + "", redPicketPosition}), 112);
				break;
			case R.id.lin_receipt:
				// Passes the current invoice text from tv_receipt's tag. The result returns under
				// request code 111.
				startFragmentForResult(new EditReceiptFrag1().setArgument(new String[]{"text"}, new Object[]{findViewById(R.id.tv_receipt).getTag()}), 111);
				break;
		}
	}


	private void setPayType(View v) {
		switch (v.getId()) {
			case R.id.lin_delivery:
				showDialog(3, null, null);
				break;
			default:
				setPayTypeFocus(v);
				break;
		}
	}

	/**
	 * Clears every tick, then ticks one row and sets payType. Online types re-enable discounts
	 * only before a submit. Delivery drops points and the red packet, and isUseIntegral stays
	 * false after switching back, so points must be ticked again.
	 */
	private void setPayTypeFocus(View v) {
		switch (v.getId()) {
			case R.id.lin_alipay:
				setDefault();
				if (!isPayed) {
					enablePickAndIntegral(true);
				}
				setText(R.id.tv_ic_alipay, R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_alipay, R.color.c_53ccde);
				payType = 0;
				mIsCashDelivery = false;
				break;
			case R.id.lin_wechat:
				setDefault();
				if (!isPayed) {
					enablePickAndIntegral(true);
				}
				setText(R.id.tv_ic_wechat, R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_wechat, R.color.c_53ccde);
				payType = 1;
				mIsCashDelivery = false;
				break;
			case R.id.lin_delivery:
				mIsCashDelivery = true;
				setDefault();
				setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_53ccde);
				payType = 2;
				isUseIntegral = false;
				enablePickAndIntegral(false);
				tvRedPicket.setText(R.string.text_not_use_integral);
				bonusId = null;
				redPicketMoney = 0;
				break;
			case R.id.lin_wallet:
				setDefault();
				if (!isPayed) {
					enablePickAndIntegral(true);
				}
				setText(R.id.tv_ic_wallet_pay, R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_wallet_pay, R.color.c_53ccde);
				payType = 3;
				mIsCashDelivery = false;
				break;
		}
		// The adapter refresh redraws the shop rows after the payment change.
		updateOrderMoney();
		if (mOrderAdapter != null)
			mOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Listener for dialogs 1 and 2. Positive resubmits through confirmOrder and negative leaves. A
	 * non-null tag is ignored.
	 */
	@Override
	public void onIOSClick(View v, Object tag, int flag) {
		if (tag == null) {
			if (v.getId() == R.id.tv_positive) {
				confirmOrder();
			} else {
				popBackStack();
			}
		}
	}

	/**
	 * Resets all four payment icons to the unselected look. Callers then tick one of them.
	 */
	private void setDefault() {
		setText(R.id.tv_ic_alipay, R.string.text_ic_hollow_circle);
		setTextColorResource(R.id.tv_ic_alipay, R.color.c_999999);
		setText(R.id.tv_ic_wechat, R.string.text_ic_hollow_circle);
		setTextColorResource(R.id.tv_ic_wechat, R.color.c_999999);
		setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_hollow_circle);
		setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_999999);
		setText(R.id.tv_ic_wallet_pay, R.string.text_ic_hollow_circle);
		setTextColorResource(R.id.tv_ic_wallet_pay, R.color.c_999999);

	}

	private void setIntegral(Map<String, Object> map) {
		// integral_money must be numeric, because Double.valueOf throws otherwise.
		integralMoney = Double.valueOf(map.get("integral_money").toString());
		if (integralMoney <= 0) {
			setViewVisible(R.id.lin_integral, View.GONE);
			setViewVisible(R.id.v_temp, View.GONE);
		} else {
			setText(R.id.tv_integral_num, String.format("(现有积分%s)", isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral")));
			setText(R.id.tv_integral_with_money, String.format("可用%s积分抵%s元", map.get("use_integral"), integralMoney));
		}
		// send_integral must parse as an integer. Only a nonzero value shows the bonus-points
		// label.
		if (!isEmpty(map.get("send_integral")) && Integer.valueOf(map.get("send_integral").toString()) != 0) {
			setViewVisible(R.id.tv_giving_integral, View.VISIBLE);
			setText(R.id.tv_giving_integral, String.format("赠送%s积分", map.get("send_integral")));
		}
		bonus = map.get("bonus_list");
		// The raw list is kept on tvRedPicket's tag. An empty list hides the whole red-packet
		// group.
		tvRedPicket.setTag(bonus);
		if (isEmpty(bonus)) {
			setViewVisible(R.id.lin_red_picket_group, View.GONE);
		} else {
			tvRedPicket.setText(R.string.text_not_use_integral);
		}
	}

	/**
	 * Popup list binding: each row shows its describe field on a single line.
	 */
	@Override
	public void onDataChange(Object item, Holder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) item;
		((TextView) holder.getView(R.id.text1)).setSingleLine();
		holder.setText(R.id.text1, map.get("describe").toString());
	}

	/**
	 * Example: shop A has 2 × 10.5 and 1 × 3 with a 5 delivery fee, and shop B has 1 × 20 with no
	 * fee. That gives goods of 44, a delivery fee of 5 and an mTotalMoney of 49. The totals add to
	 * the fields, so this should run once per screen.
	 */
	private void setShopInfo(Map<String, Object> map) {
		if (!isEmpty(map.get("shop_list"))) {
			List<Map<String, Object>> shopList = JsonFormat.formatArray(map.get("shop_list"),
					"shop_id", "shop_name", "shop_logo", "goods_list", "goods_amount", "delivery_price",
					"order_amount", "bonus_money", "discount", "invoice");
			lv.setAdapter(mOrderAdapter = new ConfirmOrderAdapter(getActivity(), shopList, R.layout.lay_confirm_order_take_out_item1));
			// Only the first shop's invoice flag decides whether the receipt row is shown. The
			// value must be an Integer for the cast.
			if ((int) shopList.get(0).get("invoice") == 0) {
				setViewVisible(R.id.lin_receipt, View.GONE);
			}
			for (Map m : shopList) {
				List<Map<String, Object>> goodsList = JsonFormat.formatArray(m.get("goods_list"), "now_price", "num");
				for (Map m1 : goodsList) {
					mTotalMoney += Double.valueOf(m1.get("now_price").toString()) * Integer.valueOf(m1.get("num").toString());
				}
				mDeliveryPrice += Double.valueOf(m.get("delivery_price").toString());
			}
			mTotalMoney += mDeliveryPrice;
			mNeedToPaid = Double.valueOf(map.get("need_to_paid").toString());
			setText(R.id.tv_order_total, "¥" + NumberFormat.formatDouble(mTotalMoney));
			setText(R.id.tv_delivery_fee, String.format("¥%s", NumberFormat.formatDouble(mDeliveryPrice)));
			setText(R.id.tv_delivery_order, mDeliveryPrice > 0 ? String.format("¥%s", NumberFormat.formatDouble(mDeliveryPrice)) : "免运费");
			updateOrderMoney();
		}
	}
	/**
	 * True while cash on delivery is selected. updateOrderMoney then charges mTotalMoney instead
	 * of the discounted server amount.
	 */
	private boolean mIsCashDelivery;

	/**
	 * The payable amount never goes below 0.01. With no-delivery pay, need 30, red packet 10 and
	 * points 5 ticked, 15 is due. With need 12, the same discounts cover it: if the points toggle
	 * was touched, the red packet is dropped and 7 is due; otherwise the points are not counted
	 * and 2 is due.
	 */
	private void updateOrderMoney() {
		String actuallyMoney;
		double orderCoupon;
		if (mIsCashDelivery) {
			double needPay = mTotalMoney;
			actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
		} else {
			if ((mNeedToPaid - redPicketMoney - integralMoney) <= 0) {
				if (isSwitchByUser) {
					bonusId = null;
					tvRedPicket.setText(R.string.text_not_use_integral);
					redPicketMoney = 0;
					orderCoupon = isUseIntegral ? integralMoney : 0.0D;
					double needPay = mNeedToPaid - orderCoupon;
					actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
				} else {
					if (isSwitchByUser) {
						tvIconIntegral.setText(R.string.text_ic_hollow_circle);
						tvIconIntegral.setTextColor(getColor(R.color.c_999999));
					}
					orderCoupon = redPicketMoney;
					double needPay = mNeedToPaid - orderCoupon;
					actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
				}
			} else {
				orderCoupon = (isUseIntegral ? integralMoney : 0.0D) + redPicketMoney;
				double needPay = mNeedToPaid - orderCoupon;
				actuallyMoney = NumberFormat.formatDouble(needPay <= 0 ? 0.01 : needPay);
			}
		}
		setText(R.id.tv_order_actually_paid, String.format("¥%s", actuallyMoney));
		setText(R.id.tv_actually_paid, String.format("合计 ¥%s", actuallyMoney));
		// Points are shown as a deduction only while ticked, and the red packet always shows its
		// current value.
		setText(R.id.tv_integral, String.format("-¥%s", isUseIntegral ? integralMoney : 0.0D));
		setText(R.id.tv_red_picket1, String.format("-¥%s", redPicketMoney));
	}

	private void setAddress(Map<String, Object> map) {
		// With neither a current address nor add_address, the address group and the delivery row
		// are hidden. This also removes the address check in confirm.
		if (isEmpty(map.get("address")) && isEmpty(map.get("add_address"))) {
			setViewVisible(R.id.lin_delivery, View.GONE);
			setViewVisible(R.id.lin_address_group, View.GONE);
		} else {
			Map<String, Object> address = JsonFormat.formatJson(map.get("address"), "id", "address", "phone", "consigneename", "isdefault");
			if (isEmpty(address.get("address"))) {
				setText(R.id.tv_consignee, R.string.text_not_have_address_please_add);
				setViewVisible(R.id.tv_address, View.GONE);
			} else {
				setText(new int[]{R.id.tv_address, R.id.tv_consignee, R.id.tv_phone_num}, new Object[]{address.get("address"), address.get("consigneename"),
						address.get("phone")});
				setViewVisible(R.id.tv_def_address, address.get("isdefault").equals("1") ? View.VISIBLE : View.GONE);
			}
			// addressId may be empty here when no address exists. confirm then blocks the submit.
			addressId = UltimateUtils.getString(address.get("id"));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the state unchanged.
		if (resultCode != Activity.RESULT_OK) return;
		switch (requestCode) {
			case MyAddressFrag.REQUEST_CODE_ADDRESS:
				setViewVisible(R.id.tv_address, View.VISIBLE);
				// The address screen returns its choice as a JSON string plus the list position,
				// which is reused for the next preselection.
				Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), "id", "phone", "consigneename", "address", "isdefault");
				addressId = map.get("id").toString();
				addressPosition = data.getIntExtra("position", 0);
				setText(R.id.tv_phone_num, map.get("phone"));
				setText(R.id.tv_address, map.get("address"));
				setText(R.id.tv_consignee, map.get("consigneename"));
				setViewVisible(R.id.tv_def_address, map.get("isdefault").equals("1") ? View.VISIBLE : View.GONE);
				break;
			case 112:
				// A price of 0 shows the "no red packet" text. A position below 0 clears bonusId;
				// otherwise the id is looked up in bonus_list at that index.
				setText(R.id.tv_red_picket, data.getFloatExtra("price", 0F) == 0F ? "不使用红包" : "-¥" + data.getFloatExtra("price", 0F));
				redPicketMoney = data.getFloatExtra("price", 0F);
				redPicketPosition = data.getIntExtra("redPicketPosition", -1);
				bonusId = redPicketPosition < 0 ? null : String.valueOf(JsonFormat.formatArray(bonus, "id").get(redPicketPosition).get("id"));
				updateOrderMoney();
				break;
			case 111:
				// The raw invoice text is kept as the tag and sent later as invoice_info. The
				// label only shows that an invoice was requested.
				setText(R.id.tv_receipt, isEmpty(data.getStringExtra("data")) ? "" : "已开发票");
				setViewTag(R.id.tv_receipt, data.getStringExtra("data"));
				break;
		}
	}

	@Override
	public void onSwitchStateChange(boolean isOn) {
		updateOrderMoney();
	}

	/**
	 * Null until setShopInfo sets the list adapter, which is why callers check it before
	 * notifying.
	 */
	private ConfirmOrderAdapter mOrderAdapter;

	/**
	 * One row per shop. The subtotal is price × quantity in float without the delivery fee, and
	 * the goods go into a nested ListView.
	 */
	private class ConfirmOrderAdapter extends CommonAdapter {

		public ConfirmOrderAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setText(R.id.tv_shop_name, map.get("shop_name"));
			float shopTotalPrice = 0;
			List<Map<String, Object>> goodlist = JsonFormat.formatAllArray(map.get("goods_list"));
			for (Map m : goodlist) {

				float price = Float.valueOf(m.get("now_price").toString());
				shopTotalPrice += price * Integer.valueOf(m.get("num").toString());
			}
			holder.setText(R.id.tv_lv_totalprice, "¥" + NumberFormat.formatDouble(shopTotalPrice));
			holder.setImageViewByAddress(map.get("shop_logo"), R.id.iv_shop, UltimateImageLoaderHelper.LoadType.HTTP,
					UltimateImageLoaderHelper.THUMBNAIL.T_100);
			((ListView) holder.getView(R.id.lv)).setAdapter(new ConfirmOrderGoodsAdapter(getActivity(),
					JsonFormat.formatAllArray(map.get("goods_list")), R.layout.lay_confirm_order_goods_item1));
		}
	}

	/**
	 * One row per item. The specification line is hidden when attribute_name is empty, and the
	 * original price is struck through.
	 */
	private class ConfirmOrderGoodsAdapter extends CommonAdapter {

		public ConfirmOrderGoodsAdapter(Context context, List mDatum, int resItemID) {
			super(context, mDatum, resItemID);
		}

		@Override
		public void convert(Object item, Holder holder, int position) {
			Map<String, Object> map = (Map<String, Object>) item;
			holder.setText(R.id.tv_goods_name, map.get("title"));
			if (UltimateUtils.isEmpty(map.get("attribute_name"))) {
				holder.setVisibility(R.id.tv_standard, View.GONE);
			} else {
				holder.setVisibility(R.id.tv_standard, View.VISIBLE);
				holder.setText(R.id.tv_standard, String.format("规格:%s", map.get("attribute_name")));
			}
			holder.setText(R.id.tv_num_of_goods, String.format("x%s", map.get("num")));
			holder.setText(R.id.tv_new_price, String.format("¥%s", map.get("now_price")));
			holder.setText(R.id.tv_old_price, String.format("¥%s", map.get("original_price")));
			((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.setImageViewByAddress(map.get("home_img"), R.id.iv_img, UltimateImageLoaderHelper.LoadType.HTTP
					, UltimateImageLoaderHelper.THUMBNAIL.T_300);
		}
	}


	/**
	 * Position 0 uses an empty map, so bonusId becomes null and the money becomes 0. Position k
	 * uses entry k − 1. The label copies the clicked item's text.
	 */
	private class OnBonusItemClickListener implements IOSListDialog.OnIOSItemClickListener {
		@SuppressWarnings("unchecked")
		@Override
		public void onIOSItemClick(IOSListDialog.IOSListItem listItem, TextView v, int position, Object listData) {
			Map<String, Object> map;
			if (position == 0) {
				map = new HashMap<>();
			} else {
				map = ((List<Map<String, Object>>) listData).get(position - 1);
			}
			tvRedPicket.setText(v.getText());
			bonusId = isEmpty(map.get("id")) ? null : map.get("id").toString();
			redPicketMoney = isEmpty(map.get("bonus_money")) ? 0.0D : Double.valueOf(map.get("bonus_money").toString());
			updateOrderMoney();
		}
	}

	/**
	 * Null means no red packet. confirm sends "0" in that case.
	 */
	private String bonusId;

	/**
	 * Only the positive button switches to cash on delivery, clearing points and the red packet.
	 * Negative keeps the previous payment choice.
	 */
	private class OnCashDeliveryClickListener implements IOSAlertDialog.OnIOSAlertClickListener {
		@Override
		public void onIOSClick(View v, Object tag, int flag) {
			if (v.getId() == R.id.tv_positive) {
				mIsCashDelivery = true;
				setDefault();
				setText(R.id.tv_ic_cash_on_delivery, R.string.text_ic_big_tick);
				setTextColorResource(R.id.tv_ic_cash_on_delivery, R.color.c_53ccde);
				payType = 2;
				isUseIntegral = false;
				enablePickAndIntegral(false);
				tvRedPicket.setText(R.string.text_not_use_integral);
				bonusId = null;
				redPicketMoney = 0;
				updateOrderMoney();
				if (mOrderAdapter != null)
					mOrderAdapter.notifyDataSetChanged();
			}
		}
	}
}
