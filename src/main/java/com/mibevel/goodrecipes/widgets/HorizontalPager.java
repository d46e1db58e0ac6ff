/*
 * Every child is measured to the pager's exact size and laid out in a row, one pager width apart,
 * and the pager shows a child by scrolling its own content by a multiple of that width.
 * setCurrentScreen clamps the index, then either jumps or starts the Scroller, and computeScroll
 * advances that animation frame by frame. onInterceptTouchEvent decides whether a gesture becomes
 * a drag; onTouchEvent then moves the content with the finger and, on release, chooses the screen
 * from the fling velocity or from the scroll position. downX, lastX, dragging and currentScreen
 * are shared by these touch and scroll methods.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, each as wide as the pager, and shows one of them at a time. A
 * horizontal drag or fling moves to the next or previous screen.
 */
public class HorizontalPager extends ViewGroup {
	
	/**
	 * Called on every setCurrentScreen, even when the screen is unchanged, and before any
	 * animation ends.
	 */
	public interface OnScreenSwitchListener {
		public void onScreenSwitched( int screen );
	}
	
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	
	/**
	 * With no children the clamp yields 0, since max(0, min(screen, -1)) is 0.
	 */
	private int currentScreen;
	
	/**
	 * downX marks where the gesture started and is used for the slop and direction checks; lastX
	 * is the previous position, used to scroll by each step of the move.
	 */
	private float lastX, downX, downY;
	private boolean dragging;
	
	private int touchSlop;
	private int minFlingVelocity;
	
	private OnScreenSwitchListener listener;
	
	public HorizontalPager( Context context ) {
		this( context, null );
	}
	public HorizontalPager( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		scroller = new Scroller( context );
		
		ViewConfiguration config = ViewConfiguration.get( context );
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
	}
	
	public void setOnScreenSwitchListener( OnScreenSwitchListener listener ) {
		this.listener = listener;
	}
	
	/**
	 * The screen is clamped to the children; the listener hears the screen actually shown.
	 */
	public void setCurrentScreen( int screen, boolean animate ) {
		// With 3 children, 5 becomes 2 and -1 becomes 0.
		currentScreen = Math.max( 0, Math.min( screen, getChildCount() - 1 ) );
		
		// Before the first layout the width is 0, so x is 0; onLayout scrolls to the right place
		// later.
		int x = currentScreen * getWidth();
		if (animate) {
			// Animates from the current offset by the remaining distance; invalidate leads to
			// computeScroll being called.
			scroller.startScroll( getScrollX(), 0, x - getScrollX(), 0 );
			invalidate();
		} else {
			// Stops any running animation so computeScroll cannot pull the view away from the
			// jump.
			scroller.abortAnimation();
			scrollTo( x, 0 );
		}
		
		if (listener != null) {
			listener.onScreenSwitched( currentScreen );
		}
	}
	
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		// EXACTLY specs force every child to the pager's full size, so each screen fills the
		// pager.
		int width = MeasureSpec.makeMeasureSpec( getMeasuredWidth(), MeasureSpec.EXACTLY );
		int height = MeasureSpec.makeMeasureSpec( getMeasuredHeight(), MeasureSpec.EXACTLY );
		for (int i=0; i < getChildCount(); i++) {
			getChildAt( i ).measure( width, height );
		}
	}
	
	@Override
	protected void onLayout( boolean changed, int l, int t, int r, int b ) {
		int width = r - l;
		for (int i=0; i < getChildCount(); i++) {
			// With a width of 480, child 2 spans x from 960 to 1440.
			getChildAt( i ).layout( i * width, 0, (i + 1) * width, b - t );
		}
		// A screen chosen before the first layout had no width to scroll by.
		if (scroller.isFinished()) {
			// Skipped while an animation runs, so a relayout in the middle of a scroll does not
			// snap to the end.
			scrollTo( currentScreen * width, 0 );
		}
	}
	
	@Override
	public void computeScroll() {
		// Returns true while the animation lasts; each frame moves the view and posts another
		// redraw, which calls this method again.
		if (scroller.computeScrollOffset()) {
			scrollTo( scroller.getCurrX(), 0 );
			postInvalidate();
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent( MotionEvent event ) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = event.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the down point rather than the last point, so the slop applies to
				// the total movement.
				float dx = Math.abs( event.getX() - downX );
				// Only a mainly horizontal move takes the touch from the page.
				if (dx > touchSlop && dx > Math.abs( event.getY() - downY )) {
					dragging = true;
				}
				break;
		}
		// Once this returns true, later events of the gesture go to onTouchEvent instead of the
		// child.
		return dragging;
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Obtained on the first event and recycled on up or cancel, so each gesture tracks its own
		// movements.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement( event );
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch during an animation stops it, and the finger takes over from the current
				// offset.
				scroller.abortAnimation();
				downX = lastX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left scrolls content right: with lastX at 300 and x at 280, the
				// pager scrolls by 20.
				scrollBy( (int)(lastX - event.getX()), 0 );
				lastX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 1000 gives the velocity in pixels per second, the same unit as minFlingVelocity.
				velocityTracker.computeCurrentVelocity( 1000 );
				float velocity = velocityTracker.getXVelocity();
				// The floor of 1 keeps the division below from dividing by zero before layout.
				int width = Math.max( getWidth(), 1 );
				
				// Both speed and net direction must agree, so a fast flick back at the end of a
				// long drag does not move against the drag.
				if (velocity > minFlingVelocity && event.getX() > downX) {
					setCurrentScreen( currentScreen - 1, true );
				} else if (velocity < -minFlingVelocity && event.getX() < downX) {
					setCurrentScreen( currentScreen + 1, true );
				} else {
					// A slow drag settles on the screen that shows most.
					setCurrentScreen( (getScrollX() + width / 2) / width, true );
				}
				
				// Released and set to null so the next gesture obtains a fresh tracker.
				velocityTracker.recycle();
				velocityTracker = null;
				dragging = false;
				break;
		}
		// Consuming every event ensures the up event arrives here to settle the screen.
		return true;
	}
}
