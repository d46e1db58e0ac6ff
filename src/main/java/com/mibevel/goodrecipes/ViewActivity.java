/*
 * Shows one recipe as horizontally swiped pages: a title page at index 0, an ingredients page at
 * 1, then one page per step. onResume takes the recipe id from the launching intent and either
 * uses the cached recipe or runs LoadingTask in the background. Both routes end in recipeReady,
 * which builds the pages through update and restores the saved page. onScreenSwitched keeps
 * curPage and lastDirPage in step with the pager, and the title click, D-pad keys, menu actions
 * and state saving all read them. The screen wake lock is held only between onResume and onPause.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mibevel.goodrecipes.dialogs.ShareDialog;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.viewpages.Ingredients;
import com.mibevel.goodrecipes.viewpages.Step;
import com.mibevel.goodrecipes.viewpages.Title;
import com.mibevel.goodrecipes.widgets.Action;
import com.mibevel.goodrecipes.widgets.ActionBar;
import com.mibevel.goodrecipes.widgets.HorizontalPager;
import com.mibevel.goodrecipes.widgets.PickPhotoButton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewActivity extends Activity implements View.OnClickListener, HorizontalPager.OnScreenSwitchListener {
	
	/**
	 * Intent extra key holding the recipe id as a long; a missing extra reads as -1 in onResume
	 * and recipeReady.
	 */
	public static final String ID = "id";
	
	private static final String KEY_CUR_PAGE = "curPage";
	private static final String LAST_DIR_PAGE = "lastDirPage";
	
	private ActionBar actionbar;
	private HorizontalPager content;	
	
	/**
	 * Set from the cache in onResume or in recipeReady; the share, edit and delete actions
	 * dereference it, so it must be non-null before they run.
	 */
	public Recipe recipe;
	
	/**
	 * Pager index of the visible page; it is changed only in onScreenSwitched or restored from
	 * saved state.
	 */
	private int curPage;
	/**
	 * Last step page visited (index 2 or higher), or 0 when update finds it past the last page; it
	 * is the target when toggling away from the ingredients page.
	 */
	private int lastDirPage;
	/**
	 * Built by update in the same order as the pager's children, so a list index equals a screen
	 * index.
	 */
	private List<Page> pages;
	
	private PowerManager.WakeLock wakeLock;
	
	// Pages-------------------------------------------------
	
	// Title
	private Title pageTitle;
	// Ingredients
	private Ingredients pageIngredients;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)  {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.view );
		
		// Each singleton is initialized with this activity here and released with done in
		// onDestroy, so the two lists must stay paired.
		StateManager.INSTANCE.init(this);
		Cookbook.INSTANCE.init( this );
		Converter.INSTANCE.init( this );
		
    	actionbar = (ActionBar)findViewById( R.id.actionbar );
    	content = (HorizontalPager) findViewById( R.id.content );
    	content.setOnScreenSwitchListener( this );
    	
		PowerManager pm = (PowerManager)getSystemService( POWER_SERVICE );
		// Keeps the screen on, dimming allowed, while the recipe is visible; ON_AFTER_RELEASE
		// resets the user-activity timer on release so the screen does not go dark at once.
		wakeLock = pm.newWakeLock(
    			PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
    			this.toString() );
		
		if (savedInstanceState != null) {
			
			curPage = savedInstanceState.getInt( KEY_CUR_PAGE );
			lastDirPage = savedInstanceState.getInt( LAST_DIR_PAGE );
			
		} else {
			curPage = 0;
			// A fresh start opens the title page, and the first toggle from ingredients goes to
			// the first step page at index 2.
			lastDirPage = 2;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		long id = getIntent().getLongExtra( ID, -1 );
		if (Cookbook.INSTANCE.isCached( id )) {

			recipe = Cookbook.INSTANCE.getRecipe( null, id );
	   		
			// A cached recipe whose picture has a URI but no decoded bitmap still goes through the
			// loader, so the image is decoded off the UI thread.
			if (recipe.image == null && recipe.imageURI != null) {
	   			LoadingTask loader = new LoadingTask();
	   			loader.execute( id );
	   		} else {
	   			recipeReady( recipe );
	   		}
	   		
		} else {

			LoadingTask loader = new LoadingTask();
			loader.execute( id );
		
		}
		
		// Paired with release in onPause, so each resume acquires the lock exactly once.
		wakeLock.acquire();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		
		wakeLock.release();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		StateManager.INSTANCE.done( this );
		Cookbook.INSTANCE.done( this );
		Converter.INSTANCE.done( this );
	}
	
	private void recipeReady( Recipe recipe ) {
		
   		// A null recipe means the id could not be loaded: the id is dropped from history, a
   		// message is shown and the activity closes.
   		if (recipe != null) {
   			
   			StateManager.INSTANCE.history().add( recipe );
   			
   			this.recipe = recipe;
   			update();
    		
   			// Clamps the saved page to the last index, steps + 1; with 3 steps and a saved page 7,
   			// min(4, 7) shows page 4, the last step.
   			content.setCurrentScreen( Math.min( recipe.steps.size() + 1, curPage ), false );
   		} else {
   			
   			StateManager.INSTANCE.history().remove( getIntent().getLongExtra( ID, -1 ) );
   			
       		Toast.makeText(this, R.string.msg_recipe_not_found, Toast.LENGTH_LONG).show();
       		
       		finish();
       	}
		
	}
	
	public boolean onOptionsItemSelected( MenuItem item ) {
		
		boolean result = true;
		
		// The action bar title item is matched by identity and toggles like a title click; the
		// switch below still runs for it.
		if (item == Action.TITLE) {
			onClick( null );
		}
		
		switch (item.getItemId()) {
			
		case R.id.share:
			ShareDialog.show( this, recipe );
			break;
			
		case R.id.photo:
			doPhoto();
			break;
			
		case R.id.recipe_edit:
			editRecipe();
			break;
			
		case R.id.recipe_delete:
			deleteRecipe();
			break;
			
		// Other items are offered to each page in order and the first page that returns true ends
		// the search; otherwise PickPhotoButton decides and its answer is returned.
		default:
			for (Page p : pages) {
				if (p.onContextItemSelected( item )) {
					return true;
				}
			}
			result = PickPhotoButton.process( item );
			break;
		}
		
		return result;
	}
	
	private void doPhoto() {
		pageTitle.doPhoto();
	}
	
	private void editRecipe() {
		Intent intent = new Intent( this, EditActivity.class );
		intent.putExtra( EditActivity.ID, recipe.id );
		// Passes the current page so the editor can open at the same place.
		intent.putExtra( EditActivity.PAGE, curPage );
		startActivity( intent );
	}
	
	private void deleteRecipe() {
		// Deletion and finish happen only on the positive button; cancel just closes the dialog.
		new AlertDialog.Builder( this )
			.setTitle( recipe.name )
			.setIcon( R.drawable.ic_dialog_warning )
			.setMessage( R.string.msg_delete_recipe )
			.setPositiveButton( R.string.delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick( DialogInterface dialog, int which ) {
					Cookbook.INSTANCE.deleteRecipe( null, recipe.id );
					finish();
				}
			} )
			.setNegativeButton( R.string.cancel, null )
			.show();
	}

	@Override
	public void onClick( View v ) {
		// Toggles between ingredients and the last step viewed: from ingredients it goes to
		// lastDirPage, from any other page to ingredients.
		if (curPage == 1) {
			content.setCurrentScreen( lastDirPage, true );
		} else {
			content.setCurrentScreen( 1, true );
		}
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		
		boolean result = true;
		
		switch (keyCode) {
			// D-pad left and right move one page and are consumed; other keys get default
			// handling.
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				content.setCurrentScreen( curPage + 1, true );
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				content.setCurrentScreen( curPage - 1, true );
				break;
			default:
				result = super.onKeyDown( keyCode, event );
				break;
		}
			
		return result;
	}
	
	@SuppressWarnings("deprecation")
	private void update() {
		
		content.removeAllViews();
		
		pages = new ArrayList<Page>();
		
		// Title
		pageTitle = new Title( this );
		addPage( pageTitle );
		// Ingredients
		pageIngredients = new Ingredients( this );
		addPage( pageIngredients );
		
		for (int i=0; i < recipe.steps.size(); i++) {
			addPage( new Step( this, i ) );
		}
		
		// A remembered direction page past the last page falls back to the title page (0).
		if (lastDirPage >= pages.size()) {
			lastDirPage = 0;
		}
		
		actionbar.setTitle( recipe.name );
	}
	
	public void onServingsChanged() {
		if (pageIngredients != null) {
			pageIngredients.updateIngredients();
		}
	}
	
	private void addPage( Page p ) {
		content.addView( p.view );
		pages.add( p );
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		// Only the two page indices are saved; the recipe is reloaded by id in onResume.
		outState.putInt( KEY_CUR_PAGE, curPage );
		outState.putInt( LAST_DIR_PAGE, lastDirPage );
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		
		PickPhotoButton.process( requestCode, resultCode, data );
	}
	
	/**
	 * Base for pages; the default onContextItemSelected declines every item, so only pages that
	 * override it handle menu items.
	 */
	public static class Page {
		public ViewActivity activity;
		public View view;
		public int helpContext;
		public boolean onContextItemSelected( MenuItem item ) { return false; }
	}
	
	@Override
	public void onScreenSwitched( int screen ) {
		
		curPage = screen;
		if (curPage < 0) {
			curPage = 0;
		} else if (curPage >= pages.size()) {
			curPage = pages.size();
		}
	    	
		if (pages.size() == 0) {
			throw new ArrayIndexOutOfBoundsException();
		}
		
		// Only step pages (index 2 and up) are remembered, so the toggle returns to the last step
		// seen and never to the title.
		if (curPage > 1) {
    		lastDirPage = curPage;
    	}
	}
	
