/*
 * Report screen built on the feedback page: it checks that a reason was typed, posts the reason
 * with the reported item's type and id, and on reply shows a toast and goes back.
 */
package com.solmeza.mfqq.neighbor.dynamic;

import android.os.Bundle;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.personal_center.FeedBackFrag;

import java.util.Map;

/**
 * 举报：s_flag 是被举报内容的类型（"1" 动态），s_id 是它的id；与意见反馈走同一接口，type 取 s_flag
 */
public class ReportFrag extends FeedBackFrag {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// The feedback screen's setup runs first, and its title and hint are then replaced.
		super.initEvent(savedInstanceState);
		setFlexTitle(R.string.text_report);
		editText.setHint("请输入举报原因");
	}

	@Override
	public void onRightClickListener() {
		// A blank or whitespace-only reason stops here with a toast, and no request is made.
		if (isEmpty(editText.getText().toString().trim())) {
			sendMessage(null, "请输入举报原因", null, MessageHandler.WHAT_TOAST);
			return;
		}
		// Both arguments must be present, because toString() is called on each.
		Map<String, Object> args = getArgument(new String[]{"s_flag", "s_id"});
		openUrl(Cons.URL.BASE + "/user/aboutus/feedback", new RequestParams(new String[]{"sess_id", "type", "id", "content"},
				new String[]{getSessId(), args.get("s_flag").toString(), args.get("s_id").toString(), editText.getText().toString()}));
	}

	@Override
	public void onConnComplete(String result, int flag, Object[] tag) {
		sendMessage(null, "举报成功", null, MessageHandler.WHAT_TOAST);
		// Leaves the page by running the same handler as the back button.
		onLeftClickListener();
	}
}
