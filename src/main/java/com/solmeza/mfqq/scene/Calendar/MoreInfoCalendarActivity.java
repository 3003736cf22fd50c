/*
 * Builds a month-by-month calendar in code from the JSON array of sale dates in the "date" extra,
 * then returns the date the user taps. onCreate collects the dates into a sorted TreeSet and walks
 * them, calling addMonth once for each new yyyy-MM prefix. As a result only months that contain a
 * sale date are drawn, in ascending order. addMonth lays out rows of seven weighted cells using
 * row, weight and cell. Only sale-date cells get a tag and the click listener, and onClick returns
 * that tag.
 */
package com.solmeza.mfqq.scene.Calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

/**
 * 可售日期日历：按月显示，只有可售日期（extra "date"，"yyyy-MM-dd"的JSON数组）可选，
 * 选中后以 resultCode 1 和 extra "data" 返回该日期
 */
public class MoreInfoCalendarActivity extends Activity implements View.OnClickListener {
	/**
	 * Column headers from Sunday to Saturday, in the same order as Calendar.DAY_OF_WEEK values 1
	 * to 7.
	 */
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * The same instance parses the incoming dates and formats each drawn day, so cell dates
	 * compare equal to the strings in the set.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("选择日期");
		// TreeSet sorts the strings and drops duplicates. For zero-padded yyyy-MM-dd strings,
		// string order is the same as date order.
		TreeSet<String> saleDates = new TreeSet<>();
		String json = getIntent().getStringExtra("date");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					saleDates.add(array.getString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LinearLayout months = new LinearLayout(this);
		months.setOrientation(LinearLayout.VERTICAL);
		String shownMonth = null;
		for (String date : saleDates) {
			Calendar day = Calendar.getInstance();
			try {
				day.setTime(format.parse(date));
			} catch (ParseException e) {
				// An entry that fails to parse is skipped and never opens a month.
				continue;
			}
			// The first seven characters are the yyyy-MM part. Because the set is sorted, all
			// dates of one month are adjacent, so each month is added only once.
			String month = date.substring(0, 7);
			if (!month.equals(shownMonth)) {
				shownMonth = month;
				addMonth(months, day, saleDates);
			}
		}
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.addView(months);
		setContentView(scrollView);
	}

	private void addMonth(LinearLayout months, Calendar anyDay, TreeSet<String> saleDates) {
		// Works on a clone so the caller's Calendar stays unchanged, then moves to the first day
		// of the month.
		Calendar cal = (Calendar) anyDay.clone();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		TextView title = cell(String.format(Locale.CHINA, "%d年%d月", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1), false);
		title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		title.setPadding(30, 20, 0, 20);
		months.addView(title);
		LinearLayout week = row(months);
		for (String w : WEEK) {
			week.addView(cell(w, false), weight());
		}
		int month = cal.get(Calendar.MONTH);
		LinearLayout line = row(months);
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7. A month that starts on a Wednesday (4)
		// therefore gets three blank cells before day 1.
		for (int i = 1; i < cal.get(Calendar.DAY_OF_WEEK); i++) {
			line.addView(cell("", false), weight());
		}
		// Stepping one day at a time ends when the calendar rolls into the next month.
		while (cal.get(Calendar.MONTH) == month) {
			String date = format.format(cal.getTime());
			TextView day = cell(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), saleDates.contains(date));
			if (saleDates.contains(date)) {
				day.setTag(date);
				day.setOnClickListener(this);
			}
			line.addView(day, weight());
			// Saturday closes a row, and the new row starts on Sunday.
			if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				line = row(months);
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		// Pads the last row to seven cells so its days line up with the columns above. A row left
		// empty because the month ended on a Saturday stays empty.
		while (line.getChildCount() > 0 && line.getChildCount() < 7) {
			line.addView(cell("", false), weight());
		}
	}

	private LinearLayout row(LinearLayout parent) {
		LinearLayout row = new LinearLayout(this);
		parent.addView(row);
		return row;
	}

	private LinearLayout.LayoutParams weight() {
		return new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
	}

	private TextView cell(String text, boolean onSale) {
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 24, 0, 24);
		tv.setTextColor(onSale ? Color.WHITE : Color.parseColor("#999999"));
		if (onSale) {
			tv.setBackgroundColor(Color.parseColor("#53ccde"));
		}
		return tv;
	}

	@Override
	public void onClick(View v) {
		// Only sale-date cells carry this listener, so the tag is always one of the set's date
		// strings. The result code is 1, not RESULT_OK.
		setResult(1, new Intent().putExtra("data", v.getTag().toString()));
		finish();
	}
}
