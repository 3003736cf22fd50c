/*
 * Provides a booking form for one housekeeping category, reusing PropertyServiceFrag's form views
 * and fields. initEvent reads the category id and name from the arguments, uses the name as the
 * title and hides lin_proper_group. On submit it checks the time, the address and that the time
 * lies in the future. It then posts the form fields and any photos to getAppointPath's endpoint
 * with flag 1. A flag-1 reply is parsed and passed to CheckoutSuccessFrag. getAppointPath is
 * protected, so a subclass can override it to send the same form to another path.
 */
package com.solmeza.mfqq.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bellebex.ultimatefram.net.RequestFileParams;
import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.Map;

public class HousekeepingServiceEditFrag extends PropertyServiceFrag
{
	/**
	 * Arguments from the category list, kept so that submit can read "s_cateid".
	 */
	private Map<String, Object> map;

	@Override
	public void initEvent(Bundle savedInstanceState)
	{
		super.initEvent(savedInstanceState);
		map = getArgument(new String[]{"s_cateid", "s_cate_name"});
		setFlexTitle(map.get("s_cate_name").toString());
		setViewVisible(new int[]{R.id.lin_proper_group}, new int[]{View.GONE});
	}

	@Override
	public void onConnComplete(String result, int flag, Object[] tag)
	{
		// Only flag 1, the flag that submit passes, is handled; other replies are ignored.
		if (flag == 1)
		{
			// This local map shadows the argument field within the branch.
			Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"category", "visit_time", "message", "appointid"});
			// category is a nested object, and only its cate_name is passed on.
			Map<String, Object> map1 = JsonFormat.formatJson(map.get("category"), new String[]{"cate_name"});
			replaceFragment(new CheckoutSuccessFrag().setArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"}, new Object[]{map.get("visit_time"), map.get("message"), map1.get("cate_name"), map.get("appointid")}), true);
		}
	}

	protected String getAppointPath()
	{
		return "/service/housekeep/appoint";
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_submit_order:
				// The checks run in order, and the first one that fails shows a toast and stops
				// submission. The future check compares the inherited time value with the current
				// milliseconds.
				if (TextUtils.isEmpty(tvChooseTime.getText().toString()))
					sendMessage(null, getString(R.string.text_please_select_time), null, MessageHandler.WHAT_TOAST);
				else if (TextUtils.isEmpty(tvAddress.getText().toString()))
					sendMessage(null, getString(R.string.text_not_have_address_please_add), null, MessageHandler.WHAT_TOAST);
				else if (time < System.currentTimeMillis())
					sendMessage(null, "预约时间应大于当前时间", null, MessageHandler.WHAT_TOAST);
				else
				{
					// One fewer than the list size, so the trailing placeholder is never
					// uploaded. A list of 1 sends no files.
					String[] fileKeys = new String[mUploadImageAdapter.getDatum().size() - 1];
					RequestFileParams.FileParams[] fileValues = new RequestFileParams.FileParams[mUploadImageAdapter.getDatum().size() - 1];
					int i = 0;
					// i is declared outside the loop so the second loop can reuse it after
					// resetting it.
					for (; i < fileKeys.length; i++)
					{
						// Each of the first size minus one adapter items is wrapped using its
						// string form.
						fileValues[i] = new RequestFileParams.FileParams(mUploadImageAdapter.getItem(i).toString(), 200);
					}
					for (i = 0; i < fileKeys.length; i++)
					{
						// Every file gets the same "file[]" key, so the files go out as repeated
						// parts under one field name.
						fileKeys[i] = "file[]";
					}
					// visit_time is parsed again from the displayed "yyyy-MM-dd HH:mm" text rather
					// than taken from the time field. Contact name and phone come from the parent
					// form.
					openUrl(Cons.URL.BASE + getAppointPath(), new RequestParams(new String[]{"sess_id", "cateid", "contact_name", "mobile", "address", "message", "visit_time"},
							new String[]{getSessId(), map.get("s_cateid").toString(), consigneename, phone, tvAddress.getText().toString(), etIndividual.getText().toString(),
									String.valueOf(DateFormat.parseUnixDate(tvChooseTime.getText().toString(), "yyyy-MM-dd HH:mm"))}), new RequestFileParams(fileKeys, fileValues), 1);
				}
				break;
			default:
				// Any other click falls through to the parent form's handling.
				super.onClick(v);
		}
	}
}
