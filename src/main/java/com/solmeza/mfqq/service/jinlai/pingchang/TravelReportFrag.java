/*
 * Lets the user file a report made of a title, an 11-character phone number and one type chosen
 * from a list the server supplies. The no-argument openUrl fetches the types. onConnComplete turns
 * them into rows of two check boxes inside lin_temp, each box tagged with its type id and wired so
 * that only one stays checked. The confirm button's onClick checks the two text fields, reads the
 * tag of the checked box and posts the report with flag 1, whose reply shows a toast and leaves
 * the page.
 */
package com.solmeza.mfqq.service.jinlai.pingchang;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.net.RequestParams;
import com.bellebex.ultimatefram.ui.UltimateNetFrag;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.JsonFormat;
import com.bellebex.ultimatefram.util.MessageHandler;
import com.bellebex.ultimatefram.util.ScreenInfo;
import com.bellebex.ultimatefram.util.UltimateUtils;
import com.solmeza.mfqq.R;
import com.solmeza.mfqq.common.Cons;

import java.util.List;
import java.util.Map;

/**
 * 在途报---添加
 */
public class TravelReportFrag extends UltimateNetFrag implements
		View.OnClickListener{

	

	@Override
	protected int setContentView() {
		return R.layout.lay_travel_report;
	}

	@Override
	protected void initView() {

	}

	@Override
	public void initEvent(Bundle savedInstanceState) {
		super.initEvent(savedInstanceState);
		setOnFlexibleClickListener();

		compatTextSize(R.id.et_title, R.id.et_phone_num);
		setOnClick(this, R.id.tv_affirm);
	}

	@Override
	public void onClick(View v) {

		// The checks run in order: an empty title stops first, then the phone must be non-empty
		// and exactly 11 characters long, and anything else, such as 10 digits, falls to the last
		// branch.
		if (isEmpty(getTextViewText(R.id.et_title))) {
			sendMessage(null, "请输入标题或意见!", null, MessageHandler.WHAT_TOAST);
		} else if (!isEmpty(getTextViewText(R.id.et_phone_num))
				&& getTextViewText(R.id.et_phone_num).length() == 11) {
			LinearLayout linTemp = (LinearLayout) findViewById(R.id.lin_temp);
			int lineChildCount = linTemp.getChildCount();
			Object type_id = null;
			// Scans every row and every box; if more than one were checked, the last one found
			// would win, though the check listener keeps at most one checked.
			for (int i = 0; i < lineChildCount; i++) {
				LinearLayout linGroup = (LinearLayout) linTemp.getChildAt(i);
				int childCount = linGroup.getChildCount();
				for (int j = 0; j < childCount; j++) {
					if (((CheckBox) linGroup.getChildAt(j)).isChecked()) {
						type_id = linGroup.getChildAt(j).getTag();
					}
				}
			}

			if (isEmpty(type_id)) {
				toast("请选择举报类型");
			} else {
				// type_id is the server's id taken from the chosen box's tag; flag 1 sends the
				// reply to the success branch of onConnComplete.
				openUrl(Cons.URL.BASE + "/service/report/add", new RequestParams(
						new String[] { "sess_id", "content", "type_id",
								"phone" }, new String[] { getSessId(),
								getTextViewText(R.id.et_title), UltimateUtils
										.getString(type_id),
								getTextViewText(R.id.et_phone_num) }),
						1);
			}
		} else {
			sendMessage(null, "请填写手机号!", null, MessageHandler.WHAT_TOAST);
		}
	}

	@Override
	public boolean isShowProgress(int type) {
		return true;
	}

	@Override
	public void openUrl() {
		openUrl(Cons.URL.BASE + "/service/report/type",
				new RequestParams(new String[] { "sess_id" },
						new String[] { getSessId() }));
	}

	@Override
	public void onConnComplete(String result, int flag, Object... tag) {
		switch (flag) {
		// Any flag other than 1 is treated as the type-list reply requested by openUrl().
		default:
			List<Map<String, Object>> alists = JsonFormat.formatAllArray(result);
			final LinearLayout linTemp = (LinearLayout) findViewById(R.id.lin_temp);
			LinearLayout lin = null;
			for (int i = 0; i < alists.size(); i++) {
				Map<String, Object> map = alists.get(i);
				// Even indices start a new horizontal row and odd indices reuse the row made just
				// before, so five types give rows of 2, 2 and 1.
				if (i % 2 == 0) {
					lin = new LinearLayout(getContext());
					lin.setOrientation(LinearLayout.HORIZONTAL);
					lin.setLayoutParams(new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					lin.setPadding(0, (int) ScreenInfo.dip2Px(5), 0, 0);
					linTemp.addView(lin);
				}
				StateListDrawable bg = new StateListDrawable();
				bg.addState(new int[] { android.R.attr.state_checked, },
						getDrawable(R.drawable.icon_hp_selected));
				bg.addState(new int[] {}, getDrawable(R.drawable.icon_hp_normal));

				final CheckBox rb = new CheckBox(getContext());
				rb.setId(i + 10);
				// Zero width with weight 1 makes the two boxes of a row share its width equally.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				if (i % 2 == 0) {
					params.leftMargin = (int) ScreenInfo.dip2Px(10);
				}

				rb.setLayoutParams(params);
				rb.setText(UltimateUtils.getString(map.get("name")));
				// The tag carries the type id that onClick later sends as type_id.
				rb.setTag(map.get("id"));
				rb.setTextColor(getColor(R.color.c_333333));
				rb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						Compatible.compatTextSize(44));
				rb.setButtonDrawable(bg);
				rb.setPadding((int) ScreenInfo.dip2Px(15), 0, 0, 0);

				rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int lineChildCount = linTemp.getChildCount();
						for (int i = 0; i < lineChildCount; i++) {
							LinearLayout linGroup = (LinearLayout) linTemp
									.getChildAt(i);
							int childCount = linGroup.getChildCount();
							for (int j = 0; j < childCount; j++) {
								// Clearing the box that was checked before fires that box's own
								// listener, which clears every box except itself, this one
								// included; boxes that were already unchecked do not fire.
								if (((CheckBox) linGroup.getChildAt(j)) != buttonView) {
									((CheckBox) linGroup.getChildAt(j))
											.setChecked(false);
								}
							}
						}

						// Restores the box the user just checked after the nested listener above
						// has cleared it.
						if (isChecked)
							buttonView.setChecked(true);
					}
				});
				// Checking the first type preselects it, so a type_id exists whenever the list is
				// not empty.
				if (i == 0) {
					rb.setChecked(true);
				}
				lin.addView(rb);
			}
			break;
		case 1:
			sendMessage(null, "提交成功!", null, MessageHandler.WHAT_TOAST);
			onLeftClickListener();
			break;
		}
	}
}
