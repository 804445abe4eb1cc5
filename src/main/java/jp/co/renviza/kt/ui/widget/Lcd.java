/*
 * Four-row LCD display built from read-only EditText rows that init inflates and adds once.
 * onLcdChange copies each AttributedString line to the row with the same index. Characters that
 * carry TextAttribute.SWAP_COLORS are drawn black on white. Lines beyond the fourth are dropped,
 * and rows with no matching line keep their previous text.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.List;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.core.LcdChangeListener;
import jp.co.renviza.kt.util.Utils;

public final class Lcd extends LinearLayout implements LcdChangeListener {

	private List<EditText> textViews = Utils.newLinkedList();

	public Lcd(Context context) {
		super(context);
		init();
	}

	public Lcd(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Lcd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public void onLcdChange(List<AttributedString> lcdDisplayData) {
		for (int i = 0; i < lcdDisplayData.size(); i++) {
			AttributedString data = lcdDisplayData.get(i);
			// With five lines only indexes 0 to 3 are written; with two lines, rows 2 and 3 are
			// left untouched.
			if (i >= textViews.size()) {
				break;
			}
			EditText view = textViews.get(i);
			AttributedCharacterIterator ite = data.getIterator();
			// Span offsets come from the iterator over data, so the erased text must keep data's
			// character positions for the reversed ranges to line up.
			SpannableString text = new SpannableString(
					Utils.eraseAttribute(data));
			for (char ch = ite.first(); ch != AttributedCharacterIterator.DONE; ch = ite
					.next()) {
				Object swapColors = ite
						.getAttribute(TextAttribute.SWAP_COLORS);
				if (!Utils.isNull(swapColors)) {
					// 文字色と背景色が逆
					int attRunStart = ite.getRunStart(TextAttribute.SWAP_COLORS);
					int attRunLimit = ite.getRunLimit(TextAttribute.SWAP_COLORS);
					int swapBgColor = android.graphics.Color.WHITE;
					int swapColor = android.graphics.Color.BLACK;
					BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(
							swapBgColor);
					text.setSpan(bgColorSpan, attRunStart, attRunLimit,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ForegroundColorSpan fgColorSpan = new ForegroundColorSpan(
							swapColor);
					text.setSpan(fgColorSpan, attRunStart, attRunLimit,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			view.setTextKeepState(text);
		}
	}

	private void init() {
		textViews.add(newTextView());
		textViews.add(newTextView());
		textViews.add(newTextView());
		textViews.add(newTextView());
		for (TextView textView : textViews) {
			// In a vertical layout, height 0 with weight 1 gives each of the four rows an equal
			// share of the height.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					0);
			params.weight = 1;
			addView(textView, params);
		}
	}

	private EditText newTextView() {
		// Inflated without a parent, so the XML layout params are dropped and init supplies them;
		// TYPE_NULL and the disabled state keep the row from taking typed input.
		EditText editText = (EditText) LayoutInflater.from(getContext())
				.inflate(R.layout.lcd_oneline, null);
		editText.setInputType(InputType.TYPE_NULL);
		editText.setEnabled(false);
		return editText;
	}
}
