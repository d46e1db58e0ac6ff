/*
 * Turns a custom view that also implements ActionView into an Android MenuItem. The constructor
 * makes the item the view's click listener. A click then either pops up the attached BubbleMenu
 * from the view's bottom-right corner, or hands the item to the hosting Activity's
 * onOptionsItemSelected. Icon, title and enabled setters push the value to the view and keep a
 * copy for the getters. Visibility is read straight from the view. Most other MenuItem features
 * return fixed defaults, or ignore their argument and return this.
 */
package com.mibevel.goodrecipes.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

public class Action<T extends View & Action.ActionView> implements MenuItem, View.OnClickListener {
	
	/**
	 * Built with the private constructor, so every field keeps its Java default: no owner, no
	 * view, no activity, id 0 and disabled.
	 */
	public static final Action TITLE = new Action();
	
	private Activity activity; 
	
	private Menu owner;
	private int id;
	private CharSequence title;
	private Drawable icon;
	public T view; 
	private boolean enabled;
	
	private BubbleMenu subMenu;
	
	private Action() {
		super();
	}
	
	public Action(Menu owner, int id, CharSequence title, T view) {
		this( owner, id, title, view, null );
	}
	public Action(Menu owner, int id, CharSequence title, T view, BubbleMenu subMenu) {
		super();
		
		// The view's context must be an Activity, or this cast throws ClassCastException while the
		// item is being built; onClick and setTitle(int) depend on it.
		activity = (Activity)view.getContext();
		
		this.owner = owner;
		this.id = id;
		this.title = title;
		this.view = view;
		enabled = true;
		this.subMenu = subMenu;
		// Linking back lets BubbleMenu.getItem() return this action, and lets the menu's setIcon
		// calls change this item's icon.
		if (subMenu != null) {
			subMenu.setParent( this );
		}
		
		// From here on, clicks on the view arrive at onClick below; any click listener set on the
		// view earlier is replaced.
		view.setOnClickListener( this );
	}

	@Override
	public boolean collapseActionView() {
		return false;
	}

	@Override
	public boolean expandActionView() {
		return false;
	}

	@Override
	public ActionProvider getActionProvider() {
		return null;
	}

	@Override
	public View getActionView() {
		return view;
	}

	@Override
	public int getItemId() {
		return id;
	}

	@Override
	public ContextMenu.ContextMenuInfo getMenuInfo() {
		return null;
	}

	@Override
	public int getOrder() {
		// The position is found by scanning the owner's items for this exact instance; for the
		// third item this returns 2, and -1 if the owner does not hold it.
		int size = owner.size(); 
		for (int i=0; i < size; i++) {
			if (owner.getItem( i ) == this) { 
				return i;
			}
		}
		return -1;
	}

	@Override
	public SubMenu getSubMenu() {
		return subMenu;
	}

	@Override
	public CharSequence getTitleCondensed() {
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		return subMenu != null;
	}

	@Override
	public boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public MenuItem setActionProvider(ActionProvider actionProvider) {
		return this;
	}

	@Override
	public MenuItem setActionView(View view) {
		return this;
	}

	@Override
	public MenuItem setActionView(int resId) {
		return this;
	}

	@Override
	public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		return this;
	}

	@Override
	public void setShowAsAction(int actionEnum) {
	}

	@Override
	public MenuItem setShowAsActionFlags(int actionEnum) {
		return this;
	}

	@Override
	public void onClick(View view) {
		// A disabled item ignores clicks entirely, including opening its submenu.
		if (enabled) {
			if (hasSubMenu()) {		
				subMenu.show( BubblePopup.From.BOTTOM_RIGHT );
			} else {
				boolean result = activity.onOptionsItemSelected( this );
				// A handled selection closes the owner only when it is a SubMenu such as
				// BubbleMenu, so a popup menu disappears once a choice is made.
				if (result && owner instanceof SubMenu) {		
					owner.close();
				}
			}
		}
	}
	
	@Override
	public Drawable getIcon() {
		return icon;
	}
	@Override
	public MenuItem setIcon(int id) {
		// Id 0 means no icon, so null is passed on; for a BubbleMenu row, ListItem.setIcon then
		// hides the icon view.
		return id == 0 ? setIcon( (Drawable)null ) : setIcon( view.getContext().getResources().getDrawable( id ) );
	}
	@Override
	public MenuItem setIcon(Drawable icon) {
		view.setIcon( icon );
		
		this.icon = icon;
		
		return this;
	}

	@Override
	public CharSequence getTitle() {
		return title;
	}
	@Override
	public MenuItem setTitle(CharSequence title) {
		// The title must not be null, since toString is called on it before it is stored.
		view.setLabel( title.toString() );
		
		this.title = title;
		
		return this;
	}
	@Override
	public MenuItem setTitle(int id) {
		return setTitle( activity.getString( id ) );
	}
	
	@Override
	public MenuItem setTitleCondensed(CharSequence title) {
		return this;
	}
	

	@Override
	public int getGroupId() {
		return 0;
	}

	@Override
	public Intent getIntent() {
		return null;
	}
	@Override
	public MenuItem setIntent(Intent intent) {
		return this;
	}
	
	@Override
	public char getAlphabeticShortcut() {
		return '\0';
	}
	@Override
	public MenuItem setAlphabeticShortcut(char alphaChar) {
		return this;
	}
	
	@Override
	public char getNumericShortcut() {
		return '\0';
	}
	@Override
	public MenuItem setNumericShortcut(char numericChar) {
		return this;
	}
	@Override
	public MenuItem setShortcut(char numericChar, char alphaChar) {
		return this;
	}
	

	@Override
	public boolean isCheckable() {
		return false;
	}
	@Override
	public MenuItem setCheckable(boolean checkable) {
		return this;
	}
	
	@Override
	public boolean isChecked() {
		return false;
	}
	@Override
	public MenuItem setChecked(boolean checked) {
		return this;
	}
	
	
	@Override
	public boolean isEnabled() {
		return enabled;
	}
	@Override
	public MenuItem setEnabled(boolean enabled) {
		// The flag gates onClick, while the view's own setEnabled shows the state.
		this.enabled = enabled;
		view.setEnabled( enabled );
		return this;
	}
	
	@Override
	public boolean isVisible() {
		// The state is read from the view rather than a field, so visibility changes made directly
		// on the view show here too.
		return view.getVisibility() == View.VISIBLE;
	}
	@Override
	public MenuItem setVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden item takes no room in its list.
		view.setVisibility( visible ? View.VISIBLE : View.GONE );
		return this;
	}
	
	@Override
	public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener listener) {
		return this;
	}
	
	/**
	 * The setEnabled signature matches View.setEnabled, so a View subclass that supplies setIcon
	 * and setLabel meets this contract without extra code, as ActionItem does.
	 */
	public interface ActionView {
		public void setIcon( Drawable icon );
		public void setLabel( String label );
		public void setEnabled( boolean enabled );
	}
}
