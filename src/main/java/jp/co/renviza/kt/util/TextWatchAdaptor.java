package jp.co.renviza.kt.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 何もしない {@link TextWatcher}. Subclasses override only what they need.
 */
public class TextWatchAdaptor implements TextWatcher {

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void afterTextChanged(Editable s) {
	}

}
