/*
 * Shows the status of one shipping order on the lay_order_status layout. initView binds each field
 * to its view: shop and menu details, fees and amount paid, consignee and delivery details, order
 * number and note, and a three-step status track. initEvent turns on the top bar, sets the
 * in-shipping title and routes taps on the call-seller row and the shop row to onClick, which
 * dials a fixed number for the first.
 */
package com.solmeza.mfqq.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.solmeza.mfqq.R;

/**
 * 订单状态Frag
 */
public class OrderStatusFrag extends UltimateFragment implements View.OnClickListener {

	private TextView tvShopName;// 店铺名称
	private TextView tvNotify;// 提示文字
	private TextView tvMenuNum;// 餐品总数
	private TextView tvDeliveryFee;// 配送费
	private LinearLayout linMenuList;// 菜单列表
	private TextView tvDishes;// 含餐盒费
	private TextView tvMoney;// 实付款
	private TextView tvPreferential;// 优惠减额

	private TextView tvConsignee;// 收货人
	private TextView tvAddress;// 联系地址
	private TextView tvPhoneNum;// 联系电话
	private TextView tvDeliveryTime;// 送达时间
	private TextView tvPaymentMethod;// 支付方式

	private TextView tvOrderNo;// 订单编号
	private TextView tvNote;// 备注

	/**
	 * The status track has three steps; step n uses tvStatusN for its label, tvIcStatusN for its
	 * icon and tvTimeN for its time, together with two divider views and two spacer views.
	 */
	private TextView tvStatus1;// 状态1
	private TextView tvStatus2;// 状态2
	private TextView tvStatus3;// 状态3

	private TextView tvIcStatus1;// 图标1
	private TextView tvIcStatus2;// 图标2
	private TextView tvIcStatus3;// 图标3
	private TextView tvTime1;// 时间1
	private TextView tvTime2;// 时间2
	private TextView tvTime3;// 时间3
	private TextView tvIcLine1;// 分割线1
	private TextView tvIcLine2;// 分割线2
	private View vTemp1;// 临时view
	private View vTemp2;// 临时view

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Turns on click handling for the top bar before its title is set.
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_in_the_shipping);
		// Both ids go to this fragment's onClick, which tells them apart by view id.
		setOnClick(this, new int[] { R.id.rl_call_seller, R.id.lin_shop });
	}

	@Override
	public int setContentView() {
		return R.layout.lay_order_status;
	}

	@Override
	public void initView() {
		// The casts require each id to be a TextView in lay_order_status, or a LinearLayout for
		// linMenuList; vTemp1 and vTemp2 need no cast.
		tvShopName = (TextView) findViewById(R.id.tv_shop_name);
		tvNotify = (TextView) findViewById(R.id.tv_notify);
		tvMenuNum = (TextView) findViewById(R.id.tv_menu_num);
		tvDeliveryFee = (TextView) findViewById(R.id.tv_delivery_fee);
		linMenuList = (LinearLayout) findViewById(R.id.lin_menu_list);
		// tvDishes is bound to tv_dishes_with, so here the field name and the id name differ.
		tvDishes = (TextView) findViewById(R.id.tv_dishes_with);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvPreferential = (TextView) findViewById(R.id.tv_preferential_deduction);
		tvConsignee = (TextView) findViewById(R.id.tv_consignee);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
		tvDeliveryTime = (TextView) findViewById(R.id.tv_delivery_time);
		tvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvNote = (TextView) findViewById(R.id.tv_note);
		tvStatus1 = (TextView) findViewById(R.id.tv_status1);
		tvStatus2 = (TextView) findViewById(R.id.tv_status2);
		tvStatus3 = (TextView) findViewById(R.id.tv_status3);
		tvIcStatus1 = (TextView) findViewById(R.id.tv_ic_status1);
		tvIcStatus2 = (TextView) findViewById(R.id.tv_ic_status2);
		tvIcStatus3 = (TextView) findViewById(R.id.tv_ic_status3);
		tvTime1 = (TextView) findViewById(R.id.tv_time1);
		tvTime2 = (TextView) findViewById(R.id.tv_time2);
		tvTime3 = (TextView) findViewById(R.id.tv_time3);
		tvIcLine1 = (TextView) findViewById(R.id.tv_ic_line1);
		tvIcLine2 = (TextView) findViewById(R.id.tv_ic_line2);
		vTemp1 = findViewById(R.id.v_temp1);
		vTemp2 = findViewById(R.id.v_temp2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_call_seller:// 拨打电话
			// Opens the dialer through UltimateService with a fixed number rather than one taken
			// from the order.
			UltimateService.callDial(getActivity(), "11111");
			break;
		case R.id.lin_shop:
			break;
		}
	}
}
