/*
 * Shows the user's shared lock keys from the my_share endpoint in a refreshable recycler list,
 * narrowed to one pid when that argument is given. Each row shows the lock name, the share and
 * expiry dates and a note. While the share has not expired, the row also shows a status and a
 * switch. Toggling the switch posts invalid_share_lock with request code 1, and that reply reloads
 * the list through openUrl(). Replies with any other request code fill the list.
 */
package com.solmeza.mfqq.service;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateMaterialRecyclerFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.view.IOSSwitchView;
import com.bellebex.ultimatefram.view.listview.OnRefreshListener;
import com.bellebex.ultimatefram.view.recycleview.adapter.UltimateRecycleHolder;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.DateFormat;

import java.util.Date;
import java.util.Map;

public class MyKeyShare extends UltimateMaterialRecyclerFrag {

	@Override
	public void onConnComplete(String response, int requestCode, Object... tag) {
		switch (requestCode) {
			case 1:
				// After a share is invalidated, the whole list is fetched again so the changed
				// status shows up.
				openUrl();
				break;
			default:
				insertAllData(JsonFormat.formatArray(response, new String[] { "id", "lock_name", "note", "status",
						"share_status", "share_time", "expire_time" }), true);
				break;
		}
	}

	@Override
	public void openUrl() {
		// Without a pid argument only the session id is sent. With one, pid narrows the query.
		if (this.isEmpty(getArgument(new String[] { "pid" }).get("pid"))) {
			openUrl(Cons.URL.BASE + "/service/lock/my_share", new RequestParams(new String[] { "sess_id" },
					new String[] { getSessId() }));
		}
		else {
			openUrl(Cons.URL.BASE + "/service/lock/my_share", new RequestParams(new String[] { "sess_id", "pid" },
					new String[] { getSessId(), getArgument(new String[] { "pid" }).get("pid").toString() }));
		}
	}

	@Override
	public void initFlexibleBar() {
		setFlexTitle("我的钥匙分享");
		setOnFlexibleClickListener();
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		removeCurrentItemDecoration();
		getUltimateRecycler().setRecylerViewBackgroundColor(Color.parseColor("#f0f0f0"));
		setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reuses the same query as the initial load.
				MyKeyShare.this.openUrl();
			}
		});
	}

	@Override
	public int getItemViewRes() {
		return R.layout.layout_key_share;
	}

	@Override
	protected void convertItem(Object item, UltimateRecycleHolder holder, int position) {
		final Map<String, Object> map = (Map<String, Object>) item;
		final IOSSwitchView iosSwitchView = (IOSSwitchView) holder.getView(R.id.switch_key);
		// The server times are multiplied by 1000 before comparison and formatting, so "60"
		// becomes 60000. A missing value becomes 0.
		long shareTime = isEmpty(map.get("share_time")) ? 0 : Long.valueOf(map.get("share_time").toString()) * 1000;
		long expireTime = isEmpty(map.get("expire_time")) ? 0 : Long.valueOf(map.get("expire_time").toString()) * 1000;

		holder.setText(R.id.tv_title, isEmpty(map.get("lock_name")) ? "无" : map.get("lock_name"));
		holder.setText(R.id.tv_share_time,
				"分享日期:" + (isEmpty(map.get("share_time")) ? "无" : DateFormat.formatDate(shareTime, "yyyy年MM月dd日")));
		holder.setText(R.id.tv_expire_time,
				"有效日期:" + (isEmpty(map.get("expire_time")) ? "无" : DateFormat.formatDate(expireTime, "yyyy年MM月dd日")));
		holder.setText(R.id.tv_note, "备注:" + (isEmpty(map.get("note")) ? "无" : map.get("note")));
		long currentTime = new Date().getTime();
		Log.i("currentTime", "" + currentTime);

		// A missing expire_time leaves expireTime at 0, which the current time always exceeds, so
		// such a row is shown as expired.
		if (currentTime < expireTime) {
			// Only a share whose status and share_status are both "0" is in force.
			if ("0".equals(map.get("status").toString()) && "0".equals(map.get("share_status").toString())) {
				holder.setText(R.id.tv_status, "生效中");
				holder.setTextColor(R.id.tv_status, Color.parseColor("#53ccde"));
				iosSwitchView.setOn(true);
			}
			else {
				holder.setText(R.id.tv_status, "已失效");
				holder.setTextColor(R.id.tv_status, Color.parseColor("#b8b9b9"));
				iosSwitchView.setOn(false);
			}
			// The listener is set again on every bind because holders are recycled. It ignores
			// isOn and always posts the invalidation for this row's id.
			iosSwitchView.setOnSwitchStateChangeListener(new IOSSwitchView.OnSwitchStateChangeListener() {

				@Override
				public void onSwitchStateChange(boolean isOn) {
					openUrl(Cons.URL.BASE + "/service/lock/invalid_share_lock", new RequestParams(new String[] { "sess_id",
							"id" }, new String[] { getSessId(), map.get("id").toString() }), 1);

				}
			});
			// The switch area and divider are shown only for unexpired shares. Expired rows hide
			// them below.
			holder.setVisibility(R.id.lin_key_btn, View.VISIBLE);
			holder.setVisibility(R.id.linearView, View.VISIBLE);
		}
		else {

			holder.setVisibility(R.id.lin_key_btn, View.GONE);
			holder.setVisibility(R.id.linearView, View.GONE);
			holder.setText(R.id.tv_status, "已过期");
			holder.setTextColor(R.id.tv_status, Color.parseColor("#b8b9b9"));
		}
	}
}
