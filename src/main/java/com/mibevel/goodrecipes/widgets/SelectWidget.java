/*
 * Drop-down picker that shows the label of the chosen value in a TextView. Clicking the indicator
 * view opens a BubbleList of labels, and picking an item stores its position. An optional remove
 * view clears the choice. labels and values are parallel arrays that share one position, and the
 * listener receives the indicator after each change made through the UI.
 */
package com.mibevel.goodrecipes.widgets;

import android.view.View;
import android.widget.TextView;

import com.mibevel.goodrecipes.R;

public class SelectWidget<T> implements View.OnClickListener, BubbleList.OnClickListener {
	
	private TextView indicator;
	private BubbleList list;
	private String[] labels;
	private T[] values;
	/**
	 * -1 means nothing is chosen; value() then returns null and the indicator is blank.
	 */
	private int curIndex;
	
	private View.OnClickListener listener;
	
	private View btnRemove;
	
	public SelectWidget( View indicatorView, TextView indicator, String[] labels, T[] values ) {
		super();
		
		this.indicator = indicator;
		btnRemove = indicatorView.findViewById( R.id.remove );
		if (btnRemove != null) {
			btnRemove.setOnClickListener( this );
		}
		
		this.labels = labels;
		this.values = values;
		curIndex = -1;
		
		indicatorView.setOnClickListener( this );
		
		list = new BubbleList( indicator );
		list.setOnClickListener( this );
		
		if (labels != null && values != null) {
			items( labels, values );
		}
	}
	
	@Override
	public void onClick( View v ) {
		if (v == btnRemove) {
			curIndex = -1;
			update();
			if (listener != null) {
				listener.onClick( indicator );
			}
		} else {
			list.showAsDropDown();
		}
	}
	
	public void items( String[] labels, T[] values ) {
		this.labels = labels;
		this.values = values;
		list.setItems( labels );
	}
	
	public T value() {
		return curIndex < 0 ? null : values[curIndex];
	}
	
	/**
	 * Linear search by equals; with no match the choice is cleared. values must be set, and its
	 * entries must be non-null.
	 */
	public void value( T value ) {
		curIndex = -1;
		for (int i=0; i < values.length; i++) {
			if (values[i].equals( value )) {
				curIndex = i;
				break;
			}
		}
		update();
	}
	
	private void update() {
		if (curIndex >= 0) {
			indicator.setText( labels[curIndex] );
			if (btnRemove != null) {
				btnRemove.setVisibility( View.VISIBLE );
			}
		} else {
			indicator.setText( "" );
			if (btnRemove != null) {
				btnRemove.setVisibility( View.INVISIBLE );
			}
		}
	}
	
	public void setListener( View.OnClickListener listener ) {
		this.listener = listener;
	}
	
	@Override
	public void onClick( int id ) {
		// The id is used directly as the position in labels and values.
		curIndex = id;
		update();
		if (listener != null) {
			listener.onClick( indicator );
		}
	}
}
