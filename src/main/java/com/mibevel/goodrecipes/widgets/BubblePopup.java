/*
 * Base PopupWindow that wraps its content in a popup background, closes on outside touches, and
 * places itself relative to an anchor view or the screen. show(From) measures the content, then
 * works out a position from the anchor's on-screen rectangle or from the display size. For the
 * anchor's corners and top it also picks an animation by screen quadrant. In every case it clamps
 * the popup inside the display before showing it. Subclasses build their content with the context
 * and inflater fields set here.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mibevel.goodrecipes.R;

public class BubblePopup extends PopupWindow implements View.OnTouchListener {

	protected View anchor;
	protected Context context;
	protected LayoutInflater inflater;
	
	public BubblePopup( View anchor ) {
		super( anchor.getContext() );
		
		this.anchor = anchor;
		
		context = anchor.getContext();
		
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		
		setBackgroundDrawable( context.getResources().getDrawable( R.drawable.popup ) );
		
		setWidth( LayoutParams.WRAP_CONTENT );
		setHeight( LayoutParams.WRAP_CONTENT );
		setTouchable( true );
		// Being focusable and outside-touchable, with this class as the touch interceptor, makes
		// touches outside the popup reach onTouch as ACTION_OUTSIDE.
		setFocusable( true );
		setOutsideTouchable( true );
		setTouchInterceptor( this );
	}
	
	public void setContentView( int id ) {
		View view = inflater.inflate( id, null );
		setContentView( view );
	}
	
	public void setAnchor( View anchor ) {
		this.anchor = anchor;
	}
	
	public static enum From {
		CENTER, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, SCREEN_CENTER, TOP
	}
	
	public void show( From from ) {
		// Clipping is off so the computed coordinates are used as given; the clamping below keeps
		// the popup on screen.
		setClippingEnabled( false );
		
		WindowManager manager = (WindowManager)context.getSystemService( Context.WINDOW_SERVICE ); 
		Display display = manager.getDefaultDisplay();
		int sw = display.getWidth();
		int sh = display.getHeight();

		int[] location = new int[2];
		anchor.getLocationOnScreen( location );
		Rect rect = new Rect( location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight() );
		
		View view = getContentView(); 
		view.measure( sw, LayoutParams.WRAP_CONTENT );

		int cw = view.getMeasuredWidth();
		int ch = view.getMeasuredHeight();
		
		int xPos = 0, yPos = 0; 
		
		if (from == From.CENTER) {
			setAnimationStyle( R.style.AnimationScaleCenter );
			// This centres the popup on the anchor: with the anchor spanning x 100 to 300 and cw
			// 120, xPos becomes 200 - 60 = 140.
			xPos = rect.centerX() - cw / 2;
			yPos = rect.centerY() - ch / 2;
		} else if (from == From.SCREEN_CENTER) {
			setAnimationStyle( R.style.AnimationScaleCenter );
			xPos = (sw - cw) / 2;
			yPos = (sh - ch) / 2;
		} else {	
			// The anchor-relative cases start at a point on the anchor and then move up and left
			// by the shadow size.
			int shadow = context.getResources().getDimensionPixelOffset( R.dimen.shadow_size );
			
			switch (from) {
			case TOP_LEFT:
				xPos = rect.left;
				yPos = rect.top;
				break;
			case TOP_RIGHT:
				xPos = rect.right;
				yPos = rect.top;
				break;
			case BOTTOM_LEFT:
				xPos = rect.left;
				yPos = rect.bottom;
				break;
			case BOTTOM_RIGHT:
				xPos = rect.right;
				yPos = rect.bottom;
				break;
			case TOP:
				xPos = rect.centerX() - cw / 2;
				yPos = rect.top;
				break;
			default:
				// Only CENTER and SCREEN_CENTER are missing from the cases, and both are handled
				// above, so nothing reaches here.
				break;
			}
			
			xPos -= shadow;
			yPos -= shadow;
			
			
			// If the point lies in the right half, the popup moves left by its width plus the
			// shadow so it opens leftward; in the bottom half it moves up by its height plus the
			// shadow. Example: screen 480 by 800, BOTTOM_RIGHT from an anchor ending at right 460
			// and bottom 80, shadow 10, cw 200: x = 450 is at least 240, so x = 240, while y = 70
			// is below 400 and stays, giving the top-right animation.
			if (xPos < sw / 2) {
				if (yPos < sh / 2) {
					setAnimationStyle( R.style.AnimationScaleTopLeft );
				} else {
					yPos -= ch + shadow;
					setAnimationStyle( R.style.AnimationScaleBottomLeft );
				}
			} else {
				xPos -= cw + shadow;
				if (yPos < sh / 2) {
					setAnimationStyle( R.style.AnimationScaleTopRight );
				} else {
					yPos -= ch + shadow;
					setAnimationStyle( R.style.AnimationScaleBottomRight );
				}
			}
		}
		
		if (xPos < 0) {
			xPos = 0;
		} else  if (xPos + cw > sw) {
			xPos = sw - cw;
		}
		
		if (yPos < 0) {
			yPos = 0;
		} else  if (yPos + ch > sh) {
			yPos = sh - ch;
		}
		
		// With NO_GRAVITY, xPos and yPos are screen coordinates; the anchor only provides the
		// window to attach to.
		showAtLocation( anchor, Gravity.NO_GRAVITY, xPos, yPos );
	}
	
	public void show() {
		show( From.SCREEN_CENTER );
	}
	
	public void showAsDropDown() {
		int shadow = context.getResources().getDimensionPixelOffset( R.dimen.shadow_size );		
		// Unlike show(From), the drop-down keeps clipping on and only offsets by the shadow,
		// leaving placement to PopupWindow.
		setClippingEnabled( true );
		showAsDropDown( anchor, -shadow, -shadow );
	}

	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
       	   	dismiss();
		}
		// Returning false lets the touch go on to normal handling after any dismiss.
		return false;
	}
}
