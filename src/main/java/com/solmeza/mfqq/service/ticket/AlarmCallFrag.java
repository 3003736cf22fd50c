/*
 * Shows a list of alarm phone numbers under a header and lets the user call one. openUrl requests
 * the list with flag 1, and onConnComplete keeps each row's id, telephone and note and inserts
 * them into the list. Tapping a row's phone icon first posts the number to alarm/add with flag 2,
 * whose reply is only logged, and then opens the dialer with that number.
 */
package com.solmeza.mfqq.service.ticket;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.bellebex.ultimatefram.app.UltimateService;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 一键报警
 */
public class AlarmCallFrag extends UltimateRecyclerFrag {

	@Override
	public void initFlexibleBar() {
		setOnFlexibleClickListener();
		setFlexTitle("一键报警");
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
		case 1:
			List<Map<String, Object>> alists = JsonFormat.formatArray(result,
					"id", "telephone", "note");
			insertAllData(alists);
			break;
		case 2:
			Log.d("AlarmCallFrag", result);

			break;
		}
		Log.d("AlarmCallFrag", result);
		// Every reply is passed to the parent after the handling for its flag.
		super.onConnComplete(result, flag, tag);

	}

	@Override
	public int getItemViewRes() {
		return R.layout.item_alarm_call;
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.header_lay, null);
		addHeaderView(view);
		super.initEvent(savedInstanceState);
	}

	@Override
	protected void convertItem(Object item, UltimateRecycleHolder mHolder,
	int position) {
		// Items are the maps built by formatArray for the flag 1 reply.
		final Map<String, Object> map = (Map<String, Object>) item;
		mHolder.setText(R.id.tv_note, map.get("note"));
		mHolder.setOnClickListener(R.id.text_ic_phone,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// map.get("telephone") must not be null here, because toString is called
						// on it.
						openUrl(Cons.URL.BASE
								+ "/service/alarm/add",
								new RequestParams(new String[] { "sess_id",
										"telephone" }, new String[] {
										getSessId(),
										map.get("telephone").toString() }),
								2);
						UltimateService.callDial(getContext(),UltimateUtils.getString(map.get("telephone")));
					}
				});

	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/service/alarm/index",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }), 1);

		Log.d("AlarmCallFrag",
				"url = " + Cons.URL.BASE + "/servicealarm/index , sess_id = "
						+ getSessId());
		super.openUrl();
	}
}
