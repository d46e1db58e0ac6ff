/*
 * Makes the children of a ViewGroup act as radio buttons: a click marks that child selected and
 * clears the previous one, and the listener gets the whole group only when the selection really
 * changes.
 */
package com.mibevel.goodrecipes.widgets;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RadioBar implements View.OnClickListener {
	
	public ViewGroup view;
	private ArrayList<View> items;
	
	private int selected;
	
	private View.OnClickListener listener;
	
	public RadioBar( ViewGroup view ) {
		super();
		
		this.view = view;
		
		items = new ArrayList<View>();
		for (int i=0; i < view.getChildCount(); i++) {
			View item = view.getChildAt( i );
			item.setOnClickListener( this );
			items.add( item );
		}
	}
	
	/**
	 * selected starts at 0, so the first call clears child 0; index must be a valid child
	 * position.
	 */
	public void selected( int index ) {
		items.get( selected ).setSelected( false );
		
		selected = index;
		items.get( selected ).setSelected( true );
	}
	
	public int selected() {
		return selected;
	}
	
	public void setListener( View.OnClickListener listener ) {
		this.listener = listener;
	}
	
	@Override
	public void onClick( View v ) {
		int index = items.indexOf( v );
		if (index != selected) {
			selected( index );
			
			if (listener != null) {
				listener.onClick( view );
			}
		}
	}
}
