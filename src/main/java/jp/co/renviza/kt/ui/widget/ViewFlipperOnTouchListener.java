/*
 * Touch listener that turns horizontal swipes into ViewFlipper page changes. ACTION_DOWN records
 * x, and ACTION_UP flips one page when the release point is at least threshold away. A swipe to
 * the right goes to the previous page; a swipe to the left goes to the next. nowScreen tracks the
 * shown page from 0 to maxFlipCount - 1. An optional IsScreenViewable keeps the flip stepping past
 * the pages it rejects.
 */
package jp.co.renviza.kt.ui.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.util.Utils;

public final class ViewFlipperOnTouchListener implements OnTouchListener {

	private static final int MAX_FLIP_COUNT = 3;
	private ViewFlipper flipper = null;
	private Animation[] nextAnimations = new Animation[0];
	private Animation[] previousAnimations = new Animation[0];
	private float threshold = 0f;
	private float x = 0f;
	/**
	 * ビューのフリップ抑止用
	 */
	private IsScreenViewable isScreenViewable = null;
	private int maxFlipCount = 3;
	private int nowScreen = 0;

	public ViewFlipperOnTouchListener(final ViewFlipper flipper,
			int threshold, Animation[] nextAnimations,
			Animation[] previousAnimations, IsScreenViewable isScreenViewable,
			int maxFlipCount) {

		this.flipper = flipper;
		this.threshold = threshold;
		this.nextAnimations = nextAnimations;
		this.previousAnimations = previousAnimations;
		this.isScreenViewable = isScreenViewable;
		this.maxFlipCount = maxFlipCount;
		nowScreen = 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean isComplete = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;

		case MotionEvent.ACTION_UP:
			float currentX = event.getX();
			float scala = Math.abs(x - currentX);
			// A distance equal to threshold counts; with no horizontal movement and threshold 0,
			// neither branch runs.
			if (scala >= threshold) {

				if (x < currentX) {

					// 画面プッシュ
					flipper.setInAnimation(nextAnimations[0]);
					flipper.setOutAnimation(nextAnimations[1]);
					nowScreen--;
					// Example: with maxFlipCount 3 and nowScreen 0, nowScreen becomes 2; if
					// handle(2) is false, the loop flips again and checks 1, stopping after at
					// most three flips.
					if (nowScreen < 0) {
						nowScreen = maxFlipCount - 1;
					}
					if (!Utils.isNull(isScreenViewable)) {
						for (int i = 0; i < maxFlipCount; i++) {
							flipper.showPrevious();
							if (isScreenViewable.handle(nowScreen)) {
								break;
							} else {
								nowScreen--;
								if (nowScreen < 0) {
									nowScreen = maxFlipCount - 1;
								}
							}
						}

					} else {
						flipper.showPrevious();
					}
					isComplete = true;

				} else if (x > currentX) {

					// 画面プル
					flipper.setInAnimation(previousAnimations[0]);
					flipper.setOutAnimation(previousAnimations[1]);
					nowScreen++;
					if (nowScreen == maxFlipCount) {
						nowScreen = 0;
					}

					if (!Utils.isNull(isScreenViewable)) {
						for (int i = 0; i < maxFlipCount; i++) {
							flipper.showNext();
							if (isScreenViewable.handle(nowScreen)) {
								break;
							} else {
								nowScreen++;
								if (nowScreen == maxFlipCount) {
									nowScreen = 0;
								}
							}
						}

					} else {
						flipper.showNext();
					}
					isComplete = true;
				}
			}
			break;
		default:
			break;
		}

		// Events on the three line key groups are always reported consumed, ACTION_DOWN included,
		// so those views keep receiving the gesture up to ACTION_UP.
		switch (v.getId()) {
		case R.id.line_keys_group_at_000:
		case R.id.line_keys_group_at_001:
		case R.id.line_keys_group_at_002:
			isComplete = true;
			break;
		}

		return isComplete;
	}

	/**
	 * Starting from nowScreen, flips forward with the flipper's current animations until handle
	 * accepts a page, at most maxFlipCount times; without an IsScreenViewable, nothing happens.
	 */
	public void flipUntilScreenIsViewable() {

		if (!Utils.isNull(isScreenViewable)) {

			for (int i = 0; i < maxFlipCount; i++) {

				if (isScreenViewable.handle(nowScreen)) {
					break;
				}
				flipper.showNext();
				nowScreen++;
				if (nowScreen == maxFlipCount) {
					nowScreen = 0;
				}
			}
			return;
		}
	}

	/**
	 * Says whether the page at the given index may be shown.
	 */
	public interface IsScreenViewable {

		boolean handle(int screen);
	}

}
