/*
 * Builds its whole child tree in code: a padded inner box holding the icon and an EditText that
 * takes the remaining width, followed by the cancel text. Callers reach the input only through the
 * forwarding setters and getText/setText. They learn of cancel taps through one OnCancelListener.
 */
package com.bellebex.ultimatefram.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.ScreenInfo;

/**
 * Search box for a title bar: a search icon and a one-line input (keyboard action "search"), with
 * a "cancel" text to its right. Focus given to this view goes to the input.
 */
public class CompatSearchView extends LinearLayout {
	private final LinearLayout searchBox;
	private final EditText editText;
	private final TextView cancelView;
	private OnCancelListener onCancelListener;

	public CompatSearchView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// The layout itself takes focus only when no child wants it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		// One 8dp step in pixels gives the box's side padding and the gap before the cancel text,
		// and half of it sits before the input text.
		int padding = (int) ScreenInfo.dip2Px(8);

		searchBox = new LinearLayout(context);
		searchBox.setOrientation(HORIZONTAL);
		searchBox.setGravity(Gravity.CENTER_VERTICAL);
		searchBox.setPadding(padding, 0, padding, 0);
		ImageView icon = new ImageView(context);
		icon.setImageResource(android.R.drawable.ic_menu_search);
		int iconSize = (int) ScreenInfo.dip2Px(20);
		searchBox.addView(icon, new LayoutParams(iconSize, iconSize));

		editText = new EditText(context);
		// With its own background removed, the input shows the box background set by
		// setSearchViewBackgroundResource.
		editText.setBackgroundDrawable(null);
		editText.setSingleLine(true);
		// Single-line plain text with the search action puts a search key on the keyboard; its
		// press reaches the listener from setOnEditorActionListener.
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(42));
		editText.setTextColor(getResources().getColor(R.color.c_343434));
		editText.setHintTextColor(getResources().getColor(R.color.c_999999));
		editText.setPadding(padding / 2, 0, 0, 0);
		// Width 0 with weight 1 lets the input fill whatever the icon leaves in the box.
		searchBox.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		// The box likewise takes the width the cancel text leaves, at a fixed 32dp height.
		addView(searchBox, new LayoutParams(0, (int) ScreenInfo.dip2Px(32), 1));

		cancelView = new TextView(context);
		cancelView.setText(R.string.text_cancel);
		cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Compatible.compatTextSize(42));
		cancelView.setTextColor(getResources().getColor(R.color.c_343434));
		cancelView.setPadding(padding, 0, 0, 0);
		cancelView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the tap does nothing; the view neither hides nor clears
				// itself.
				if (onCancelListener != null) {
					onCancelListener.onCancel();
				}
			}
		});
		addView(cancelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCancelVisibility(int visibility) {
		cancelView.setVisibility(visibility);
	}

	public void setSearchViewBackgroundResource(int resId) {
		searchBox.setBackgroundResource(resId);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
		editText.setOnEditorActionListener(listener);
	}

	public void setOnCancelClickListener(OnCancelListener onCancelListener) {
		this.onCancelListener = onCancelListener;
	}

	public String getText() {
		return editText.getText().toString();
	}

	public void setText(String text) {
		editText.setText(text);
		// The cursor moves to the end of the new text; setText(null) leaves an empty field with
		// the cursor at 0.
		editText.setSelection(editText.getText().length());
	}

	public interface OnCancelListener {
		void onCancel();
	}
}
