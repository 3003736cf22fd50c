/*
 * Loads the communities the user can apply to, lets the user pick one from a list dialog, checks
 * name, room and phone, and then posts the application. Both requests go through openUrl with a
 * flag, COMMUNITY or APPLY. onConnComplete uses that flag to either store the community list or
 * toast and leave the page. The chosen community's departid is kept in departId, which the submit
 * path requires.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.view.dialog.IOSListDialog;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.util.PhoneFormatCheckUtils;

import java.util.List;
import java.util.Map;

/**
 * 申请钥匙：选择所在小区，填写姓名、房号和手机号，提交给物业审核
 */
public class ApplyForKey extends UltimateNetFrag implements View.OnClickListener, IOSListDialog.OnIOSItemClickListener {
	/**
	 * Request flags passed to openUrl and read back in onConnComplete.
	 */
	private static final int COMMUNITY = 1, APPLY = 2;
	private List<Map<String, Object>> communities;
	/**
	 * Stays null until a community is picked in the dialog; submit refuses to send while it is
	 * null.
	 */
	private String departId;

	@Override
	protected int setContentView() {
		return R.layout.lay_apply_for_key;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setFlexTitle("申请钥匙");
		setOnFlexibleClickListener();
		setOnClick(this, R.id.tv_community, R.id.tv_submit);
		super.initEvent(savedInstanceState);
	}

	@Override
	public void openUrl() {
		// The no-argument openUrl fetches the community list and tags the reply with the COMMUNITY
		// flag.
		openUrl(Cons.URL.BASE + "/service/lock/get_community", new RequestParams(new String[]{"sess_id"}, new String[]{getSessId()}), COMMUNITY);
	}

	@Override
	public boolean isShowProgress(int which) {
		return true;
	}

	@Override
	public void onConnComplete(String result, int which, Object... tag) {
		// Any flag other than COMMUNITY is treated as a finished application.
		if (which == COMMUNITY) {
			communities = JsonFormat.formatArray(result, new String[]{"departid", "name"});
		} else {
			sendMessage(null, "申请已提交，请等待审核", null, MessageHandler.WHAT_TOAST);
			hideInput();
			onLeftClickListener();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_community) {
			// Checked before the dialog is built, so no dialog opens without items.
			if (isEmpty(communities)) {
				sendMessage(null, "暂无可申请的小区", null, MessageHandler.WHAT_TOAST);
				return;
			}
			IOSListDialog dialog = new IOSListDialog(getActivity());
			for (Map<String, Object> community : communities) {
				dialog.addListItem(community.get("name").toString(), 0);
			}
			showDialog(1, dialog.setOnIOSItemClickListener(this));
		} else if (departId == null) {
			sendMessage(null, "请选择小区", null, MessageHandler.WHAT_TOAST);
		} else if (isEmpty(getTextViewText(R.id.et_name)) || isEmpty(getTextViewText(R.id.et_room))) {
			sendMessage(null, "请完善信息!", null, MessageHandler.WHAT_TOAST);
		} else if (!PhoneFormatCheckUtils.isPhoneLegal(getTextViewText(R.id.et_phone_num))) {
			sendMessage(null, "请输入正确的手机号", null, MessageHandler.WHAT_TOAST);
		} else {
			openUrl(Cons.URL.BASE + "/service/lock/apply", new RequestParams(new String[]{"sess_id", "departid", "name", "room", "mobile"},
					new String[]{getSessId(), departId, getTextViewText(R.id.et_name), getTextViewText(R.id.et_room), getTextViewText(R.id.et_phone_num)}), APPLY);
		}
	}

	@Override
	public void onIOSItemClick(IOSListDialog.IOSListItem data, TextView item, int position, Object tag) {
		// The dialog items were added in the same order as communities, so the item position
		// indexes the matching community.
		departId = communities.get(position).get("departid").toString();
		setText(R.id.tv_community, data.getText());
	}
}
