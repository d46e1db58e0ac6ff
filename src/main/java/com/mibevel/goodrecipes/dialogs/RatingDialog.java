/*
 * Pops up an editable rating for an anchor RatingBar: releasing a touch on the anchor opens the
 * dialog preset to the anchor's rating. OK writes the chosen rating back to the anchor, notifies
 * the listener and closes.
 */
package com.mibevel.goodrecipes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class RatingDialog extends Dialog implements View.OnTouchListener, View.OnClickListener {
	
	private RatingBar.OnRatingBarChangeListener listener;
	private RatingBar anchor;
	private RatingBar rating;
	
	public RatingDialog( Context context, RatingBar anchor ) {
		super( context );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_rating );
		
		rating = (RatingBar)findViewById( R.id.rating );
		// Copies the star count and step size so the dialog offers the same values as the anchor.
		rating.setNumStars( anchor.getNumStars() );
		rating.setStepSize( anchor.getStepSize() );
		
		this.anchor = anchor;
		
		anchor.setOnTouchListener( this );
		
		Button ok = (Button)findViewById( R.id.ok );
		FontLoader.setTypeface( ok, FontLoader.NARROW );
		ok.setOnClickListener( this );
	}
	
	public void setOnRatingBarChangeListener( RatingBar.OnRatingBarChangeListener listener ) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		
		// Consuming DOWN keeps the gesture coming to this listener, so the UP can open the dialog.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			
			return true;
			
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			
			rating.setRating( anchor.getRating() );
			show();
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onClick( View v ) {
		
		anchor.setRating( rating.getRating() );
		if (listener != null) {
			// Reported with fromUser true, the same as a direct user change.
			listener.onRatingChanged( anchor, rating.getRating(), true );
		}
		
		dismiss();
	}
}
