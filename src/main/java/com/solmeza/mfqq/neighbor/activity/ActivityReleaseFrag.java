/*
 * First step of publishing an event: it collects a title, an attendee limit, three addresses and
 * three times, checks them and hands them to ActivityReleaseNextFrag. The three time fields share
 * one TimePopupWindow; onClick tags it with the tapped view's id, and onTimeSelect uses that id to
 * store the millisecond value and show the formatted text. onRightClickListener runs its checks in
 * order and, on success, passes the times in seconds under keys the next step reads back.
 */
package com.solmeza.mfqq.neighbor.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.ultimatefram.ui.UltimateFragment;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.pupupwindow.TimePopupWindow;
import com.solmeza.mfqq.R;

import java.util.Date;

/**
 * 活动发布
 */
public class ActivityReleaseFrag extends UltimateFragment implements TimePopupWindow.OnTimeSelectListener, View.OnClickListener {
	public static final int REQUEST_CODE = 112;
	private EditText             etTitle;
	private EditText             etLimitNum;
	private EditText             etAddressStart;
	private EditText             etAddressEnd;
	private EditText             etAddressMid;
	private TextView             tvStartTime;
	private TextView             tvEndTime;
	private TextView             tvEndOfRegTime;
	private TimePopupWindow      pwTime;
	/**
	 * Millisecond values from the picker, each set together with its TextView text in
	 * onTimeSelect; the validation compares these, not the text.
	 */
	private long                 startTime;
	private long                 endTime;
	private long                 endOfRegTime;

	@Override
	public int setContentView() {
		return R.layout.lay_activity_release;
	}

	@Override
	public void initView() {
		etTitle = (EditText) findViewById(R.id.et_title);
		etLimitNum = (EditText) findViewById(R.id.et_limit_num);
		etAddressStart = (EditText) findViewById(R.id.et_address_start);
		etAddressEnd = (EditText) findViewById(R.id.et_address_end);
		etAddressMid = (EditText) findViewById(R.id.et_address_mid);
		tvStartTime = (TextView) findViewById(R.id.tv_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		tvEndOfRegTime = (TextView) findViewById(R.id.tv_end_of_registration_time);
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle(R.string.text_release_activity);
		setFlexRightText(getString(R.string.text_next));
		setOnFlexibleClickListener();
		compatTextSize(etAddressEnd, etAddressMid, etAddressStart, etLimitNum, etTitle);
		setOnClick(this, R.id.tv_start_time, R.id.tv_end_time, R.id.tv_end_of_registration_time);
	}

	@Override
	public void onLeftClickListener() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Closes the soft keyboard before the picker opens.
		hideInput();
		// The popup is created on the first tap and reused for all three time fields.
		if (pwTime == null) {
			pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
			pwTime.setOnTimeSelectListener(this);
		}
		// The tapped view's id travels as the flag back into onTimeSelect, choosing which time to
		// set.
		pwTime.setFlag(v.getId());
		pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
	}

	@Override
	public void onRightClickListener() {
		// Every address, limit, title and time label must be non-empty; the first failing check
		// shows a toast and stops.
		if (TextUtils.isEmpty(etAddressMid.getText().toString()) || TextUtils.isEmpty(etAddressEnd.getText().toString()) || TextUtils.isEmpty(etAddressStart.getText().toString()) ||
				TextUtils.isEmpty(etLimitNum.getText()) || TextUtils.isEmpty(etTitle.getText()) || TextUtils.isEmpty(tvEndTime.getText()) || TextUtils.isEmpty(tvStartTime.getText()) ||
				TextUtils.isEmpty(tvEndOfRegTime.getText())) {
			sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
			return;
		}else if (startTime<System.currentTimeMillis()){
			sendMessage(null, "开始时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
			return;
		}else if (endTime<startTime){
			sendMessage(null, "结束时间应大于开始时间", null, MessageHandler.WHAT_TOAST);
			return;
		}else if (endOfRegTime>startTime) {
			sendMessage(null, "截止时间应早于开始时间", null, MessageHandler.WHAT_TOAST);
			return;
		}
		hideInput();
		// Times are divided by 1000 so the next step gets Unix seconds, e.g. 1700000000123 ms
		// becomes 1700000000. Limit and title go as Editable; the next step calls toString on
		// them.
		replaceFragment(new ActivityReleaseNextFrag().setArgument(
				new String[]{"from_address", "to_address", "mid_address", "s_limit_num", "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time"},
				new Object[]{
						etAddressStart.getText().toString(),
						etAddressEnd.getText().toString(),
						etAddressMid.getText().toString(),
						etLimitNum.getText(), etTitle.getText(), startTime / 1000, endTime / 1000, endOfRegTime / 1000
				}), true);

	}

	@Override public void onTimeSelect(Date date, Object tag, int flag) {
		// flag is the view id set in onClick; any other id changes nothing.
		switch (flag) {
			case R.id.tv_start_time:
				startTime = date.getTime();
				tvStartTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
				break;
			case R.id.tv_end_time:
				endTime = date.getTime();
				tvEndTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
				break;
			case R.id.tv_end_of_registration_time:
				endOfRegTime = date.getTime();
				tvEndOfRegTime.setText(DateFormat.formatDate(date.getTime(), "yyyy-MM-dd HH:mm"));
				break;
		}
	}

	@Override
	public void onDestroy() {
		// Dismisses the popup if it was ever created, before the fragment goes away.
		if (pwTime != null)
			pwTime.dismiss();
		super.onDestroy();
	}
}
