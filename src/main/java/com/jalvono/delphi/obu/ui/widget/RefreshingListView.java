/*
 * Extends ListView with pull-up-to-load-more at the bottom and a footer row that swaps between a
 * progress bar and a message. onScroll tracks whether the last rows are visible; onTouchEvent
 * snapshots that on touch-down and, once an upward drag passes a density-scaled limit, enters the
 * overscroll state and shows progress. When a fling then settles to idle, onScrollStateChanged
 * ends that state and calls onLoadMore, which forwards to the registered listener. Callers report
 * results through onLoadComplete, onLoadError, onItemsAdded or showAllLoadedView, and setUpFooter
 * must supply message ids first.
 */
package com.jalvono.delphi.obu.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvono.delphi.obu.R;

public class RefreshingListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Overscroll cap in pixels (65dp scaled by density); also the upward drag distance that starts
	 * a pull.
	 */
	private int mMaxYOverscrollDistance;

	private int startPosition;
	private float startY;
	/**
	 * Copy of mIsLastItemVisible taken at touch-down, so the whole gesture is judged by where it
	 * began.
	 */
	private boolean startIsLastItemVisible;

	private OverScrollListener mOverScrollListener;
	private OnLoadMoreListener mOnLoadMoreListener;

	private boolean mIsLastItemVisible;
	/**
	 * True only after onResume(true); blocks new pulls and overscroll until a completion method
	 * clears it.
	 */
	private boolean mIsLoadingMore;
	private View mFooterView;
	private TextView mMessage;
	private ProgressBar mProgressBar;
	/**
	 * False only while onResume(true) is in effect; then upward drags at the bottom and taps
	 * ending on another row are consumed.
	 */
	private boolean allowScroll;
	private int mCurrentScrollState;
	/**
	 * String resource ids from setUpFooter; they stay 0 until it is called.
	 */
	private int mAllLoadedMessageId;
	private int mErrorMessageId;
	/**
	 * Set when a pull passes the threshold; onScrollStateChanged needs it to turn the next
	 * fling-to-idle into a load.
	 */
	private boolean isOverscrolled;

	private Animation fadeIn;
	private Animation fadeOut;

	public RefreshingListView(Context context) {
		super(context);
		init();
	}

	public RefreshingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RefreshingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setVerticalFadingEdgeEnabled(false);
		setOnScrollListener(this);
		setUpAnimations();
		allowScroll = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}

		final DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		final float density = metrics.density;
		// Example: density 2.0 gives a cap of 130 px.
		mMaxYOverscrollDistance = (int)(65.0F * density);

		// Start shows the progress footer and end triggers the load; this listener cannot be
		// replaced from outside.
		mOverScrollListener = new OverScrollListener() {
			@Override public void onOverScrollStart() {
				isOverscrolled = true;
				showProgressView();
			}

			@Override public void onOverScrollEnd() {
				isOverscrolled = false;
				onLoadMore();
			}
		};

		mFooterView = View.inflate(getContext(), R.layout.widget_loading_footer, null);
		// Nothing in this class removes the footer; showFooterView re-adds it only when the list
		// has no footers.
		showFooterView();

		mMessage = (TextView) mFooterView.findViewById(R.id.footer_message);
		mProgressBar = (ProgressBar) mFooterView.findViewById(R.id.footer_progressBar);
	}

	private void setUpAnimations() {
		fadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_view);
		fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_view);
	}

	/**
	 * Must be called before showAllLoadedView or onLoadError, since setText with the default 0 id
	 * cannot resolve a string.
	 */
	public void setUpFooter(int allLoadedMessage, int errorMessage) {
		mAllLoadedMessageId = allLoadedMessage;
		mErrorMessageId = errorMessage;
	}

	private void showFooterView() {
		if (mFooterView != null && getFooterViewsCount() == 0) addFooterView(mFooterView, null, false);
	}

	private void clearFooterView() {
		// The footer stays in the list; only its contents are blanked, leaving an empty visible
		// message.
		mMessage.setText("");
		mProgressBar.setVisibility(View.GONE);
		mMessage.setVisibility(View.VISIBLE);
	}

	@SuppressLint("NewApi")
	@Override protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {

		// Only overscroll when the drag started with the last item visible and
		// no load is in progress; the vertical overscroll is capped.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && startIsLastItemVisible && !mIsLoadingMore ? super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent) : false;
	}

	/**
	 * Set a listener that will be called when we detect a pull from the bottom of the list
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Only a FLING-to-IDLE transition while isOverscrolled is set ends the pull and starts the
		// load.
		if (isOverscrolled && mCurrentScrollState == SCROLL_STATE_FLING && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mOverScrollListener.onOverScrollEnd();
		}
		// Recorded after the check so the next call compares against the previous state.
		mCurrentScrollState = scrollState;
	}

	@Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: 20 rows, first visible 15, 4 visible gives 19 >= 19, so true. Without a
		// load-more listener this stays false, so pulls never start.
		if (mOnLoadMoreListener != null) mIsLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
	}

	@Override public boolean onTouchEvent(MotionEvent event) {
		final float touchY = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPosition = pointToPosition((int) event.getX(), (int) event.getY());
				startY = touchY;
				startIsLastItemVisible = mIsLastItemVisible;
				break;
			case MotionEvent.ACTION_UP:
				int endPostion = pointToPosition((int) event.getX(), (int) event.getY());
				// With scrolling blocked, a gesture ending on a different row is consumed and its
				// pressed state cleared, so no item click happens.
				if (endPostion != startPosition && !allowScroll) {
					setPressed(false);
					setSelected(false);
					invalidate();
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// The finger moved up while the last rows show and a load is running: consume the
				// move so the list cannot be pulled.
				if (mIsLastItemVisible && startY - touchY > 0 && !allowScroll) return true;
				// Example: with a 130 px cap, a 131 px upward drag during touch scrolling starts
				// the pull; later qualifying moves call it again.
				if (startY - touchY > mMaxYOverscrollDistance && startIsLastItemVisible && mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL && !mIsLoadingMore) {
					mOverScrollListener.onOverScrollStart();
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	// ===========================================================
	// Use these methods form outside this widget
	// ===========================================================

	public void onResume(boolean isLoading) {
		// Restores state when the host resumes; while loading, scrolling is blocked and progress
		// is shown again.
		allowScroll = !isLoading;
		mIsLoadingMore = isLoading;
		if (isLoading) {
			showFooterView();
			showProgressView();
		} else clearFooterView();
	}

	/**
	 * When load is triggered. Re-enables scrolling and notifies the listener.
	 */
	public void onLoadMore() {
		// Called internally when a pull settles, and can be called directly to force a load
		// without a gesture.
		enableScrolling();
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Call once you're done preparing the loaded data
	 */
	public void onLoadComplete() {
		// Unlike onItemsAdded, this leaves the footer content as it is.
		enableScrolling();
	}

	/**
	 * Called if loading went wrong to re-enable scrolling
	 */
	public void onLoadError() {
		// Error text from setUpFooter fades in while the progress bar fades out.
		enableScrolling();
		showErrorView();
	}

	public void onItemsAdded() {
		enableScrolling();
		clearFooterView();
	}

	/**
	 * Enable scrolling
	 */
	private void enableScrolling() {
		mIsLoadingMore = false;
		allowScroll = true;
	}

	public void showProgressView() {
		showFooterView();

		// The two Animation objects are shared, so their listeners are swapped before each run to
		// target the right views.
		fadeIn.setAnimationListener(new FadeInAnimationListener(mProgressBar));
		fadeOut.setAnimationListener(new FadeOutAnimationListener(mMessage));

		mProgressBar.startAnimation(fadeIn);
		mMessage.startAnimation(fadeOut);
	}

	public void showAllLoadedView() {
		mMessage.setText(mAllLoadedMessageId);
		showMessageView();
	}

	private void showErrorView() {
		mMessage.setText(mErrorMessageId);
		showMessageView();
	}

	private void showMessageView() {
		showFooterView();

		fadeIn.setAnimationListener(new FadeInAnimationListener(mMessage));
		fadeOut.setAnimationListener(new FadeOutAnimationListener(mProgressBar));

		mMessage.startAnimation(fadeIn);
		mProgressBar.startAnimation(fadeOut);
	}

	// ===========================================================
	// LISTENERS
	// ===========================================================

	private class FadeInAnimationListener implements Animation.AnimationListener {
		private View view;

		public FadeInAnimationListener(View view) {
			this.view = view;
		}

		@Override public void onAnimationStart(Animation anim) {
			view.setVisibility(View.VISIBLE);
		}

		@Override public void onAnimationRepeat(Animation anim) {
		}

		@Override public void onAnimationEnd(Animation anim) {
			// Posted so the scroll runs after the current pass; the adapter ListView returns
			// includes the footer, so the last index brings it into view.
			post(new Runnable() {
				public void run() {
					smoothScrollToPosition(getAdapter().getCount() - 1);
				}
			});
		}
	}

	private class FadeOutAnimationListener implements Animation.AnimationListener {
		private View view;

		public FadeOutAnimationListener(View view) {
			this.view = view;
		}

		@Override public void onAnimationStart(Animation anim) {
			// Hides the view as soon as the fade starts, so it leaves the layout immediately.
			view.setVisibility(View.GONE);
		}

		@Override public void onAnimationRepeat(Animation anim) {
		}

		@Override public void onAnimationEnd(Animation anim) {
		}
	}

	// ===========================================================
	// INTERFACES
	// ===========================================================

	public interface OnLoadMoreListener {
		abstract void onLoadMore();
	}

	public interface OverScrollListener {
		abstract void onOverScrollStart();
        abstract void onOverScrollEnd();
	}
}
