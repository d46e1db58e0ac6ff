/*
 * A single enum instance holds state for the whole process that outlives screens: recently viewed
 * recipes, the last search and the unit converter's choices. init loads all three from the default
 * shared preferences, once. Callers change the returned objects and flag the change through update
 * or the History methods. done writes everything back, and does so only when something was
 * flagged. refresh re-reads just the converter substance.
 */
package com.mibevel.goodrecipes;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mibevel.goodrecipes.entities.Recipe;

import java.util.ArrayList;
import java.util.List;

public enum StateManager {
	INSTANCE;
	
	private Context context;
	
	/**
	 * Set by update and by History changes; done writes nothing while it is false.
	 */
	private boolean changed = false;
	
	private History history;
	private SearchValues search;
	private ConverterValues converter;
	
	public void init( Context context ) {
		
		// Only the first call loads, and later calls from any activity keep the state already in
		// memory. The application context is stored, not the caller's.
		if (this.context != null)
			return;
		else
			this.context = context.getApplicationContext();
		
		SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences( context );
		
		// History
		
		history = new History();
		// Entries sit under keys formatted with their index, from 0 up to the stored size.
		int size = prefs.getInt( context.getString( R.string.pref_key_history_size ), 0 );
		for (int i=0; i < size; i++) {
			long id = prefs.getLong( 
				context.getString( R.string.pref_key_history_id, i ), 0 );
			String name = prefs.getString( 
				context.getString( R.string.pref_key_history_name, i ), "" );
			
			History.RecentRecipe r = history.new RecentRecipe();
			r.id = id;
			r.name = name;
			history.recipes.add( r );
		}
		
		// Search
		
		search = new SearchValues();
		search.query = prefs.getString( 
			context.getString( R.string.pref_key_search_query ), "" );
		// Three tag slots are read, and an empty or absent slot is skipped, so gaps never yield
		// empty tags.
		for (int i=0; i < 3; i++) {
			String tag = prefs.getString( 
				context.getString( R.string.pref_key_search_tag, i ), "" );
			if (!tag.equals( "" ))
				search.tags.add( tag );
		}
		
		// Converter
		
		converter = new ConverterValues();
		converter.lastMode = prefs.getInt( 
			context.getString( R.string.pref_key_converter_last_mode ), ConverterValues.LAST_MODE );
		converter.weightFrom = prefs.getString( 
			context.getString( R.string.pref_key_converter_weight_from ), "" );
			// An absent or empty stored unit falls back to its default.
			if (converter.weightFrom.equals( "" )) {
				converter.weightFrom = ConverterValues.WEIGHT_FROM;
			}
		converter.weightTo = prefs.getString( 
			context.getString( R.string.pref_key_converter_weight_to ), "" );
			if (converter.weightTo.equals( "" )) {
				converter.weightTo = ConverterValues.WEIGHT_TO;
			}
		converter.volumeFrom = prefs.getString( 
			context.getString( R.string.pref_key_converter_volume_from ), "" );
			if (converter.volumeFrom.equals( "" )) {
				converter.volumeFrom = ConverterValues.VOLUME_FROM;
			}
		converter.volumeTo = prefs.getString( 
			context.getString( R.string.pref_key_converter_volume_to ), "" );
			if (converter.volumeTo.equals( "" )) {
				converter.volumeTo = ConverterValues.VOLUME_TO;
			}
		converter.substance = prefs.getString( 
			context.getString( R.string.pref_key_converter_substance ), ConverterValues.SUBSTANCE );	
	}
	
