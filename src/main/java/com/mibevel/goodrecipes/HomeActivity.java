/*
 * Home screen. It initialises StateManager and Cookbook in onCreate and releases them in
 * onDestroy. It wires four buttons to the editor, the index, search and the converter. On each
 * resume it fills a history submenu with up to five recent recipes. Choosing a history entry, from
 * that menu or through a dialog click, opens ViewActivity with the recipe's id.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.mibevel.goodrecipes.widgets.ActionBar;

import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	
	private ActionBar actionbar;
	
	/**
	 * Refreshed on each resume. Submenu item order and dialog click index are both positions in
	 * this list.
	 */
	private List<StateManager.History.RecentRecipe> history;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.home );
		
		StateManager.INSTANCE.init( this );
		Cookbook.INSTANCE.init( this );
		
		actionbar = (ActionBar)findViewById( R.id.actionbar );
		
		View btnNewRecipe = findViewById( R.id.new_recipe );
		btnNewRecipe.setOnClickListener( this );
		
		View btnRecipeList = findViewById( R.id.index );
		btnRecipeList.setOnClickListener( this );
		
		View btnIndexSearch = findViewById( R.id.search );
		btnIndexSearch.setOnClickListener( this );
		
		View btnConverter = findViewById( R.id.converter );
		btnConverter.setOnClickListener( this );
	}
	
	@Override
	public void onDestroy() {
		StateManager.INSTANCE.done( this );
		Cookbook.INSTANCE.done( this );
		
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Rebuilt on every resume, so recipes viewed in other screens appear on return.
		history = StateManager.INSTANCE.history().recipes;
		
		MenuItem item = actionbar.findItem( R.id.history );
		item.setEnabled( history.size() > 0 );
		
		SubMenu submenu = item.getSubMenu();
		submenu.clear();
		
		// At most five entries. The order is set to the history position, so the third item has
		// order 2 and opens history.get(2).
		for (int i=0; i < Math.min( history.size(), 5 ); i++) {
			submenu.add( Menu.NONE, R.id.history_item, i, history.get( i ).name );
		}
	}
	
	@Override
	public void onClick( View v ) {
		Intent intent;
		
		switch (v.getId()) {
			case R.id.new_recipe:	intent = new Intent(this, EditActivity.class);		break;
			case R.id.index:        intent = new Intent( this, IndexActivity.class );	break;
			case R.id.search:       intent = new Intent( this, SearchActivity.class );	break;
			case R.id.converter:    intent = new Intent( this, ConverterActivity.class);break;
			default:
				return;
		}
		
		startActivity( intent );
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		
		switch (item.getItemId()) {
			
			case R.id.preferences:
				intent = new Intent( this, PreferencesActivity.class );
				startActivity( intent );
				break;
				
			case R.id.history_item:
				intent = new Intent( this, ViewActivity.class );
				intent.putExtra( ViewActivity.ID, history.get( item.getOrder() ).id );
				startActivity( intent );
				break;
				
			default:
				break;
		}
		
		// Returns true for every item, including unhandled ones.
		return true;
	}

	/**
	 * index is the position of the chosen entry in history.
	 */
	@Override
	public void onClick( DialogInterface dlg, int index ) {
		Intent intent = new Intent( this, ViewActivity.class );
		intent.putExtra( ViewActivity.ID, history.get( index ).id );
		startActivity( intent );
	}
}
