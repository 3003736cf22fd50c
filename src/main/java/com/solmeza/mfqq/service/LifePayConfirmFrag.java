package com.solmeza.mfqq.service;

import android.view.View;

import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;

/**
 * 确认缴纳费用界面
 */
public class LifePayConfirmFrag extends UltimateNetFrag implements View.OnClickListener {

	/**
	 * LifePayFrag opens this screen and passes the raw query_owe response in the argument
	 * s_result.
	 */
	@Override
	public void onClick(View v) {

	}

	@Override
	public int setContentView() {
		return R.layout.lay_life_pay_confirm;
	}

	@Override
	public void initView() {
	}

	@Override
	public void onConnComplete(String response, int requestCode, Object... tag) {
	}
}
