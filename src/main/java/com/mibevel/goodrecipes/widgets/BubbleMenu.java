/*
 * A BubbleList that also acts as an Android SubMenu, so Action and activity code can build it with
 * the standard menu API. Each add creates an ActionItem row through createItem and wraps it in an
 * Action owned by this menu. The items list keeps those actions in row order, so index lookups
 * match rows. rootItem is the Action that opens this menu; that Action's constructor sets it, and
 * getItem() and setIcon go through it. Groups, shortcuts, headers, nested submenus and intent
 * options are no-ops or return defaults.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;

public class BubbleMenu extends BubbleList implements SubMenu {

	/**
	 * Stays null until setParent runs, so setIcon needs an opening Action first.
	 */
	private MenuItem rootItem;
	private ArrayList<MenuItem> items = new ArrayList<MenuItem>(); 
	
	public BubbleMenu( View anchor ) {
		super( anchor );
	}
	
	public void setParent( MenuItem item ) {
		rootItem = item;
	}
	
	@Override
	public MenuItem add( CharSequence title ) {
		return add( 0, 0, 0, title );
	}
	@Override
	public MenuItem add( int titleRes ) {
		return add( context.getString( titleRes ) );
	}
	
	@Override
	public MenuItem add( int groupId, int itemId, int order, CharSequence title ) {
		// addItem goes through the overridden createItem, so the row it returns is an ActionItem
		// and the cast holds. The Action constructor then replaces the row's click listener, so
		// clicks on menu rows go to Action.onClick, not BubbleList.onClick. groupId and order are
		// ignored.
		Action<?> action = new Action( this, itemId, title, (ActionItem)addItem( title.toString() ) );
		// The row is appended, and so is its action, so that items and rows keep one order.
		items.add( action );
		
		return action;
	}
	@Override
	public MenuItem add( int groupId, int itemId, int order, int titleRes ) {
		return add( groupId, itemId, order, context.getString( titleRes ) );
	}
	
	@Override
	public int addIntentOptions( int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, 
			Intent intent, int flags, MenuItem[] outSpecificItems ) {
		return 0;
	}
	
	@Override
	public SubMenu addSubMenu( CharSequence title ) {	
		return addSubMenu( 0, 0, 0, title );
	}

	@Override
	public SubMenu addSubMenu( int resId ) {
		return addSubMenu( context.getString( resId ) );
	}
	
	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, CharSequence title ) {
		// Nested submenus are not built, so every addSubMenu overload ends up returning null.
		return null;
	}
	@Override
	public SubMenu addSubMenu( int groupId, int itemId, int order, int titleRes ) {
		return addSubMenu( groupId, itemId, order, context.getString( titleRes ) );
	}
	
	@Override
	public void clear() {
		// Rows and actions are cleared together so that they stay aligned.
		super.clear();
		items.clear();
	}
	@Override
	public void clearHeader() {
	}
	
	
	@Override
	public void close() {
		// Action.onClick calls this after a handled selection.
		dismiss();
	}
	
	@Override
	public MenuItem findItem( int id ) {
		// size() counts rows rather than actions, which relies on both lists having the same
		// length. With duplicate ids the earliest match wins, and null means no match.
		int size = size();
		for (int i=0; i < size; i++) {
			MenuItem item = items.get( i );
			if (item.getItemId() == id) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public MenuItem getItem( int index ) {
		// An index outside the list throws IndexOutOfBoundsException from ArrayList.
		return items.get( index );
	}
	
	@Override
	public MenuItem getItem() {
		return rootItem;
	}
	
	
	@Override 
	public boolean hasVisibleItems() {
		int size = items.size();
		for (int i=0; i < size; i++) {
			if (items.get( i ).isVisible()) {
				return true;
			}
		}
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
		// Only the first action with a matching id is removed, along with its row; an unknown id
		// changes nothing.
		int size = size();
		for (int i=0; i < size; i++) {
			MenuItem item = items.get( i );
			if (item.getItemId() == id) {
				// The action's view is the row itself, which is a direct child of list.
				list.removeView( item.getActionView() );
				items.remove( i );
				return;
			}
		}
	}
		
	@Override
	public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
	}
	
	@Override
	public void setGroupEnabled(int group, boolean enabled) {
	}
	@Override
	public void setGroupVisible(int group, boolean visible) {
	}
	
	@Override
	public void setQwertyMode(boolean isQwerty) {
	}
	
	
	@Override
	public SubMenu setHeaderIcon(int iconRes) {
		return setHeaderIcon( context.getResources().getDrawable( iconRes ) );
	}
	@Override
	public SubMenu setHeaderIcon(Drawable icon) {
		return this;
	}
	
	@Override
	public SubMenu setHeaderTitle(int titleRes) {
		return setHeaderTitle( context.getString( titleRes ) );
	}
	@Override
	public SubMenu setHeaderTitle(CharSequence title) {
		return this;
	}
	
	@Override
	public SubMenu setHeaderView(View view) {
		return this;
	}

	@Override
	public SubMenu setIcon(int iconRes) {
		// The icon changes on the item that opens this menu, not on any header inside the popup.
		rootItem.setIcon( iconRes );
		return this;
	}
	@Override
	public SubMenu setIcon(Drawable icon) {
		rootItem.setIcon( icon );
		return this;
	}

	@Override
	protected ActionItem createItem() {
		ActionItem item = new ActionItem( context, inflater );
		item.setOnClickListener( this );
		list.addView( item );
		return item;
	}
	
	/**
	 * Needs no body: ListItem's setIcon and setLabel, plus View's setEnabled, already satisfy
	 * ActionView.
	 */
	static class ActionItem extends ListItem implements Action.ActionView {
		public ActionItem( Context context, LayoutInflater inflater ) {
			super( context, inflater );
		}
	}
}
