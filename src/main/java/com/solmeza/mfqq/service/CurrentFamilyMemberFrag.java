/*
 * Lists the entries returned by the my_copy_lock endpoint for the session and the id argument,
 * each showing a lock name, validity date, user name and mobile number. The right bar button opens
 * AddFamilyMemberFrag for a result. When that page returns RESULT_OK under REFRESH_CODE, the list
 * is reloaded, and pull-to-refresh reloads it too.
 */
package com.solmeza.mfqq.service;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

/**当前家庭成员
 *
 */
public class CurrentFamilyMemberFrag extends UltimateMaterialRecyclerFrag {

	/**
	 * Request code used by onRightClickListener and onActivityResult to recognise the add page's
	 * return.
	 */
	static final int REFRESH_CODE = 10;

	@Override
	public void onConnComplete(String result,int flag, Object... tag) {
		Log.i("result", result);
		insertAllData(JsonFormat.formatArray(result,
				"lock_name", "validity", "user_name", "user_mobile"),true);
	}

	@Override
	public void openUrl() {
		// The id argument must be present, or toString throws before the request is sent.
		openUrl(Cons.URL.BASE + "/service/lock/my_copy_lock", new RequestParams(
				new String[] { "sess_id", "id" },
				new String[] { getSessId(), getArgument("id").get("id").toString() }));
	}

	@Override
	public void initFlexibleBar() {
		setFlexTitle("当前家庭成员");
		setOnFlexibleClickListener();
		setFlexRightText("添加");
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		removeCurrentItemDecoration();
		// Clears the default item divider and sets a plain background colour for the list.
		getUltimateRecycler().setRecylerViewBackgroundColor(Color.parseColor("#f0f0f0"));
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				openUrl();
			}
		});


	}

	@Override
	public int getItemViewRes() {
		return R.layout.lay_family_member;
	}

	@Override
	public void onRightClickListener() {
		// String.valueOf turns a missing id into the text "null" instead of throwing.
		String id = String.valueOf(getArgument("id").get("id"));
		startFragmentForResult(new AddFamilyMemberFrag().setArgument(new String[]{"id"}, new Object[]{id}), REFRESH_CODE);
	}


	@Override
	protected void convertItem(Object o, UltimateRecycleHolder holder, int position) {
		Map<String, Object> map = (Map<String, Object>) o;
		holder.setText(R.id.tv_title, "楼道名称:" + map.get("lock_name"));
		// validity is parsed as a long Unix time and shown as year, month and day; a non-numeric
		// value throws NumberFormatException.
		holder.setText(R.id.tv_time, "有效日期:" + DateFormat.formatUnixDate(Long.valueOf(map.get("validity").toString()), "yyyy年MM月dd日"));
		holder.setText(R.id.tv_name, map.get("user_name"));
		holder.setText(R.id.tv_phone_num, "成员电话:" + map.get("user_mobile"));
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REFRESH_CODE:
			// Any other result, such as a cancel, leaves the list as it is.
			if (resultCode == Activity.RESULT_OK) {
				openUrl();
			}
			break;
		}
	}

}
