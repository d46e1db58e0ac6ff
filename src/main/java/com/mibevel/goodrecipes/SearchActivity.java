/*
 * Builds a recipe search from a text query, three select widgets and free tags. After each change
 * it counts the matching recipes in the background and shows the count in the result block. At
 * most one CountingTask runs at a time. Changes made while it runs set updateNeeded, and
 * onPostExecute then counts again with the current inputs. Tapping the result block or the
 * keyboard's action saves the query and tags to StateManager. It then opens IndexActivity with
 * them as CONTAINS and TAGS extras. The inputs are restored from StateManager's saved search in
 * onCreate.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevel.goodrecipes.entities.Tag;
import com.mibevel.goodrecipes.widgets.SelectWidget;
import com.mibevel.goodrecipes.widgets.TagInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends Activity implements View.OnClickListener, TextWatcher {
	
	private View resultBlock;
	private TextView resultText;
	private ProgressBar counting;
	
	private SelectWidget<String> course;
	private SelectWidget<String> mainIngredient;
	private SelectWidget<String> cookingMethod;
	private TagInput tagInput;
	private EditText txtSearch;
	
	/**
	 * The running count, if any. updateNeeded records that inputs changed while it ran, or that a
	 * count was abandoned on pause.
	 */
	private CountingTask task;
	private boolean updateNeeded = false;
	
	/**
	 * Kept so that repeated counts replace the text of one toast instead of queueing new ones.
	 */
	private Toast toast;
	
	@Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.search );
        
        // Predefined tag labels and values, the saved search and the recipe store are loaded
        // before any widget reads them.
        Tag.initPredefined( this );
        
        StateManager.INSTANCE.init( this );
        Cookbook.INSTANCE.init( this );
        
        StateManager.SearchValues sv = StateManager.INSTANCE.search();
        
        txtSearch = (EditText)findViewById( R.id.query );
        txtSearch.setText( sv.query );
        txtSearch.addTextChangedListener( this );
        txtSearch.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				search();
				return true;
			}
		} );
        txtSearch.setOnClickListener( new View.OnClickListener() {
			public void onClick( View v ) {
				// The field becomes editable and shows the keyboard only when tapped; onResume
				// sets TYPE_NULL so the keyboard stays hidden until then.
				txtSearch.setInputType( InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
				InputMethodManager imm = (InputMethodManager)getSystemService( INPUT_METHOD_SERVICE );
				imm.showSoftInput( txtSearch, InputMethodManager.SHOW_IMPLICIT );
			}
		} );
        
        TextView txtCourse = (TextView)findViewById( R.id.course );
        course = new SelectWidget<String>( findViewById( R.id.course_block ), 
        		txtCourse, Tag.labelsCourse, Tag.valuesCourse );
        course.value( null );
        course.setListener( this );
        
        TextView txtIngredient = (TextView)findViewById( R.id.main_ingredient );
        mainIngredient = new SelectWidget<String>( findViewById( R.id.main_ingredient_block ), 
        		txtIngredient, Tag.labelsMainIngredient, Tag.valuesMainIngredient );
        mainIngredient.value( null );
        mainIngredient.setListener( this );
        
        TextView txtMethod = (TextView)findViewById( R.id.cooking_method );
        cookingMethod = new SelectWidget<String>( findViewById( R.id.cooking_method_block ), 
        		txtMethod, Tag.labelsCookingMethod, Tag.valuesCookingMethod );
        cookingMethod.value( null );
        cookingMethod.setListener( this );
        
        tagInput = new TagInput( (MultiAutoCompleteTextView)findViewById( R.id.tags ) );
        tagInput.addTextChangedListener( this );
        
        resultBlock = findViewById( R.id.results_block );
        resultBlock.setOnClickListener( this );
        
        resultText = (TextView)findViewById( R.id.results );
        counting = (ProgressBar)findViewById( R.id.counting ); 
        
        FontLoader.setTypeface( (ViewGroup)findViewById( R.id.root ), FontLoader.NARROW );
        FontLoader.setTypeface( txtSearch, FontLoader.SERIF );
        
        List<String> tags = sv.tags;
        List<Tag> refinedTags = new ArrayList<Tag>();
        for (String tag : tags)
        	refinedTags.add( new Tag( tag ) );
        
        // The saved tags are split back out: each select widget takes the token from its own value
        // list that Tag.findToken finds, and the whole list goes to tagInput.
        course.value( Tag.findToken( Tag.valuesCourse, refinedTags ) );
        mainIngredient.value( Tag.findToken( Tag.valuesMainIngredient, refinedTags ) );
        cookingMethod.value( Tag.findToken( Tag.valuesCookingMethod, refinedTags ) );
        tagInput.set( refinedTags );
        
        // Counts matches for the restored inputs as soon as the screen opens.
        update();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		txtSearch.setInputType( InputType.TYPE_NULL );
		
		// A count abandoned on pause is run again.
		if (updateNeeded) {
			updateNeeded = false;
			update();
		}
	}
	
    @Override
	public void onPause() {
		super.onPause();

		// The background count is abandoned when the activity leaves the foreground, and onResume
		// counts again.
		if (task != null) {
			task.cancel( true );
			task = null;
			updateNeeded = true;
		}
	}

	/**
	 * Builds the tag filter in a fixed order: course, main ingredient, cooking method, then
	 * whatever tagInput.get adds to the list; unset widgets contribute nothing.
	 */
	private String[] getTags() {
        List<String> tags = new ArrayList<String>();
        String tag;
        
        if ((tag = course.value()) != null)
        	tags.add( tag );
        if ((tag = mainIngredient.value()) != null)
        	tags.add( tag );
        if ((tag = cookingMethod.value()) != null)
        	tags.add( tag );
        
        tagInput.get( tags );
        return tags.toArray( new String[0] );
	}

	/**
	 * The result block starts the search; any other view passed here only recounts.
	 */
	public void onClick( View view ) {
		if (view == resultBlock)
			search();
		else
			update();
	}
	
	/**
	 * The query and tags are stored in StateManager and flagged with update, so StateManager.done
	 * writes them out. IndexActivity then opens with them as extras.
	 */
	private void search() {
		String[] tags = getTags();
		String query = txtSearch.getText().toString();
		
		StateManager.SearchValues sv = StateManager.INSTANCE.search();
		sv.query = query;
		sv.tags = Arrays.asList( tags );
		StateManager.INSTANCE.update();
		
		Intent search = new Intent( this, IndexActivity.class );
		search.putExtra( RecipeListActivity.CONTAINS, query );
	    search.putExtra( RecipeListActivity.TAGS, tags );
	    startActivity( search );
	}
	
	/**
	 * Starts a count unless one is running, in which case it only sets updateNeeded and
	 * onPostExecute starts one more. Three edits during one count therefore cause a single
	 * follow-up count, not three.
	 */
	private void update() {
		
		if ( task != null)
			updateNeeded = true;
		else {
			task = new CountingTask();
			task.execute( getTags() );
		}
	}

	private class CountingTask extends AsyncTask<String, Void, Integer> {
		
		// Read on the UI thread, before the count starts.
		private String query;
		
		protected void onPreExecute() {
			counting.setVisibility( View.VISIBLE );
			query = txtSearch.getText().toString();
		}
		
		@Override
		protected Integer doInBackground( String... tags ) {
			// The cursor serves only for its row count and is closed here, on the background
			// thread.
			Cursor c = Cookbook.INSTANCE.getFiltered( null, query, tags );
			int result = c.getCount();
			c.close();
			return result;
		}
		
		protected void onPostExecute( Integer result ) {
			// Cleared first, so the update call below can start a new task.
			task = null;
			if (!isCancelled()) {
				counting.setVisibility( View.INVISIBLE );
				
				// Zero has its own message. Otherwise result both chooses the plural form and
				// fills in the number, so 1 and 5 get different wording.
				String strResult = result == 0 ?
					getString( R.string.msg_no_recipes_found ) :
						getResources().getQuantityString( R.plurals.msg_recipes_found, result, result );
				
				resultText.setText( strResult );
				
				Rect rect = new Rect();
				resultText.getDrawingRect( rect );
				// When the result text is scrolled off screen, the count is also shown as a toast.
				if (!resultText.getLocalVisibleRect( rect )) {
					if (toast == null)
						toast = Toast.makeText( SearchActivity.this, strResult, Toast.LENGTH_SHORT );
					else
						toast.setText( strResult );
					toast.show();
				}
				
				// Inputs changed during this count, so counting runs again with the current
				// values.
				if (updateNeeded) {
					updateNeeded = false;
					update();
				}
			}
		}
		
	}

	/**
	 * Each edit of the query or of the tag text recounts.
	 */
	public void afterTextChanged( Editable s ) {
		update();
	}

	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		// Do nothing
	}

	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		// Do nothing
	}
	
    @Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()) {
		case R.id.clear:
			// Clear resets every input and recounts. If a text change has already started a count,
			// the update call below only sets updateNeeded.
			txtSearch.setText( "" );
			course.value( null );
			cookingMethod.value( null );
			mainIngredient.value( null );
			tagInput.set( new ArrayList<Tag>() );
			update();
			break;
		}

		// Every menu item is reported as handled, not only clear.
		return true;
	}
}
