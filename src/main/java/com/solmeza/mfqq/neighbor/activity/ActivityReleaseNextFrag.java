/*
 * Second step of publishing an event: it reuses ApplyDynamicFrag's text box and image picker for
 * the description, limited to one image, and posts everything to sendEvent. onRightClickListener
 * reads the arguments set by ActivityReleaseFrag, adds the picked images as file[] parts and sends
 * the other fields as strings. onConnComplete then shows the success toast and sets RESULT_OK.
 */
package com.solmeza.mfqq.neighbor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;
import com.solmeza.mfqq.neighbor.dynamic.ApplyDynamicFrag;

import java.util.Map;

/**
 * 活动发布----------活动介绍
 */
public class ActivityReleaseNextFrag extends ApplyDynamicFrag {

	@Override
	public void initEvent(Bundle savedInstanceState) {
		// Base setup runs first; this screen's hint, title and button text then replace the base
		// ones.
		super.initEvent(savedInstanceState);
		etDynamic.setHint(R.string.text_enter_activity_introduction);
		setFlexTitle(R.string.text_release_activity);
		setFlexRightText(getString(R.string.text_release));
		mImageMaxNum = 1;
	}


	@Override
	public void onConnComplete(String result, int which, Object[] tag) {
		// Any response that reaches here is reported as success with RESULT_OK.
		sendMessage(null, getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
		setActivityResult(Activity.RESULT_OK,null);
	}

	@Override
	public void onRightClickListener() {
		Map<String, Object> argument = getArgument("from_address", "to_address", "mid_address", "s_limit_num", "s_title", "l_start_time", "l_end_time", "l_end_of_reg_time");
		Log.d("Dsdsdsds",argument.get("from_address").toString()+"ds");

		// Both arrays hold one slot fewer than mDatum, so its last entry is not uploaded; e.g. two
		// entries give one file part.
		String[] keyFile=new String[mDatum.size()-1];
		RequestFileParams.FileParams[] valueFile=new RequestFileParams.FileParams[mDatum.size()-1];
		int i;
		// Each kept entry becomes a FileParams, and every part is sent under the same key file[].
		for (i = 0; i < keyFile.length; i++) {
			valueFile[i]=new RequestFileParams.FileParams(mDatum.get(i),200);
		}
		for (i = 0; i < keyFile.length; i++) {
			keyFile[i]="file[]";
		}

		// The second-based times are turned into strings by concatenation; an empty description
		// sends an empty text field.
		openUrl(Cons.URL.BASE+"/sns/event/sendEvent",new RequestParams(
				new String[]{"sess_id","title","from_address","to_address","mid_address","person_limit","start_time","end_time","deadline","text"},
				new String[]{getSessId(),argument.get("s_title").toString(),argument.get("from_address").toString(), argument.get("to_address").toString(),argument.get("mid_address").toString(),argument.get("s_limit_num").toString(),
						argument.get("l_start_time")+"",argument.get("l_end_time")+"",argument.get("l_end_of_reg_time")+"",
						TextUtils.isEmpty(etDynamic.getText())?"":etDynamic.getText().toString()}),
				new RequestFileParams(keyFile, valueFile));
	}
}
