/*
 * Drives the editor's page header, which has a ViewFlipper of title labels, previous, next and
 * done buttons, and a bubble list opened from the title for jumping to any page. addPage adds a
 * title label and a list item together, so flipper child i and list item i stand for the same
 * page. Button and list clicks only ask the activity to change step, and setPage then updates the
 * header to match the new step.
 */
package com.mibevel.goodrecipes.editpages;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mibevel.goodrecipes.EditActivity;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.widgets.BubbleList;
import com.mibevel.goodrecipes.widgets.BubblePopup;

public class PageSelector implements View.OnClickListener, BubbleList.OnClickListener {
	
	private EditActivity activity;
	
	private ViewFlipper title;
	
	private View btnPrevious;
	private View btnNext;
	private View btnDone;
	
	private BubbleList list;
	
	/**
	 * Index of the page shown; it starts at 0 and is compared with the requested index to pick the
	 * slide direction.
	 */
	private int current;
	
	public PageSelector( View view ) {
		
		activity = (EditActivity)view.getContext();
		
		btnPrevious = view.findViewById( R.id.prev );
		btnPrevious.setOnClickListener( this );
		
		btnNext = view.findViewById( R.id.next );
		btnNext.setOnClickListener( this );
		
		btnDone = view.findViewById( R.id.done );
		btnDone.setOnClickListener( this );
		
		title = (ViewFlipper)view.findViewById( R.id.step );
		title.setOnClickListener( this );
		
		list = new BubbleList( title );
		list.setOnClickListener( this );
	}
	
	public void addPage( String name, int iconID ) {
		TextView textView = new TextView( activity );
		textView.setTextAppearance( activity, R.style.TextAppearance_Large );
		textView.setGravity( Gravity.CENTER );
		textView.setText( name );
		
		FontLoader.setTypeface( textView, FontLoader.NARROW );
		
		title.addView( textView );
		
		list.addItem( name, iconID );
	}
	
	/**
	 * A higher index slides the new title in from the right, and a lower index slides it in from
	 * the left. The same index switches without animation. Previous is hidden on page 0, and on
	 * the last page done replaces next. With only one page, page 0 shows done and neither previous
	 * nor next.
	 */
	public void setPage( int index ) {
		
		if (index > current) {
			
			title.setInAnimation( activity, R.anim.slide_in_right );
			title.setOutAnimation( activity, R.anim.slide_out_left );
			
		} else if (index < current) {
			
			title.setInAnimation( activity, R.anim.slide_in_left );
			title.setOutAnimation( activity, R.anim.slide_out_right );
		
		} else {
			
			title.setInAnimation( null );
			title.setOutAnimation( null );
			
		}
		
		current = index;
		title.setDisplayedChild( current );
		
		btnPrevious.setVisibility( current > 0 ? View.VISIBLE : View.INVISIBLE );
		
		boolean lastPage = current >= list.size() - 1;
		btnNext.setVisibility( lastPage ? View.INVISIBLE : View.VISIBLE );
		btnDone.setVisibility( lastPage ? View.VISIBLE : View.INVISIBLE );
	}

	@Override
	public void onClick( View view ) {
		if (view == btnPrevious) {
			
			activity.setStep( current - 1 );
			
		} else if (view == btnNext) {
			
			activity.setStep( current + 1 );
			
		} else if (view == btnDone) {
			
			activity.done();
			
		} else if (view == title) {
			
			list.show( BubblePopup.From.TOP );
			
		}
	}

	@Override
	public void onClick( int index ) {
		activity.setStep( index );
	}
}
