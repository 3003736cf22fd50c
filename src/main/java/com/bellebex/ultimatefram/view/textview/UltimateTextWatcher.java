package com.bellebex.ultimatefram.view.textview;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the finished edit, with whether the text is now empty.
 */
public class UltimateTextWatcher implements TextWatcher {
	private final OnTextChangedListener listener;

	public UltimateTextWatcher(OnTextChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			listener.onTextChanged(s, TextUtils.isEmpty(s));
		}
	}

	public interface OnTextChangedListener {
		void onTextChanged(Editable editable, boolean isEmpty);
	}
}