	public void done( Context context ) {
		if (!changed)
			return;
		
		SharedPreferences.Editor editor =
			PreferenceManager.getDefaultSharedPreferences( context ).edit();

		// History
		
		int histSize = Math.min( history.recipes.size(), 5 );
		editor.putInt( context.getString( R.string.pref_key_history_size ), histSize );
		
		for (int i=0; i < histSize; i++) {
			
			History.RecentRecipe r = history.recipes.get( i );
			
			editor.putLong(		
				context.getString( R.string.pref_key_history_id, i ), r.id );
			editor.putString( 	
				context.getString( R.string.pref_key_history_name, i ), r.name );
		}
		
		// Search
		
		editor.putString( 
			context.getString( R.string.pref_key_search_query ), search.query );
			
		int numTags = Math.min( search.tags.size(), 3 );
		for (int i=0; i < numTags; i++)
			editor.putString( context.getString( R.string.pref_key_search_tag, i ), search.tags.get( i ) );
		// Slots past the current tag count are removed, so after narrowing from three tags to one,
		// init does not read the old second and third tags back.
		for (int i=numTags; i < 3; i++)
			editor.remove( context.getString( R.string.pref_key_search_tag, i ) );
		
		// Converter
		
		editor.putInt( 
			context.getString( R.string.pref_key_converter_last_mode ), converter.lastMode );
		editor.putString( 	
			context.getString( R.string.pref_key_converter_weight_from ), converter.weightFrom );
		editor.putString( 	
			context.getString( R.string.pref_key_converter_weight_to ), converter.weightTo );
		editor.putString( 	
			context.getString( R.string.pref_key_converter_volume_from ), converter.volumeFrom );
		editor.putString( 	
			context.getString( R.string.pref_key_converter_volume_to ), converter.volumeTo );
		editor.putString( 	
			context.getString( R.string.pref_key_converter_substance ), converter.substance );
		
		// commit writes synchronously, before done returns.
		editor.commit();
	}
	
	/**
	 * Picks up a substance changed in preferences after init, leaving all other state as it is;
	 * does nothing before init.
	 */
	public void refresh() {
		if (context != null) {
			
			SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences( context );
		
			converter.substance = prefs.getString( 
				context.getString( R.string.pref_key_converter_substance ), ConverterValues.SUBSTANCE );
		}
	}
	
	/**
	 * For changes made directly to the search or converter objects, whose fields do not set the
	 * flag themselves.
	 */
	public void update() {
		changed = true;
	}
	
	// History
	
	public class History {
		
		public List<RecentRecipe> recipes = new ArrayList<History.RecentRecipe>();
		
		public void add( Recipe recipe ) {
			
			// Viewing the recipe already at the front changes nothing. Otherwise its older entry
			// is removed and it goes to the front, so [3, 7, 5] plus recipe 5 becomes [5, 3, 7].
			if (recipes.size() == 0 || recipes.get( 0 ).id != recipe.id) {
				changed = true;
				
				purge( recipe.id );
				
				RecentRecipe r = new RecentRecipe();
				r.id = recipe.id;
				r.name = recipe.name;
				recipes.add( 0, r );
			}
		}
		
		public void remove( long id ) {
			// Marks a change only when an entry was actually removed.
			changed |= purge( id );
		}
		
		/**
		 * Removes the first entry with this id and reports whether one was found.
		 */
		private boolean purge( long id ) {
			
			for (int i=0; i < recipes.size(); i++) {
				
				RecentRecipe r = recipes.get( i );
				if (r.id == id) {
					
					recipes.remove( i );
					return true;
				}
			}
			
			return false;
		}
		
		public class RecentRecipe {
			public long id;
			public String name;
		}
	}
	
	// Search
	
	public static class SearchValues {
		
		public String query = "";
		public List<String> tags = new ArrayList<String>();
	}
	
	// Converter
	
	public static class ConverterValues {
		
		/**
		 * Defaults used when nothing has been stored.
		 */
		public static final int LAST_MODE = 0;
		public static final String WEIGHT_FROM	= "g";
		public static final String WEIGHT_TO	= "oz";
		public static final String VOLUME_FROM	= "ml";
		public static final String VOLUME_TO	= "fl oz";
		public static final String SUBSTANCE	= "";
		
		public int lastMode = LAST_MODE;
		public String weightFrom = WEIGHT_FROM;
		public String weightTo = WEIGHT_TO;
		public String volumeFrom = VOLUME_FROM;
		public String volumeTo = VOLUME_TO;
		public String substance = SUBSTANCE;
	}
	
	public History history() {
		return history;
	}
	
	public SearchValues search() {
		return search;
	}
	
	public ConverterValues converter() {
		return converter;
	}
}
