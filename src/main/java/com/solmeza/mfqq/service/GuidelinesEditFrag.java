/*
 * Reuses the HousekeepingServiceEditFrag form, adds a right-bar button that shows a guide dialog,
 * and overrides getAppointPath so the form posts to a different path.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.text.Html;

import com.bellebex.ultimatefram.view.dialog.IOSAlertDialog;

import java.util.Map;

/**
 * 政务办事预约：与家政服务预约相同的表单（时间、地址、需求、图片），提交到政务预约；
 * 右上角"指南"显示该事项的办事指南（s_text 标题，s_content 内容）
 */
public class GuidelinesEditFrag extends HousekeepingServiceEditFrag {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setFlexRightText("指南");
		// Calling the handler here shows the guide dialog once as soon as the page opens, as well
		// as on each later tap.
		onRightClickListener();
	}

	@Override
	public void onRightClickListener() {
		Map<String, Object> guide = getArgument(new String[]{"s_text", "s_content"});
		// fromHtml followed by toString drops the HTML markup of s_content and keeps only its
		// text.
		showDialog(7, new IOSAlertDialog(getActivity()).setTitle(guide.get("s_text").toString())
				.setMessage(Html.fromHtml(guide.get("s_content").toString()).toString()).setSingleOk(true));
	}

	@Override
	protected String getAppointPath() {
		return "/service/Government/appoint";
	}
}
