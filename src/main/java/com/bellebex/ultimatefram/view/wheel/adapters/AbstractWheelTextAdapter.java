package com.bellebex.ultimatefram.view.wheel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.ultimatefram.view.textview.CompatTextView;

/**
 * Wheel adapter whose items are one-line texts (CompatTextViews, so text sizes are in compat
 * units). Subclasses give the count and the texts, and may restyle each text in modifyTextView.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	private static final int DEFAULT_TEXT_SIZE = 48;
	private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#343434");

	protected final Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView textView = convertView instanceof TextView ? (TextView) convertView : createTextView();
		CharSequence text = getItemText(index);
		textView.setText(text == null ? "" : text);
		return textView;
	}

	private TextView createTextView() {
		TextView textView = new CompatTextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		textView.setTextSize(DEFAULT_TEXT_SIZE);
		textView.setTextColor(DEFAULT_TEXT_COLOR);
		modifyTextView(textView);
		return textView;
	}

	/** Restyles a newly made item text (size, colour ...). */
	protected void modifyTextView(TextView view) {
	}
}
