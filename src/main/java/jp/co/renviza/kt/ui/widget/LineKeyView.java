/*
 * Line key widget whose lamp image follows the latest Key received through onKeyChange. Each run
 * call reads the bit of the key's pattern at the shared LED tick. A set bit shows the green or red
 * image to match the key's color; a clear bit shows the off image. The image button and its label
 * are fetched through AndroidUtils.viewOf by id each time they are needed. The listener setters
 * forward each listener to both, so a touch on either part reaches the same handler.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.BitSet;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicColor;
import jp.co.renviza.kt.common.Color;
import jp.co.renviza.kt.common.Pattern;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.ui.LedTimerTask;
import jp.co.renviza.kt.util.AndroidUtils;
import jp.co.renviza.kt.util.Utils;

public class LineKeyView extends LinearLayout implements KeyChangeListener,
		Runnable {

	private Key key;
	private Drawable offDrawable = null;
	private Drawable greenDrawable = null;
	private Drawable redDrawable = null;

	public LineKeyView(Context context) {
		super(context);
		init();
	}

	public LineKeyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LineKeyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		offDrawable = getResources().getDrawable(R.drawable.lk_free);
		greenDrawable = getResources().getDrawable(R.drawable.lk_i_use);
		redDrawable = getResources().getDrawable(R.drawable.busy);
	}

	/**
	 * These getters call through to the key, so onKeyChange must have supplied one first.
	 */
	public Color getColor() {
		return key.getColor();
	}

	public Pattern getPattern() {
		return key.getPattern();
	}

	@Override
	public void onKeyChange(Key key) {
		this.key = key;
	}

	@Override
	public void run() {
		if (!Utils.isNull(key)) {
			BitSet pattern = key.getPattern().asBitSet();
			int tick = LedTimerTask.getTick();
			boolean isOn = pattern.get(tick);
			// A set bit with a color other than green or red leaves the image as it was.
			if (isOn) {
				if (key.getColor() == BasicColor.GREEN) {
					getImgButton0().setImageDrawable(greenDrawable);
				} else if (key.getColor() == BasicColor.RED) {
					getImgButton0().setImageDrawable(redDrawable);
				}
			} else {
				getImgButton0().setImageDrawable(offDrawable);
			}
		}
	}

	private ImageButton getImgButton0() {

		return (ImageButton) AndroidUtils.viewOf(this, R.id.line_key);
	}

	private TextView getTextView0() {

		return (TextView) AndroidUtils.viewOf(this, R.id.line_key_text);
	}

	public void setOffDrawable(Drawable offDrawable) {

		// Shows the new off image at once; the next run that reads a set bit replaces it.
		this.offDrawable = offDrawable;
		getImgButton0().setImageDrawable(this.offDrawable);
	}

	public void setText(String text) {

		getTextView0().setText(text);
	}

	public void setTextBackGround(Drawable imageDrawable) {

		getTextView0().setBackgroundDrawable(imageDrawable);
	}

	/**
	 * {@link OnTouchListener} のイベントリスナを設定します
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		// With the parent and both children set, a touch is handled the same whichever part it
		// lands on.
		super.setOnTouchListener(l);
		// 子Viewにも設定する
		getImgButton0().setOnTouchListener(l);
		getTextView0().setOnTouchListener(l);
	}

	/**
	 * {@link android.view.View.OnClickListener} のイベントリスナを設定します
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// 子Viewにも設定する
		getImgButton0().setOnClickListener(l);
		getTextView0().setOnClickListener(l);
	}

	/**
	 * {@link OnDragListener} のイベントリスナを設定します
	 */
	@Override
	public void setOnDragListener(OnDragListener l) {
		super.setOnDragListener(l);
		// 子Viewにも設定する
		getImgButton0().setOnDragListener(l);
		getTextView0().setOnDragListener(l);
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {

		super.setOnLongClickListener(l);
		// 子Viewにも設定する
		getImgButton0().setOnLongClickListener(l);
		getTextView0().setOnLongClickListener(l);
	}

}
