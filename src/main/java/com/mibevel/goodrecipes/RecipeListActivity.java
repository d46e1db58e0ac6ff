/*
 * Shows a list of recipes from the Cookbook and leaves it to subclasses, through selectRecipe, to
 * decide what picking one does. onResume reads the CONTAINS and TAGS extras of the opening intent.
 * It starts a LoadingTask that queries off the UI thread, then swaps the new cursor into the
 * adapter and closes the old one. The same pass sets the title and a filter label that describes
 * the search. A long press on a row, or its expand button, anchors the RecipeBubble on that row
 * and gives it the row's id. The cursor and the colID and colName indexes are shared between the
 * loading task and every row holder.
 */
package com.mibevel.goodrecipes;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibevel.goodrecipes.dialogs.ShareDialog;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.entities.Tag;
import com.mibevel.goodrecipes.widgets.ActionBar;

import java.util.ArrayList;

public abstract class RecipeListActivity extends ListActivity implements  View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Intent extra keys: CONTAINS carries the search text and TAGS a string array of tags, as
	 * SearchActivity puts them.
	 */
	public static final String CONTAINS	= "contains";
	public static final String TAGS		= "tags";
	
	protected RecipesListAdapter adapter;
	private ActionBar actionbar;
	
	/**
	 * Column positions of the row id and name in the current cursor, set in
	 * LoadingTask.onPostExecute and read by each RecipeView.bind.
	 */
	private int colID, colName;
	
	private TextView filter;
	
	private RecipeBubble bubble;
	
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.list );
        
        // The Cookbook has to be initialised before the loading task queries it.
        Cookbook.INSTANCE.init( this );
        
        adapter = new RecipesListAdapter( null );
        setListAdapter( adapter );
        getListView().setOnItemLongClickListener( this );
        
        actionbar = (ActionBar)findViewById( R.id.actionbar );
        filter = (TextView)findViewById( R.id.filter );
        FontLoader.setTypeface( filter, FontLoader.NARROW );
        filter.setOnClickListener( this );
        
        bubble = new RecipeBubble( filter );
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
		    extras = new Bundle();
		}
		
		// The list is reloaded on every resume from the extras that opened the activity, and an
		// intent without extras loads every recipe.
		new LoadingTask().execute( extras );
		
		String search 		= extras.getString( CONTAINS );
	    String[] tags		= extras.getStringArray( TAGS );
		
		// With no tags array, or with an empty tag list and empty search text, the unfiltered
		// title is shown and the filter label hidden.
		if (tags == null || (tags.length == 0 && search.length() == 0)) {
			actionbar.setTitle( R.string.title_index );
			filter.setVisibility( View.GONE );
		} else {
			actionbar.setTitle( R.string.title_results );
			filter.setVisibility( View.VISIBLE );
		
			// For search "soup" and tags a and b, the label is the searched_by text, then "soup"
			// in quotes, then "; " and the tag string Recipe.getTagsString builds from the Tag
			// objects.
			String filterText = 
				search.length() > 0 ? (getString( R.string.searched_by ) + " \"" + search + "\"") : "";
			
			if (tags.length > 0) {
				ArrayList<Tag> realTags = new ArrayList<Tag>();
				for (int i=0; i < tags.length; i++) {
					realTags.add( new Tag( tags[i] ) );
				}
				String strTags = Recipe.getTagsString( this, realTags ).toString();
	
				filterText += search.length() > 0 ? ("; " + strTags) : strTags;
			}
			
			filter.setText( filterText );
		}
	}
	
    /**
     * Tapping the filter label loads the full list, since an empty Bundle has neither extra and
     * doInBackground then calls getAllRecipes. The intent's extras are left as they are, so the
     * next onResume filters again.
     */
    public void onClick( View showAll ) {
        actionbar.setTitle( R.string.title_index );
        filter.setVisibility( View.GONE );
        new LoadingTask().execute( new Bundle() );
    }
	
    @Override
	protected void onListItemClick( ListView listView, View view, int position, long id ) {

		// Only the row id is passed, so subclasses load the recipe themselves when they need it,
		// as ShortcutActivity does.
		selectRecipe( null, id );
	}
	
    @Override
    public boolean onItemLongClick( 
    	AdapterView<?> parent, View view, int position, long id ) {
    	
    	bubble.setAnchor( view );
    	bubble.id( id );
		// Returning true consumes the long press, so onListItemClick does not also run for it.
		return true;
	}
	
	/**
	 * Decides what picking a row does; recipe may be null, and then id identifies it.
	 */
	public abstract void selectRecipe( Recipe recipe, long id );
	
    public void shareRecipe( Recipe recipe ) {
		ShareDialog.show( this, recipe );
	}
	
	public void editRecipe( Recipe recipe ) {
		Intent recipeEdit= new Intent( this, EditActivity.class );
		recipeEdit.putExtra( EditActivity.ID, recipe.id );
		startActivity( recipeEdit );
	}
	
	public void deleteRecipe( final Recipe recipe ) {
		
		new AlertDialog.Builder( this ).
		setTitle( recipe.name ).
		setIcon( R.drawable.ic_dialog_warning ).
		setMessage( getString( R.string.msg_delete_recipe ) ).
		setPositiveButton( getString( R.string.delete ), 
				new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int whichButton ) {
						// After confirmation the recipe is deleted and the list reloaded without
						// any filter; changeCursor closes the adapter's previous cursor.
						Cookbook.INSTANCE.deleteRecipe( null, recipe.id );
						cursor = Cookbook.INSTANCE.getAllRecipes( null );
						adapter.changeCursor( cursor );
					}
				} ).
		setNegativeButton( getString( R.string.cancel ), null ).
		show();
	}
	
	/**
	 * Cursor the adapter currently shows, replaced after each load or delete.
	 */
	private Cursor cursor;
	
    /**
     * Runs the query off the UI thread, with a progress dialog shown from onPreExecute until
     * onPostExecute.
     */
    protected class LoadingTask extends AsyncTask<Bundle, Void, Cursor> {
    
    	private ProgressDialog loading;
    	
    	@Override
    	protected void onPreExecute() {
    		loading = ProgressDialog.show( 
    			RecipeListActivity.this, null, getString( R.string.loading ) );
    	}
    	
		@Override
		protected Cursor doInBackground( Bundle... args ) {
			Bundle extras = args[0];
			String search	= extras.getString( CONTAINS );
			String[] tags	= extras.getStringArray( TAGS );
			
			// All recipes are loaded only when both extras are absent; if either is present the
			// query goes through getFiltered.
			return tags == null && search == null ?
				Cookbook.INSTANCE.getAllRecipes( null ) :
					Cookbook.INSTANCE.getFiltered( null, search, tags );
		}
		
		protected void onPostExecute( Cursor result ) {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			
			cursor = result;
			// Column indexes are resolved before changeCursor, because binding rows reads them.
			colID 			= cursor.getColumnIndex( Cookbook.Columns._ID );
			colName 		= cursor.getColumnIndex( Cookbook.Columns.NAME );
			
			adapter.changeCursor( cursor );
			
			try {
				// Any exception from dismissing the dialog is swallowed, so the new list stays in
				// place.
				loading.dismiss();
			} catch (Exception e) {}
		}
		
	}
	
	protected class RecipesListAdapter extends CursorAdapter {

		public RecipesListAdapter( Cursor cursor ) {
			super( RecipeListActivity.this, cursor );
		}
		
		@Override
		public void bindView( View view, Context context, Cursor cursor ) {
			// newView stores a RecipeView in each row's tag, so a recycled row keeps its looked-up
			// views and only its id and name change here.
			RecipeView wrap = (RecipeView)view.getTag();
			wrap.bind( cursor );
		}

		@Override
		public View newView( Context context, Cursor cursor, ViewGroup parent ) {
			View v = getLayoutInflater().inflate( R.layout.recipe_item, null );
			v.setTag( new RecipeView( v ) );
			return v;
		}
		
		/**
		 * Per-row holder that keeps the bound recipe id, so the expand button opens the bubble for
		 * its own row just as a long press does.
		 */
		private class RecipeView implements View.OnClickListener {

			private View view;
			private long id;
			
			private TextView txtName;
			private ImageView btnDetails;
			
			public RecipeView( View view ) {
				
				this.view = view;
				
				txtName = (TextView)view.findViewById( R.id.recipe_name );
				FontLoader.setTypeface( txtName, FontLoader.CAPTION );
				
				btnDetails = (ImageView)view.findViewById( R.id.expand );
				btnDetails.setOnClickListener( this );
			}
			
			public void bind( Cursor cursor ) {
				id = cursor.getLong( colID );
				txtName.setText( cursor.getString( colName ) );
			}

			public void onClick( View btn ) {
				bubble.setAnchor( view );
		    	bubble.id( id );
			}
		}
	}	
}
