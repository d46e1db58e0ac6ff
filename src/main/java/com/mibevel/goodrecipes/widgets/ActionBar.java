/*
 * The constructor inflates the bar's layout into itself, fills the title, and then inflates the
 * menu resource into this object, so the platform's menu inflater calls back into add and
 * addSubMenu once for each item. Each of those calls builds a BubbleMenu.ActionItem view, appends
 * it to the actions row and keeps its Action in the items list, which findItem, getItem and size
 * then read. The bar must be created with an Activity as its context, because that activity both
 * supplies the menu inflater and receives the title tap.
 */
package com.mibevel.goodrecipes.widgets;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

import java.util.ArrayList;

/**
 * The screen's title and its actions, as a Menu. The unprefixed menu attribute names the menu that
 * is inflated into it; each item becomes an Action shown in the actions row, and an item with a
 * sub-menu opens it as a BubbleMenu. A tap on the title reports Action.TITLE to the activity.
 */
public class ActionBar extends LinearLayout implements Menu, View.OnClickListener {
	
	/**
	 * Read with a null namespace, so a layout sets it as a plain menu attribute.
	 */
	private static final String ATR_MENU = "menu";
	
	/**
	 * The context cast in the constructor; it receives title taps and supplies the menu inflater.
	 */
	private Activity activity;
	private LayoutInflater inflater;
	
	private TextView title;
	private LinearLayout actions;
	
	/**
	 * Entries from add and addSubMenu, in the order they were added; getItem indexes into it and
	 * findItem scans it from the front.
	 */
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>();
	
	public ActionBar( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		// A context that is not an Activity throws ClassCastException here.
		activity = (Activity)context;
		inflater = LayoutInflater.from( context );
		// Attaches the actionbar layout as children of this LinearLayout, so the findViewById
		// calls below find its title and actions views.
		inflater.inflate( R.layout.actionbar, this );
		
		title = (TextView)findViewById( R.id.title );
		title.setText( activity.getTitle() );
		title.setOnClickListener( this );
		FontLoader.setTypeface( title, FontLoader.NARROW );
		
		actions = (LinearLayout)findViewById( R.id.actions );
		
		// Resolves to -1 when the attribute is absent, and then the bar gets no actions.
		int menuID = attrs.getAttributeResourceValue( null, ATR_MENU, -1 );
		if (menuID != -1) {
			// The inflater calls add and addSubMenu on this bar, which write into actions, so
			// actions must already be set before this line runs.
			activity.getMenuInflater().inflate( menuID, this );
		}
	}
	
	public void setTitle( int titleRes ) {
		title.setText( titleRes );
	}
	
	public void setTitle( CharSequence value ) {
		title.setText( value );
	}
	
	@Override
	public void onClick( View v ) {
		// Only the title has this bar as its click listener, so every call here comes from a title
		// tap; the activity's onOptionsItemSelected decides what that tap does.
		activity.onOptionsItemSelected( Action.TITLE );
	}
	
	/**
	 * Each view is appended to the end of the row, so actions appear in the order they were added.
	 */
	private BubbleMenu.ActionItem createItem( CharSequence label ) {
		BubbleMenu.ActionItem item = new BubbleMenu.ActionItem( getContext(), inflater );
		item.setLabel( label.toString() );
		actions.addView( item );
		return item;
	}
	
	@Override
	public MenuItem add( CharSequence title ) {
		// All three ids default to 0, so findItem(0) returns the first item added this way.
		return add( 0, 0, 0, title );
	}
	@Override
	public MenuItem add( int titleRes ) {
		return add( getContext().getString( titleRes ) );
	}
	
	/**
	 * groupId and order are ignored, and the position in the row follows the call order; itemId is
	 * kept so that findItem can match it later.
	 */
	@Override
	public MenuItem add( int groupId, int itemId, int order, CharSequence title ) {
		Action<?> action = new Action( this, itemId, title, createItem( title ) );
		items.add( action );
		return action;
	}
	@Override
	public MenuItem add( int groupId, int itemId, int order, int titleRes ) {
		return add( groupId, itemId, order, getContext().getString( titleRes ) );
	}
	
	@Override
	public SubMenu addSubMenu( CharSequence title ) {
		return addSubMenu( 0, 0, 0, title );
	}
	@Override
	public SubMenu addSubMenu( int titleRes ) {
		return addSubMenu( getContext().getString( titleRes ) );
	}
	
	/**
	 * The Action and the BubbleMenu share one view. The BubbleMenu is returned rather than the
	 * Action, so whatever the caller adds next goes into the sub-menu, not into items.
	 */
	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, CharSequence title ) {
		BubbleMenu.ActionItem view = createItem( title );
		BubbleMenu subMenu = new BubbleMenu( view );
		Action<?> action = new Action( this, itemId, title, view, subMenu );
		items.add( action );
		return subMenu;
	}
	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, int titleRes ) {
		return addSubMenu( groupId, itemId, order, getContext().getString( titleRes ) );
	}
	
	@Override
	public int addIntentOptions( int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
			Intent intent, int flags, MenuItem[] outSpecificItems ) {
		return 0;
	}
	
	@Override
	public void clear() {
	}
	
	@Override
	public void close() {
	}
	
	/**
	 * Linear scan: with duplicate ids the first one added wins, and an unknown id gives null.
	 */
	@Override
	public MenuItem findItem( int id ) {
		for (MenuItem item : items) {
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public MenuItem getItem( int index ) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside 0..size()-1.
		return items.get( index );
	}
	
	@Override
	public boolean hasVisibleItems() {
		return false;
	}
	
	@Override
	public boolean isShortcutKey( int keyCode, KeyEvent event ) {
		return false;
	}
	
	@Override
	public boolean performIdentifierAction( int id, int flags ) {
		return false;
	}
	
	@Override
	public boolean performShortcut( int keyCode, KeyEvent event, int flags ) {
		return false;
	}
	
	@Override
	public void removeGroup( int groupId ) {
	}
	
	@Override
	public void removeItem( int id ) {
	}
	
	@Override
	public void setGroupCheckable( int group, boolean checkable, boolean exclusive ) {
	}
	
	@Override
	public void setGroupEnabled( int group, boolean enabled ) {
	}
	
	@Override
	public void setGroupVisible( int group, boolean visible ) {
	}
	
	@Override
	public void setQwertyMode( boolean isQwerty ) {
	}
	
	@Override
	public int size() {
		// Counts only the entries added through this bar's own add and addSubMenu calls.
		return items.size();
	}
}
