/*
 * A PopupWindow that shows one line of caution text above a given view, with their right edges
 * aligned. Its size is estimated from the text size, the paddings and the stored message rather
 * than from a measured layout. For that reason setText must run before showPopupAboveView.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.renviza.kt.R;

/**
 * 注意表示用のPopupWindowのサブクラスです。
 */
public class CautionPopupWindow extends PopupWindow {
	
	/** ポップアップウィンドウの外見 */
	private LinearLayout popupView = null;
	
	/** ポップアップのテキストビュー */
	private TextView popupTextView = null;
	
	/** ポップアップに表示されるテキスト */
	private String popupMessage = null;

	/**
	 * コンストラクタ
	 */
	public CautionPopupWindow(Context context) {
		// ポップアップ画面定義
		this.popupView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.onhook_confirmation_popup, null);
        // The text view is kept so setText and the size estimates can reach it.
        this.popupTextView = (TextView) this.popupView.findViewById(R.id.text_onhook_confirmation);

		// ポップアップ設定反映
        setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		setContentView(this.popupView);
	}
	
	/**
	 * 表示するテキストを設定します。
	 * @param text 表示テキスト
	 */
	public void setText(String text) {
		// The message is stored as well because getTextViewWidth measures it with its own Paint.
		this.popupTextView.setText(text);
		this.popupMessage = text;
	}
	
	/**
	 * ビュー全体の高さを返します。
	 * @return ビューの高さ
	 */
	public int getTextViewHeight() {
		// The height covers one line of text: the text size in pixels rounded up, plus the top and
		// bottom paddings of the text view and the container. For example, a size of 20.5 with
		// paddings 4, 4, 8 and 8 gives 21 + 24 = 45.
		float textSize = this.popupTextView.getTextSize();
		int margine = this.popupTextView.getPaddingTop()
			+ this.popupTextView.getPaddingBottom()
			+ this.popupView.getPaddingTop()
			+ this.popupView.getPaddingBottom();
		int textViewHeight = (int)Math.ceil(textSize);
		return (textViewHeight + margine);
	}

	/**
	 * ビュー全体の幅を返します。
	 * @return ビューの幅
	 */
	public int getTextViewWidth() {
		float textSize = this.popupTextView.getTextSize();
		int margine = this.popupTextView.getPaddingLeft()
			+ this.popupTextView.getPaddingRight()
			+ this.popupView.getPaddingLeft()
			+ this.popupView.getPaddingRight();
		// A fresh Paint with the same text size measures the message width; only the size is
		// copied from the text view.
		Paint paint = new Paint();
		paint.setTextSize(textSize);
		int textWidth = (int)Math.ceil(paint.measureText(this.popupMessage));
		return (textWidth + margine);
	}
	
	/**
	 * 指定したビューの上に表示させます。
	 * @param view ビュー
	 */
	public void showPopupAboveView(View view) {
		int h_popup = this.getTextViewHeight(); // ポップアップの高さ
		int w_popup = this.getTextViewWidth();  // ポップアップの幅
		int h_onhook = view.getHeight();  // 基準ビューの高さ
		// showAsDropDown places the popup below the anchor. Moving it up by the anchor's height
		// plus the popup's height puts it directly above the anchor.
		int offset_y = - (h_popup + h_onhook);
		int w_onhook = view.getWidth();  // 基準ビューの幅
		// Shifting left by the popup width minus the anchor width aligns the right edges. For
		// example, a 200-pixel popup over an 80-pixel view gives an offset of -120.
		int offset_x = - (w_popup - w_onhook);
		
		// 表示
		this.showAsDropDown(view, offset_x, offset_y);
	}

}
