/*
 * Submits a refund request for a hotel order, with a reason the user types. The order id comes
 * from the fragment arguments, and the submit button posts it with the reason text under flag 1.
 * The flag 1 reply shows a toast, replaces the content with a new HotelOrderDetailsFrag and then
 * goes back.
 */
package com.solmeza.mfqq.service.ticket;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

/**
 * 申请退款
 */
public class ApplyForRefundFrag extends UltimateNetFrag {

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
		case 0:
			break;
		case 1:
			toast("退款申请已提交");
			replaceFragment(new HotelOrderDetailsFrag(), false);
			onLeftClickListener();
			break;
		}
	}

	@Override
	protected int setContentView() {
		return R.layout.lay_apply_for_refund;
	}

	@Override
	protected void initView() {
		setOnFlexibleClickListener();
		setFlexTitle("退款申请");

	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The fragment must be created with arguments holding id; the id is read once here and
		// reused for every later submit.
		Bundle bundle = getArguments();
		final String id = bundle.getString("id");
		final TextView reason = (TextView) findViewById(R.id.edt_qby_tk);

		setOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(
						Cons.URL.BASE + "/hotel/order/refund",
						new RequestParams(new String[] { "sess_id", "id",
								"reason"}, new String[] {
								getSessId(), id, reason.getText().toString()} ),
						1);
			}
		}, R.id.btn_qby_submit);

		super.initEvent(savedInstanceState);
	}
}
