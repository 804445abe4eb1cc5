/*
 * Tracks which gesture the platform GestureDetector reported most recently. Each analyze call
 * passes one MotionEvent to the detector, which calls the nested listener. Every listener callback
 * first clears all six flags and then sets its own, so at most one flag is true at a time. The is*
 * queries read those flags, and a flag stays set until a later callback replaces it, even across
 * events that trigger no callback.
 */
package jp.co.renviza.kt.ui.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public final class GestureAnalyzer {

	private final GestureDetector detector;
	private final OnGestureListener gestureListener;

	/**
	 * The detector and the query methods share one listener instance, so it is kept in a field as
	 * well as passed to the detector.
	 */
	public GestureAnalyzer(Context context) {
		super();
		OnGestureListener listener = new OnGestureListener();
		detector = new GestureDetector(context, listener);
		this.gestureListener = listener;
	}

	/**
	 * Returns this so a query can be chained, e.g. analyze(event).isFling(); the detector's own
	 * handled result is discarded.
	 */
	public GestureAnalyzer analyze(MotionEvent event) {
		detector.onTouchEvent(event);
		return this;
	}

	public boolean isDown() {
		return gestureListener.isDown();
	}

	public boolean isFling() {
		return gestureListener.isFling();
	}

	public boolean isLongPress() {
		return gestureListener.isLongPress();
	}

	public boolean isScroll() {
		return gestureListener.isScroll();
	}

	public boolean isShowPress() {
		return gestureListener.isShowPress();
	}

	public boolean isSingleTapUp() {
		return gestureListener.isSingleTapUp();
	}

	private final static class OnGestureListener implements GestureDetector.OnGestureListener {

		private boolean isDown = false;
		private boolean isShowPress = false;
		private boolean isSingleTapUp = false;
		private boolean isScroll = false;
		private boolean isLongPress = false;
		private boolean isFling = false;

		OnGestureListener() {
		}

		private OnGestureListener init() {
			isDown = false;
			isShowPress = false;
			isSingleTapUp = false;
			isScroll = false;
			isLongPress = false;
			isFling = false;
			return this;
		}

		public boolean isDown() {
			return isDown;
		}

		public boolean isFling() {
			return isFling;
		}

		public boolean isLongPress() {
			return isLongPress;
		}

		public boolean isScroll() {
			return isScroll;
		}

		public boolean isShowPress() {
			return isShowPress;
		}

		public boolean isSingleTapUp() {
			return isSingleTapUp;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			init().isDown = true;
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			init().isFling = true;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			init().isLongPress = true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			init().isScroll = true;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			init().isShowPress = true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			init().isSingleTapUp = true;
			return false;
		}
	}
}
