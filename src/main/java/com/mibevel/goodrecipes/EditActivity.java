/*
 * Lets the user create a new recipe or edit an existing one across four pages shown in a
 * ViewFlipper, with a PageSelector header in step. onCreate reads the recipe id from the intent. A
 * cached recipe is shown at once; otherwise LoadingTask fetches the recipe, or the draft for id
 * -1, on a background thread. Both paths end in recipeReady, which builds the steps and fills
 * their fields from the recipe. Every page change goes through setStep, so steps must exist before
 * any navigation. Saving copies the fields back into the recipe and runs SavingTask, which inserts
 * or updates the recipe and then finishes.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.mibevel.goodrecipes.editpages.Directions;
import com.mibevel.goodrecipes.editpages.Ingredients;
import com.mibevel.goodrecipes.editpages.PageSelector;
import com.mibevel.goodrecipes.editpages.Tags;
import com.mibevel.goodrecipes.editpages.Title;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.entities.Tag;
import com.mibevel.goodrecipes.widgets.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class EditActivity extends Activity {
	
	/**
	 * Intent extra keys. ID carries the recipe id, and -1 or absent means a new recipe. PAGE
	 * carries the page to open and is also the saved-state key for the page being shown.
	 */
	public static final String ID = "id";
	public static final String PAGE = "page";
	
	private ActionBar actionbar;
	private ViewFlipper content;
	
	private PageSelector pageSelector;
	
	/**
	 * -1 for a new recipe, whose recipe.id stays -1 until SavingTask inserts it and stores the
	 * returned id.
	 */
	private long id;
	private Recipe recipe;
	
	/**
	 * Set on each resume and cleared once the recipe is saved or discarded.
	 */
	private boolean saveOnPause;
	
	/**
	 * Kept because recipeReady may run only after LoadingTask completes, long after onCreate has
	 * returned.
	 */
	private Bundle savedState;
	
	private Title stepName;
	private Ingredients stepIngredients;
	private Directions stepDirections;
	private Tags stepInfo;
	
	/**
	 * Stays null until recipeReady runs. Index n here is the same page as child n of content and
	 * page n of pageSelector.
	 */
	private List<Step> steps = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.edit );
		
		actionbar = (ActionBar)findViewById( R.id.actionbar );
		pageSelector = new PageSelector( findViewById( R.id.header ) );
		content = (ViewFlipper)findViewById( R.id.content );

		stepName = new Title( this );
		
		stepIngredients = new Ingredients( this );
		stepDirections = new Directions( this );
		stepInfo = new Tags( this );
		
		if (savedInstanceState != null) {
			savedState = (Bundle)savedInstanceState.clone();
		}
		
		id = getIntent().getLongExtra( ID, -1 );

		if (Cookbook.INSTANCE.isCached( id )) {
			recipeReady( Cookbook.INSTANCE.getRecipe( null, id ) );
		} else {
			new LoadingTask().execute( id );
		}
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putInt( PAGE, content.getDisplayedChild() );
		super.onSaveInstanceState( outState );
	}
	
	/**
	 * Left empty without calling super, so the framework's saved view state is not applied over
	 * the values recipeReady fills in. The page is restored from savedState instead.
	 */
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		saveOnPause = true;
		stepIngredients.logSlots( "onResume" );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Only a new recipe is kept as a draft on pause, once it has loaded. saveAndFinish and
		// discard clear saveOnPause so that leaving afterwards does not write the draft back.
		if (saveOnPause && recipe != null && recipe.id == -1) {
			saveAsDraft();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()) {
			case R.id.save:
				saveAndFinish();
				break;
			case R.id.select_page:
				// The menu item's order is used directly as the page index.
				setStep( item.getOrder() );
				break;
			// Drops the draft and clears saveOnPause before finishing, so the onPause that follows
			// does not store it again.
			case R.id.discard:
				discard();
				finish();
				break;
			default:
				return false;
		}
		
		return true;
	}
	
	private void recipeReady( Recipe recipe ) {
		this.recipe = recipe;
		
		// The order of these calls fixes the page indices: 0 name, 1 ingredients, 2 directions, 3
		// servings, time and tags.
		steps = new ArrayList<Step>();
		addStep( stepName );
		addStep( stepIngredients );
		addStep( stepDirections );
		addStep( stepInfo );
		
		stepName.name( recipe.name );
		stepIngredients.rows( recipe.ingredients );
		stepDirections.directions( recipe.text );
		stepInfo.servings( recipe.yield );
		stepInfo.time( recipe.time );
		stepInfo.tags( recipe.tags );

		if (id != -1) {
		
			if (savedState != null) {
				setStep( savedState.getInt( PAGE, 0 ) );
			} else {
				// Values 0 and 1 open those pages directly. Values from 2 up open the directions
				// page at paragraph page-2; for example, PAGE 4 shows paragraph 2.
				int page = getIntent().getIntExtra( PAGE, 0 );
				if (page == 0 || page == 1) {
					setStep( page );
				} else {
					setStep( 2 );
					stepDirections.setParagraph( page - 2 );
				}
			}
			
			actionbar.setTitle( recipe.name );
			
		} else {
			
			// Without saved state, a new recipe stays on the flipper's first child, the name page.
			if (savedState != null) {
				setStep( savedState.getInt( PAGE, 0 ) );
			}
			
			actionbar.setTitle( R.string.title_new_recipe );
		}
	}
	
	public void next() {
		int n = content.getDisplayedChild();
		setStep( n + 1 );
	}
	
	public void previous() {
		int n = content.getDisplayedChild();
		if (n > 0) {
			setStep( n - 1 );
		} else {
			// Going back from the first page leaves the editor, and the onPause that follows keeps
			// a new recipe as a draft.
			finish();
		}
	}
	
	/**
	 * Adds the step to the list, the flipper and the header in the same order, so one index
	 * addresses all three.
	 */
	public void addStep( Step step ) {
		steps.add( step );
		content.addView( step.view );
		pageSelector.addPage( step.getTitle(), step.getIcon() );
	}
	
	/**
	 * Chooses the slide direction by comparing the target with the shown page. For example, going
	 * from 1 to 3 slides in from the right, and going from 2 to 0 slides in from the left. The
	 * same page gets no animation, as when page 0 is restored on first show.
	 */
	public void setStep( int n ) {
		
		int from = content.getDisplayedChild();
		if (n > from) {
			content.setInAnimation( this, R.anim.slide_in_right );
			content.setOutAnimation( this, R.anim.slide_out_left );
		} else
		if (n < from) {
			content.setInAnimation( this, R.anim.slide_in_left );
			content.setOutAnimation( this, R.anim.slide_out_right );
		} else {
			content.setInAnimation( null );
			content.setOutAnimation( null );
		}
		
		content.setDisplayedChild( n );
		steps.get( n ).onActivate();
		pageSelector.setPage( n );
	}
	
	public void done() {
		saveAndFinish();
	}
	
	/**
	 * Overwrites every field of the shared recipe. The tag list is rebuilt as one new Tag per
	 * string, replacing the old list.
	 */
	private void updateFromFields() {
		recipe.name = stepName.name();
		recipe.ingredients = stepIngredients.rows();
		recipe.text = stepDirections.directions();
		
		List<String> tokens = stepInfo.tags();
		recipe.tags = new ArrayList<Tag>();
		for (String token : tokens) {
			recipe.tags.add( new Tag( token ) );
		}
		
		recipe.yield = stepInfo.servings();
		recipe.time = stepInfo.time();
	}
	
	private void saveAndFinish() {
		// An empty name blocks saving and returns to the name page.
		if (stepName.name().equals( "" )) {
			Toast.makeText( this, R.string.msg_enter_recipe_name, Toast.LENGTH_LONG ).show();
			setStep( 0 );
		} else {
			updateFromFields();
			// The recipe is being saved, so leaving now writes no draft from it.
			saveOnPause = false;
			new SavingTask().execute();
		}
	}
	
	/**
	 * viewNeeded is true only after a new recipe was inserted. That recipe opens in ViewActivity
	 * under its new id; an edited recipe simply closes.
	 */
	private void recipeSaved( boolean viewNeeded ) {
		if (viewNeeded) {
			Intent intent = new Intent( this, ViewActivity.class );
			intent.putExtra( ViewActivity.ID, recipe.id );
			startActivity( intent );
		}
		saveOnPause = false;
		finish();
	}
	
	private void discard() {
		Cookbook.INSTANCE.discardDraft();
		saveOnPause = false;
	}
	
	/**
	 * saveDraft takes no recipe, so the fields are written into recipe before it is called.
	 */
	private void saveAsDraft() {
		updateFromFields();
		Cookbook.INSTANCE.saveDraft();
	}
	
	/**
	 * Shows an indeterminate progress dialog while the recipe or draft loads off the UI thread,
	 * then passes the result to recipeReady.
	 */
	private class LoadingTask extends AsyncTask<Long, Void, Recipe> {
		
		private ProgressDialog loading;
		
		@Override
		protected void onPreExecute() {
			loading = ProgressDialog.show( EditActivity.this, null, getString( R.string.loading ), true );
		}
		
		@Override
		protected Recipe doInBackground( Long... params ) {
			long id = params[0];
			Recipe recipe;
			if (id != -1) {
				recipe = Cookbook.INSTANCE.getRecipe( null, id );
			} else {
				recipe = Cookbook.INSTANCE.getDraft();
			}
			return recipe;
		}
		
		@Override
		protected void onPostExecute( Recipe result ) {
			try {
				loading.dismiss();
				recipeReady( result );
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Its Boolean result tells recipeSaved whether to open the view screen.
	 */
	private class SavingTask extends AsyncTask<Void, Void, Boolean> {
		
		private ProgressDialog saving;
		
		@Override
		protected void onPreExecute() {
			saving = ProgressDialog.show( EditActivity.this, null, getString( R.string.saving ), true );
		}
		
		@Override
		protected Boolean doInBackground( Void... params ) {
			// For a new recipe, the id from the insert replaces -1, and the draft is removed
			// because the recipe is now stored.
			if (recipe.id == -1) {
				recipe.id = Cookbook.INSTANCE.insertRecipe( null, recipe );
				
				Cookbook.INSTANCE.discardDraft();
				return true;
				
			} else {
				Cookbook.INSTANCE.updateRecipe( null, recipe );
				return false;
			}
		}
		
		@Override
		protected void onPostExecute( Boolean viewNeeded ) {
			try {
				saving.dismiss();
				recipeSaved( viewNeeded );
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Base for the editor pages. A subclass sets view before addStep puts it in the flipper, and
	 * setStep calls onActivate each time the page is shown.
	 */
	public static abstract class Step {
		
		public View view;
		
		protected EditActivity activity;
		
		public Step( EditActivity activity ) {
			this.activity = activity;
		}
		
		public abstract String getTitle();
		public abstract int getIcon();
		public void onActivate() {};
	}
}
