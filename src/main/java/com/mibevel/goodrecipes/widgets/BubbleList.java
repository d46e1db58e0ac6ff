/*
 * A popup that shows a vertical, scrolling column of rows, each with a label and an optional icon.
 * Tapping a row reports the row's index to the listener and then closes the popup. createItem
 * builds a row, appends it and wires its click; the addItem overloads then fill in the label and
 * icon. Subclasses override createItem to supply a different row type.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class BubbleList extends BubblePopup implements View.OnClickListener {

	protected LinearLayout list;
	
	private OnClickListener listener;
	
	public BubbleList( View anchor ) {
		super( anchor );
		
		// context and inflater are set by BubblePopup's constructor, so they are ready once super
		// returns.
		list = new LinearLayout( context );
		list.setOrientation( LinearLayout.VERTICAL );
		
		// The ScrollView lets a long list scroll inside the popup instead of growing past it.
		ScrollView scroll = new ScrollView( context );
		scroll.addView( list );
		
		setContentView( scroll );
	}
	
	public ListItem addItem( String label, Drawable icon ) {
		ListItem item = createItem();
		item.setLabel( label );
		item.setIcon( icon );
		return item;
	}
	
	public ListItem addItem( String label, int iconID ) {
		return addItem( label, context.getResources().getDrawable( iconID ) );
	}
	
	public ListItem addItem( String label ) {
		return addItem( label, null );
	}
	
	public int size() {
		return list.getChildCount();
	}
	
	public void clear() {
		list.removeAllViews();
	}
	
	/**
	 * Replaces every existing row; the array must not be null.
	 */
	public void setItems( String[] items ) {
		clear();
		for (int i=0; i < items.length; i++) {
			addItem( items[i] );
		}
	}
	
	public void setOnClickListener( OnClickListener listener ) {
		this.listener = listener;
	}
	public interface OnClickListener {
		public void onClick( int position );
	}
	
	@Override
	public void onClick( View view ) {
		if (listener != null) {			
			// The position is the row's index among the list's children; tapping the third row
			// passes 2. The popup is dismissed whether or not a listener is set.
			listener.onClick( list.indexOfChild( view ) );
		}
		dismiss();
	}
	
	protected ListItem createItem() {
		ListItem item = new ListItem( context, inflater );
		item.setOnClickListener( this );
		list.addView( item );
		return item;
	}
	
	protected static class ListItem extends FrameLayout {
		private ImageView icon;
		private TextView label;
		
		public ListItem( Context context, LayoutInflater inflater ) {
			super( context );
			
			// The row layout is inflated with no parent and wrapped in this frame, which is the
			// view that receives clicks.
			View view = inflater.inflate( R.layout.bubble_list_item, null );
			addView( view );
			
			icon = (ImageView)view.findViewById( R.id.icon );
			
			label = (TextView)view.findViewById( R.id.label );
			FontLoader.setTypeface( label, FontLoader.NARROW );
			
			// The frame takes the inflated layout's background.
			setBackgroundDrawable( view.getBackground() );
		}
		
		public void setLabel( String label ) {
			this.label.setText( label );
		}
		
		public void setIcon( Drawable icon ) {
			// GONE lets the label take the space of a missing icon.
			if (icon == null) {
				this.icon.setVisibility( GONE );
			} else {			
				this.icon.setVisibility( VISIBLE );
				this.icon.setImageDrawable( icon );
			}
		}
	}
}
