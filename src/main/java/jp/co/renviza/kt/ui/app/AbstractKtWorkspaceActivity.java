/*
 * Workspace screen that shows a fixed number of drag-and-drop pages in a ViewFlipper, together
 * with a row of page indicator buttons and an optional bottom area supplied by the subclass.
 * onCreate loads the slide animations and the indicator drawables before it builds the pages, so
 * that refreshPageButtons can use them. Every touch passes through onFlipEvent first. There, a
 * horizontal swipe of at least FLIP_THRESHOLD pixels over the flipper turns the page, unless a
 * drag was reported through onMoving during the gesture. Dragging an item into either edge band
 * also turns the page, and drag events go on to the DndLayout that is currently displayed. A flip
 * is refused while the previous flip's animations are still set.
 */
package jp.co.renviza.kt.ui.app;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import jp.co.renviza.kt.R;
import jp.co.renviza.kt.ui.view.DndLayout;
import jp.co.renviza.kt.ui.view.DndLayout.MoveState;
import jp.co.renviza.kt.ui.view.DndLayout.OnMoveListener;
import jp.co.renviza.kt.util.AnimationAdaptor;

public abstract class AbstractKtWorkspaceActivity extends
		AbstractAndroidKtActivity implements OnMoveListener {

	/**
	 * Identifies a page by its position; value equality lets page(index) find a view through
	 * findViewWithTag with a fresh instance, and hashCode agrees with equals.
	 */
	static class PageIndexTag {
		int index = 0;

		public PageIndexTag(final int index) {
			super();
			this.index = index;
		}

		/* (非 Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return 31 + index;
		}

		/* (非 Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof PageIndexTag)) {
				return false;
			}
			PageIndexTag other = (PageIndexTag) obj;
			if (index != other.index) {
				return false;
			}
			return true;
		}

	}

	/**
	 * Milliseconds applied to every flip animation, overriding any duration in the animation
	 * resources.
	 */
	private static final long ANIMATION_DURATION_FLIP = 900;

	/**
	 * Minimum horizontal distance in pixels between down and up for a swipe to flip.
	 */
	private static final int FLIP_THRESHOLD = 100;

	/**
	 * Width in pixels of the edge bands where a dragged item turns the page.
	 */
	private static final int SHOW_NEXT_PAGE_THRESHOLD = 30;

	protected ViewFlipper flipper = null;

	/**
	 * Clearing the in animation when it ends is one of the two conditions that let showNextPage
	 * and showPreviousPage run again.
	 */
	private Animation.AnimationListener inAnimationListener =
			new AnimationAdaptor() {

				@Override
				public void onAnimationEnd(final Animation animation) {
					flipper.setInAnimation(null);
				}

			};

	private View bottomView = null;

	private Animation[] nextAnimations = null;

	private Animation.AnimationListener outAnimationListener =
			new AnimationAdaptor() {

				@Override
				public void onAnimationEnd(final Animation animation) {
					flipper.setOutAnimation(null);
				}

			};

	private Animation[] previousAnimations = null;

	private LinearLayout root = null;

	/**
	 * X of the last ACTION_DOWN inside the flipper, or NaN when the gesture began outside it.
	 */
	private float x = 0;

	/**
	 * Set by onMoving during a gesture so that its ACTION_UP is not taken as a swipe.
	 */
	private boolean itemMoving = false;

	/**
	 * Returns the in animation at index 0 and the out animation at index 1; onCreate and the flip
	 * methods rely on that order.
	 */
	static Animation[] flipAnimations(final Context context, final int in,
			final int out) {
		Animation[] animations =
				{AnimationUtils.loadAnimation(context, in),
						AnimationUtils.loadAnimation(context, out),};
		for (Animation animation : animations) {
			animation.setDuration(ANIMATION_DURATION_FLIP);
		}
		return animations;
	}

	private LinearLayout pageButtons = null;

	private Drawable currentPageDrawable = null;

	private Drawable otherPageDrawable = null;

	/* (非 Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// Swipe detection runs before normal dispatch and never consumes the event, so child views
		// still receive every touch.
		onFlipEvent(ev);		
		return super.dispatchTouchEvent(ev);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.view.DndLayout.OnMoveListener#onMoved(jp.co.renviza.kt.ui.view.DndLayout.MoveState, int, int)
	 */
	@Override
	public boolean onMoved(final MoveState state, final int x, final int y) {
		// Drop handling belongs to whichever page is displayed.
		DndLayout view = (DndLayout) flipper.getCurrentView();
		return view.onMoved(state, x, y);
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.view.DndLayout.OnMoveListener#onMoveEnd(jp.co.renviza.kt.ui.view.DndLayout.MoveState)
	 */
	@Override
	public void onMoveEnd(final MoveState sate) {

	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.view.DndLayout.OnMoveListener#onMoveStart(jp.co.renviza.kt.ui.view.DndLayout.MoveState)
	 */
	@Override
	public void onMoveStart(final MoveState sate) {

	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.view.DndLayout.OnMoveListener#onMoving(jp.co.renviza.kt.ui.view.DndLayout.MoveState, int, int)
	 */
	@Override
	public boolean onMoving(final MoveState state, final int x, final int y) {
		itemMoving = true;
		Rect hit = new Rect();
		flipper.getHitRect(hit);
		// Example: with the flipper's right edge at 720, an x of 30 or less goes back a page and
		// an x of 690 or more goes forward. Because a flip is refused while its animations are
		// set, holding an item at an edge turns roughly one page per 900 ms animation.
		if (x <= SHOW_NEXT_PAGE_THRESHOLD) {
			showPreviousPage();
		} else if (x >= hit.right - SHOW_NEXT_PAGE_THRESHOLD) {
			showNextPage();
		}

		DndLayout view = (DndLayout) flipper.getCurrentView();
		return view.onMoving(state, x, y);
	}

	protected abstract View createBottomView(final ViewGroup container);

	protected void createContentView() {
		int size = getPageSize();
		for (int i = 0; i < size; i++) {
			DndLayout view = DndLayout.class.cast(
				getLayoutInflater().inflate(R.layout.kt_workspace_page, 
				flipper, false));
			flipper.addView(view);
			// Change animators are removed so that siblings jump to their new positions, while
			// items being added or removed still animate.
			LayoutTransition transition = new LayoutTransition();
			transition.setAnimator(
					LayoutTransition.CHANGE_APPEARING, null);
			transition.setAnimator(
					LayoutTransition.CHANGE_DISAPPEARING, null);
			view.setLayoutTransition(transition);
			view.setTag(new PageIndexTag(i));
			// Every page starts with moving disabled; only the displayed page is enabled, here and
			// by the flip methods.
			view.canMoved(false);
			view.setOnMoveListener(this);	
		}
		
		// The flipper initially displays its first child, page 0.
		DndLayout firstView = (DndLayout) flipper.getCurrentView();
		firstView.canMoved(true);
		
		ViewGroup bottom = (ViewGroup) root.findViewById(
				R.id.kt_workspace_bottom_area);
		// The subclass may return null, in which case the bottom area stays empty.
		bottomView = createBottomView(bottom);
		if (bottomView != null) {
			bottom.addView(bottomView);
			bottom.invalidate();
			root.invalidate();
		}
		
		ViewGroup pageIndex =(ViewGroup) root.findViewById(
				R.id.kt_workspace_page_index_area);
		pageButtons = (LinearLayout) createPageButtons(pageIndex);
		if (pageButtons != null) {
			pageIndex.addView(pageButtons);
			pageIndex.invalidate();
			root.invalidate();
		}
		
		// Marks the button for the displayed page; this needs the drawables that onCreate loads
		// before calling this method.
		refreshPageButtons();
	}

	/**
	 * Builds one ImageButton per page in page order, so button i matches page i in
	 * refreshPageButtons.
	 */
	protected View createPageButtons(final ViewGroup container) {
		LinearLayout container2 = (LinearLayout) getLayoutInflater()
				.inflate(R.layout.kt_workspace_page_button_group,
						container, false);
		int size = getPageSize();
		for (int i = 0; i < size; i++) {
			ImageButton button =
					ImageButton.class.cast(getLayoutInflater().inflate(
							R.layout.kt_workspace_page_button,
							container2, false));
			container2.addView(button, i);
		}
		return container2;
	}

	protected ViewGroup currentPage() {
		return (ViewGroup) flipper.getCurrentView();
	}

	protected int currentPageIndex() {
		// Reads the index from the PageIndexTag set in createContentView.
		return PageIndexTag.class.cast(currentPage().getTag()).index;
	}

	protected ViewGroup getBottomView() {
		return (ViewGroup) bottomView;
	}

	protected abstract int getPageSize();
	
	protected ViewGroup getRoot() {
		return root;
	}

	/**
	 * Tests the point against the flipper's hit rectangle, which getHitRect gives in the
	 * coordinates of its parent.
	 */
	protected boolean hitFlipper(final int x, final int y) {
		Rect hit = new Rect();
		flipper.getHitRect(hit);
		boolean flag = hit.contains(x, y);
		return flag;
	}

	/* (非 Javadoc)
	 * @see jp.co.renviza.kt.ui.app.AbstractAndroidKtActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kt_workspace);
		root = (LinearLayout) findViewById(R.id.kt_workspace_root);
		flipper = (ViewFlipper) findViewById(R.id.kt_workspace_flipper);

		nextAnimations = flipAnimations(this,
				R.anim.fade_in_from_right,
				R.anim.fade_out_to_left);
		previousAnimations = flipAnimations(this,
				R.anim.fade_in_from_left,
				R.anim.fade_out_to_right);

		previousAnimations[0]
				.setAnimationListener(inAnimationListener);
		nextAnimations[0]
				.setAnimationListener(inAnimationListener);
		previousAnimations[1]
				.setAnimationListener(outAnimationListener);
		nextAnimations[1]
				.setAnimationListener(outAnimationListener);

		// Loaded before createContentView because refreshPageButtons uses them at its end.
		currentPageDrawable = 
				getResources().getDrawable(R.drawable.ic_current_page);
		otherPageDrawable = 
				getResources().getDrawable(R.drawable.ic_other_page);
		
		createContentView();
	}
	
	protected void onFlipEvent(final MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Each gesture starts with no recorded position. If the down happens outside the
			// flipper, x stays NaN, the distance below is NaN, both comparisons are false and no
			// flip occurs.
			x = Float.NaN;
			itemMoving = false;
		}
		if (hitFlipper((int) ev.getX(), (int) ev.getY())) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				x = ev.getX();
			} else if (ev.getAction() == MotionEvent.ACTION_UP && !itemMoving) {
				// Example: down at 300 and up at 150 gives 150 ≥ 100 with the finger moving left,
				// so the next page shows; down at 150 and up at 300 shows the previous page; a
				// 60-pixel move does nothing.
				float scala = Math.abs(x - ev.getX());
				if (scala >= FLIP_THRESHOLD && x < ev.getX()) {
					showPreviousPage();
				} else if (scala >= FLIP_THRESHOLD) {
					showNextPage();
				}
			}

		}
	}

	/**
	 * Finds the page by tag value; returns null for an index outside the pages that were built.
	 */
	protected ViewGroup page(final int index) {
		return (ViewGroup) flipper.findViewWithTag(new PageIndexTag(index));
	}
	
	protected void refreshPageButtons() {
		int current = currentPageIndex();
		for (int i = 0; i < pageButtons.getChildCount(); i++) {
			View v = pageButtons.getChildAt(i);
			if (v != null) {
				ImageButton image = ImageButton.class.cast(v);
				image.setImageDrawable(i == current ? currentPageDrawable
						: otherPageDrawable);
			}
		}
	}

	/**
	 * Does nothing while either flip animation is still assigned; the listeners clear each one
	 * when it ends. ViewFlipper wraps from the last page to the first.
	 */
	protected void showNextPage() {
		if (flipper.getOutAnimation() == null
				&& flipper.getInAnimation() == null) {
			
			flipper.setInAnimation(nextAnimations[0]);
			flipper.setOutAnimation(nextAnimations[1]);
			
			// Moving passes from the outgoing page to the incoming one, so only the displayed page
			// accepts drags.
			DndLayout currentView = (DndLayout) flipper.getCurrentView();
			currentView.canMoved(false);
			
			flipper.showNext();
			
			DndLayout nextView = (DndLayout) flipper.getCurrentView();
			nextView.canMoved(true);
			
			flipper.invalidate();
			
			refreshPageButtons();
		}
	}

	/**
	 * Mirror of showNextPage with the animations that enter from the left; from the first page it
	 * wraps to the last.
	 */
	protected void showPreviousPage() {
		if (flipper.getOutAnimation() == null
				&& flipper.getInAnimation() == null) {
			flipper.setInAnimation(previousAnimations[0]);
			flipper.setOutAnimation(previousAnimations[1]);
			
			DndLayout currentView = (DndLayout) flipper.getCurrentView();
			currentView.canMoved(false);
			flipper.showPrevious();
			
			DndLayout nextView = (DndLayout) flipper.getCurrentView();
			nextView.canMoved(true);
			
			flipper.invalidate();
			
			refreshPageButtons();
		}
	}

}
