/*
 * Shows one bus-ticket order. initView copies the order's fields from the private "info" shared
 * preferences. initEvent fills a list header (route, departure time, seat, gate, pickup code) and
 * a footer (order number, time, payment type, amounts), and then state() sets the buttons from
 * pay_status, order_status and back_status. Those fields must be loaded before initEvent and
 * state() read them. openUrl asks for the order's passengers with flag 1, and onConnComplete turns
 * that reply into an OrdeDetails adapter. The "去付款" button posts second_pay with flag 3, whose
 * reply goes to CarTcketOrderFrag.payAgain.
 */
package com.solmeza.mfqq.service.ticket;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.adapter.CommonAdapter;
import com.bellebex.ultimatefram.view.listview.adapter.Holder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 订单详情Frag
 */
public class OrdeDetailsFrag extends UltimateNetFrag{

	private SharedPreferences info;							//订单信息
	private String orderSn ;								//订单编号
	private String carryStaName ;							//起点客运站名
	private String stopName ;								//终点客运站名
	private String passid ;									//检票口号
	private String seatno ;									//座位号
	private String busTypeName ;							//车型名称
	private String mile ;									//路程
	private String pay_type ;							    //付款方式
	private String pay_status ;									    //付款状态
	private String order_status ;									//订单状态
	private String back_status ;									//退款状态
	private String ticketnumber ;									//取票号
	private String time1 ;																//请求的时间
	private String drvDateTime ;									//发车时间
	private String add_time ;										//添加时间
	private String need_pay ;										//需付款
	private String actual_pay ;									//实际已经付款
	private ListView lv;

	
	private Button ss, sta;																//提交 出票成功
	private TextView tvSn, tvTimes, tvType, tvNeed, tvActual ,tvTime; 			//付款方式 需付款 实际已经付款
	private Object total, zpage;
	private List<Map<String, Object>> order_info;
	private Long time;

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// Flag 1 is the passenger list and flag 3 the repay reply, which starts the payment as the
		// order list does. A reply to the refund request (2) falls to default.
		switch (flag) {
		case 1 :
			 // Parses the reply as a JSON array, keeping only the listed keys, so each passenger
			 // becomes one map that the adapter reads by those names.
			 List<Map<String, Object>> maps = JsonFormat.formatArray(result, "id" ,"order_sn" , "IDType" , "IDNumber" , "PassengerName", "Mobile");
				// A new adapter is set on each reply, replacing the rows from any earlier one.
				lv.setAdapter(new OrdeDetails(maps));
			Log.d("spf", result);
			break;
		case 3 ://再次付款
			CarTcketOrderFrag.payAgain(this, result);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void openUrl() {
		// Posts the session id and the stored order number, tagged 1 so the reply lands in the
		// passenger branch.
		openUrl(Cons.URL.BASE+"/service/station/get_passenger", new RequestParams(
				new String[]{"sess_id","order_sn"}, new String[]{getSessId(), orderSn}), 1);
		Log.d("spf", "orderSn");
		super.openUrl();
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		ss = (Button) findViewById(R.id.btn_qby_submit_s);
		sta = (Button) findViewById(R.id.btn_qby_submit_sta);
		lv = (ListView) findViewById(R.id.lv_qbY_oder);

		getFlexibleBar().getTitleTextView().setText("订单详情");
		// The header is inflated with no parent. It is attached to lv only further down, together
		// with the footer.
		View hearder = LayoutInflater.from(getContext()).inflate(R.layout.item_hear_qby, null);
		TextView tvBusTypename = (TextView) hearder.findViewById(R.id.tv_qby_bus_type_name);
		TextView tvCarryTypename = (TextView) hearder.findViewById(R.id.tv_qby_carry_sta_name);
		TextView tvCarryDistance = (TextView) hearder.findViewById(R.id.tv_qby_bus_distance);
		TextView tvEnd_Typename = (TextView) hearder.findViewById(R.id.tv_qby_end_sta_name);
		tvTime = (TextView) hearder.findViewById(R.id.tv_qby_drv_date_time);
		TextView tvcp = (TextView) hearder.findViewById(R.id.tv_qby_cp);
		TextView tvzwh = (TextView) hearder.findViewById(R.id.tv_qby_zwh);
		TextView tvjpk = (TextView) hearder.findViewById(R.id.tv_qby_jpk);
		TextView tvqbh = (TextView) hearder.findViewById(R.id.tv_qby_name_qbh);
		TextView view = (TextView) hearder.findViewById(R.id.tv_qby_name_qpm);

		tvBusTypename.setText(busTypeName);
		tvCarryTypename.setText(carryStaName);
		// This is only the starting text; state() overwrites it for unpaid, waiting and refund
		// cases.
		tvcp.setText("出票成功");
		// Reformats the stored departure time from the "yyyy/MM/dd HH:mm:ss" pattern to
		// "yyyy-MM-dd HH:mm".
		tvTime.setText("发车时间："+ DateFormat.formatStringDate(drvDateTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
		tvzwh.setText("座位号："+seatno);
		// Only the literal text "null" shows "无". An empty value from a missing key prints the
		// label with nothing after it.
		if(!passid.equals("null")){
			tvjpk.setText("检票口："+passid);
		}else{
			tvjpk.setText("检票口：无");
		}
		tvqbh.setText(ticketnumber);
		tvEnd_Typename.setText(stopName);
		//支付信息
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.heard_zfxx, null);
		tvSn = (TextView) footerView.findViewById(R.id.tv_qby_order_sn);
		tvTimes = (TextView) footerView.findViewById(R.id.tv_qby_time_limit);
		tvType = (TextView) footerView.findViewById(R.id.tv_qby_pay_type);
		tvNeed = (TextView) footerView.findViewById(R.id.tv_qby_need_pay);
		tvActual = (TextView) footerView.findViewById(R.id.tv_qby_actual_pay);

		tvCarryDistance.setText(mile+"公里");
		tvSn.setText(orderSn);
		// add_time is taken as seconds and multiplied by 1000 for milliseconds, e.g. 1500 becomes
		// 1500000. A non-numeric value, including the "" default, makes Long.valueOf throw.
		tvTimes.setText(DateFormat.format(Long.valueOf(add_time) * 1000, "yyyy-MM-dd HH:mm"));
		Log.d("pay_status", pay_status);
		// Any pay_type other than ALIPAY or WALLETPAY, including an empty one, is shown as 微信.
		if(pay_type.equals("ALIPAY")){
			tvType.setText("支付宝");
		}else if(pay_type.equals("WALLETPAY")){
			tvType.setText("钱包");
		}else {
			tvType.setText("微信");
		}
		tvNeed.setText(need_pay);
		tvActual.setText(actual_pay);

		lv.addHeaderView(hearder);
		lv.addFooterView(footerView);
		//实现按钮
		state(tvcp);
		
		super.initEvent(savedInstanceState);
	}


	/**
	 * 状态处理
	 * @param tvcp 票状态
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void state(TextView tvcp) {
		// time1 must be a decimal number; Integer/Long parsing in this method throws on the ""
		// default for any missing status or time key.
		time = Long.valueOf(time1);
		// pay_status 0 means unpaid: the pay button shows and posts second_pay, and the second
		// button is made visible with a grey background.
		if(Integer.valueOf(pay_status) == 0){
			setText(R.id.btn_qby_submit_s , "去付款");
			setViewVisible(R.id.btn_qby_submit_sta, Button.VISIBLE);
			ss.setBackground(getDrawable(R.drawable.blue_btn_rectangle_bg));
			sta.setBackground(getDrawable(R.drawable.btn_rectangle_c_999999_bg));
			setText(R.id.tv_qby_wfk , "未付款");
			setOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// time1 is parsed again when the button is clicked, not reused from the time
					// field.
					paymentStatus(orderSn ,Long.valueOf(time1) );
				}
			}, R.id.btn_qby_submit_s);
		} else if(Integer.valueOf(pay_status) == 1){
			setViewVisible(sta , Button.GONE);
			if(Integer.valueOf(order_status) == 0) {
				// The button reads "申请退票", but its click only shows a toast pointing to the manual
				// window; no request is sent.
				setText(ss, "申请退票");
				setText(tvcp, "等待出票");
				ss.setBackground(getDrawable(R.drawable.blue_btn_rectangle_bg));
				setOnClick(new View.OnClickListener() {
					private Object order_sn;
					@Override
					public void onClick(View v) {
						toast("请至人工窗口办理退票");
					}

				}, R.id.btn_qby_submit_s);
			}else if(Integer.valueOf(order_status) == 1){
				//已出票
				setText(tvcp, "出票成功");
				ss.setBackground(getDrawable(R.drawable.blue_btn_rectangle_bg));
				setOnClick(new View.OnClickListener() {
					private Object order_sn;
					@Override
					public void onClick(View v) {
						toast("请至人工窗口办理退票");
					}

				}, R.id.btn_qby_submit_s);
				// When formatDateTime(time) returns 2, the click listener is set again with the
				// same toast.
				if(DateFormat.formatDateTime(time) ==2){
					Log.d("spf", ""+DateFormat.formatDateTime(time));
					ss.setBackground(getDrawable(R.drawable.blue_btn_rectangle_bg));
					setOnClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toast("请至人工窗口办理退票");
						}

					}, R.id.btn_qby_submit_s);
				}
		}else if(Integer.valueOf(order_status) == 2){
				//退票
				if(Integer.valueOf(back_status) == 1){
					setText(tvcp, "已申请退票");
					setText(R.id.btn_qby_submit_s, "退款中");
					ss.setBackground(getDrawable(R.drawable.btn_rectangle_c_999999_bg));
				}else if(Integer.valueOf(back_status) == 2){
					setText(R.id.btn_qby_submit_s , "退款成功");
					setText(tvcp, "退款成功");
					ss.setBackground(getDrawable(R.drawable.btn_rectangle_c_999999_bg));
				}else{
					setText(R.id.btn_qby_submit_s , "出票成功");
				}
			}
	}
}

	@Override
	protected int setContentView() {
		return R.layout.lay_bay_car_tcket_order;
	}

	@Override
	protected void initView() {
		setOnFlexibleClickListener();
		// Each value defaults to "" when its key is absent from the "info" preferences.
		info = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
		orderSn = info.getString("orderSn", "");
		carryStaName = info.getString("CarryStaName", "");
		stopName = info.getString("StopName", "");
		passid = info.getString("PassId", "");
		seatno = info.getString("seatno","");
		busTypeName = info.getString("BusTypeName", "");
		mile = info.getString("Mile", "");
		pay_type = info.getString("pay_type", "");
		pay_status = info.getString("pay_status", "");
		order_status = info.getString("order_status", "");
		back_status = info.getString("back_status","");
		drvDateTime  = info.getString("DrvDateTime", "");
		add_time  = info.getString("add_time", "");
		need_pay  = info.getString("need_pay", "");
		actual_pay  = info.getString("actual_pay", "");
		time1 = info.getString("time","");
		ticketnumber = info.getString("code","");
		Log.d("ticketnumber" , ticketnumber);
	}

	//付款状态
	private void paymentStatus(final String orderSn , Long time) {
		// Tagged 3 so that onConnComplete hands the reply to CarTcketOrderFrag.payAgain.
		openUrl(Cons.URL.BASE+"/service/station/second_pay", new RequestParams(
				new String[]{"order_sn","sess_id"}, new String[]{orderSn,getSessId()}), 3);
		DateFormat.getHour(System.currentTimeMillis(), time);
	}
	
	//申请退票
		private void onRefundData() {
			// Tagged 2, a flag that onConnComplete passes to its default branch.
			openUrl(Cons.URL.BASE+"/service/station/RefundRequest", new RequestParams(
					new String[]{"order_sn","sess_id"}, new String[]{orderSn,getSessId()}), 2);
		}
		
	//证件类型判断
	private String isStringTyep(int t) {
		// Maps IDType codes 0–4 to labels, e.g. 1 gives "护照". Any other code returns an empty
		// string.
		String id ="";
		switch (t) {
		case 0:
			id = "身份证";
			break;
		case 1:
			id = "护照";
			break;
		case 2:
			id = "军官证";
			break;
		case 3:
			id = "无证件号（半票）";
			break;
		case 4:
			id = "其他";
			break;

		default:
			break;
		}
		return id;
	}

	//乘车人
	class OrdeDetails extends CommonAdapter {
		/**
		 * Binds each passenger map from the flag 1 reply to one list row.
		 */
		public OrdeDetails(List<Map<String, Object>> data){
			super(OrdeDetailsFrag.this.getContext(), data, R.layout.lay_qby_tickets_booking_item);
		}

		@Override
		protected void convert(Object data, Holder holder, int position) {
			Map<String, Object > map = (Map<String, Object>) data;
			holder.setText(R.id.tv_full_name  , map.get("PassengerName"));
			holder.setText(R.id.tv_phone_name  , map.get("Mobile"));
			// IDType is read through toString, so a missing key throws before the label lookup.
			holder.setText(R.id.tv_id  , isStringTyep(Integer.valueOf(map.get("IDType").toString())));
			holder.setText(R.id.tv_id_number , map.get("IDNumber"));
			// The remove button is hidden because the rows here are for display only.
			holder.setVisibility(R.id.image_btn_remove , View.GONE);
		}
	}
}