/**
 * Loads a recipe by id and decodes its image off the UI thread behind a modal, indeterminate
 * progress dialog, then hands the result to recipeReady.
 */
private class LoadingTask extends AsyncTask<Long, Void, Recipe> {
		
		private ProgressDialog loading;
		
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show( ViewActivity.this, null, getString( R.string.loading ), true );
		}
		
		@Override
		protected Recipe doInBackground( Long... id ) {
			Recipe recipe = Cookbook.INSTANCE.getRecipe( null, id[0] );
    		if (recipe != null) try {
    			// Cached bitmaps for this id are cleared before the image is decoded again from
    			// its URI; try-with-resources closes the stream.
    			Cookbook.INSTANCE.clearBitmaps( id[0] );
    			try (InputStream is = getContentResolver().openInputStream( recipe.imageURI )) {
    				recipe.image = BitmapFactory.decodeStream( is );
    			}
    		} catch (Throwable e) {
    			recipe.image = null;
    			recipe.imageURI = null;
    		}
    		return recipe;
		}
		
		@Override
		protected void onPostExecute( Recipe recipe ) {
			try {
				loading.dismiss();
				// A null recipe also reaches recipeReady, which then closes the activity.
				recipeReady( recipe );
			} catch (Exception e) {}
		}
	}
}
