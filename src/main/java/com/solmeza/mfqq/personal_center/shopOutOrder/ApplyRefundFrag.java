/*
 * Collects a refund reason for one order and posts it, with the session id and order id, to a
 * refund endpoint. initEvent reads the order id and an optional endpoint from the arguments and
 * wires the submit button. onConnComplete runs once the request completes: it toasts, hides the
 * input, and hands the i_position argument back as the extra "position".
 */
package com.solmeza.mfqq.personal_center.shopOutOrder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 订单申请退款：s_id 订单号，s_url 退款接口（默认普通订单），成功后以请求码20返回 i_position
 */
public class ApplyRefundFrag extends UltimateNetFrag {

	@Override
	protected int setContentView() {
		return R.layout.lay_apply_for_refund;
	}

	@Override
	protected void initView() {
		setOnFlexibleClickListener();
		setFlexTitle(R.string.text_apply_for_refund);
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		final Map<String, Object> args = getArgument(new String[]{"s_id", "s_url"});
		// When s_url is missing or empty, the regular order refund path under Cons.URL.BASE is
		// used; otherwise s_url is taken as the full URL.
		final String url = isEmpty(args.get("s_url")) ? Cons.URL.BASE + "/user/Myorder/refund" : args.get("s_url").toString();
		final TextView reason = (TextView) findViewById(R.id.edt_qby_tk);
		setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reason made only of spaces counts as empty here. The check uses the trimmed
				// text, but the request sends the text as typed.
				if (isEmpty(reason.getText().toString().trim())) {
					sendMessage(null, "请输入退款原因", null, MessageHandler.WHAT_TOAST);
					return;
				}
				openUrl(url, new RequestParams(new String[]{"sess_id", "order_id", "reason"},
						new String[]{getSessId(), args.get("s_id").toString(), reason.getText().toString()}));
			}
		}, R.id.btn_qby_submit);
	}

	@Override
	public boolean isShowProgress(int flag) {
		return true;
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		toast("退款申请已提交");
		hideInput();
		Intent intent = new Intent();
		intent.putExtra("position", getArguments().getInt("i_position"));
		// The result is delivered with request code 20 and RESULT_OK, carrying the list position
		// the opener passed in.
		setResult(20, Activity.RESULT_OK, intent);
	}
}
