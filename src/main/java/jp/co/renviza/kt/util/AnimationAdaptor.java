package jp.co.renviza.kt.util;

import android.view.animation.Animation;

/**
 * 何もしない {@link Animation.AnimationListener}. Subclasses override only what they need.
 */
public class AnimationAdaptor implements Animation.AnimationListener {

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

}
