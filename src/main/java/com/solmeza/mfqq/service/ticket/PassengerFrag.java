/*
 * Lists the user's saved passengers. openUrl posts the session id to the passenger endpoint, and
 * onConnComplete parses the reply into maps and passes them to insertAllData. convertItem then
 * fills each row with name, mobile and ID number.
 */
package com.solmeza.mfqq.service.ticket;

import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 车票预订的乘车人
 */
public class PassengerFrag extends UltimateRecyclerFrag{
	private TextView tvName;
	private TextView tvPhoneName;
	private TextView tvIdNumber;

	@Override
	protected int setContentView() {
		return R.layout.lay_qby_passenger;
	}

	@Override
	public void initFlexibleBar() {


	}

	@Override
	public void openUrl() {
		// The base openUrl runs first, then the passenger request is sent with no flag.
		super.openUrl();
		openUrl(Cons.URL.BASE+"/service/station/passenger", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}));
	}

	@Override
	public int getItemViewRes() {
		return 0;
	}



	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		// The flag is ignored, so every reply is parsed as the passenger array. id, user_id and
		// IDType are kept but not shown.
		List<Map<String, Object>> maps = JsonFormat.formatArray(result, "id", "user_id", "IDType", "IDNumber", "PassengerName", "Mobile");
		insertAllData(maps);
	}

	@Override
	protected void convertItem(Object data, UltimateRecycleHolder holder, int position) {
		// The keys read here must match those given to formatArray above.
		Map<String, Object> map = (Map<String, Object>) data;
		holder.setText(R.id.tv_qby_name,map.get("PassengerName"));
		holder.setText(R.id.tv_qby_phone_number, map.get("Mobile"));
		holder.setText(R.id.tv_qby_id_number,map.get("IDNumber"));
	}


}
