/*
 * Hold indicator button that mirrors the latest Key passed to onKeyChange. Each run call sets
 * visibility and image. The button is visible while key.isIHold() is true or while the display is
 * connected for the current status. While the key holds, the on image blinks by the I_HOLD bit
 * pattern at the shared LED tick.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import java.util.BitSet;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.common.BasicPattern;
import jp.co.renviza.kt.core.Key;
import jp.co.renviza.kt.core.KeyChangeListener;
import jp.co.renviza.kt.core.KtStatus;
import jp.co.renviza.kt.ui.LedTimerTask;
import jp.co.renviza.kt.ui.app.AndroidKtActivityImpl;
import jp.co.renviza.kt.util.Utils;

public class HoldButton extends ImageButton implements Runnable,
		KeyChangeListener {

	private Drawable onImage = null;
	private Drawable offImage = null;

	private Key key = null;
	private KtStatus status = KtStatus.IDEL;

	public HoldButton(Context context) {

		super(context);
		init();
	}

	public HoldButton(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();
	}

	public HoldButton(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		onImage = getResources().getDrawable(R.drawable.hold_on);
		offImage = getResources().getDrawable(R.drawable.hold_off);
	}

	@Override
	public void run() {

		// Nothing changes until onKeyChange has supplied a key; a status change alone has no
		// effect.
		if (!Utils.isNull(key)) {
			boolean isHoldVisible = false;
			boolean isDisplayConnected = AndroidKtActivityImpl
					.isDisplayConnected(status);
			if (!isDisplayConnected) {
				isHoldVisible = key.isIHold();
			} else {
				isHoldVisible = true;
			}
			setVisibility(isHoldVisible ? View.VISIBLE : View.INVISIBLE);
			// Without a hold the off image is shown, even when a connected display keeps the
			// button visible.
			if (!key.isIHold()) {
				setImageDrawable(offImage);
			} else {
				BitSet pattern = BasicPattern.I_HOLD.asBitSet();
				int tick = LedTimerTask.getTick();
				// BitSet.get returns false for a tick past the last set bit, so such ticks show
				// the off image.
				boolean isOn = pattern.get(tick);
				setImageDrawable(isOn ? onImage : offImage);
			}
		}

		return;
	}

	public void setStatus(KtStatus status) {

		this.status = status;
		return;
	}

	@Override
	public void onKeyChange(Key key) {

		this.key = key;
		return;
	}
}
