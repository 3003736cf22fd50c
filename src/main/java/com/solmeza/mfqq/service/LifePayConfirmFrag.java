/*
 * Shows the account, account name and amount owed taken from the query_owe reply that LifePayFrag
 * passes as the s_result argument. Pressing confirm posts those same three values, with the
 * session id, to the WEC_PAY URL.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**
 * 确认缴纳费用界面. The pay reply goes through ConfirmPropertyOrderFrag's pay flow (onConnComplete).
 */
public class LifePayConfirmFrag extends ConfirmPropertyOrderFrag {

	/**
	 * Parses the stored reply again on every call instead of caching it, so the labels in
	 * initEvent and the values posted in onClick are read from the same JSON fields.
	 */
	private Map<String, Object> owe() {
		return JsonFormat.formatJson(getArgument("s_result").get("s_result"), "account", "name", "owe");
	}

	@Override
	public void onClick(View v) {
		Map<String, Object> map = owe();
		openUrl(Cons.URL.BASE + Cons.URL.BASE_SERVICE + Cons.URL.URL_SERVICE.WEC_PAY, new RequestParams(
				new String[] { "sess_id", "account", "name", "owe" },
				new String[] { getSessId(), map.get("account").toString(), map.get("name").toString(), map.get("owe").toString() }));
	}

	@Override
	public int setContentView() {
		return R.layout.lay_life_pay_confirm;
	}

	@Override
	public void initView() {
	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		setFlexTitle("确认缴费");
		setOnFlexibleClickListener();
		// tv_confirm is the only view wired to this fragment's onClick, so every click there posts
		// a payment.
		setOnClick(this, R.id.tv_confirm);
		Map<String, Object> map = owe();
		setText(R.id.tv_account, "户号: " + map.get("account"));
		setText(R.id.tv_name, "户名: " + map.get("name"));
		setText(R.id.tv_money, "欠费金额: ¥ " + map.get("owe"));
	}
}
