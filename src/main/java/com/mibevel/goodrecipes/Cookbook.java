/*
 * Single-instance data layer for a recipe collection kept in SQLite across four tables: recipes,
 * their ingredients, notes and tags, the last three linked to a recipe by rec_id. init must run
 * first to set the application context and open helper, and methods that take a database use the
 * helper's connection when given null. Recipes read or inserted are kept in an in-memory cache by
 * id, and note writes are mirrored into that cache. Ingredient names and tag tokens are loaded
 * once into shared sorted collections that later inserts extend. A draft recipe lives in a private
 * file, and bulk imports go through beginUpdate, commitUpdate and finishUpdate in that order.
 */
package com.mibevel.goodrecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.mibevel.goodrecipes.entities.Ingredient;
import com.mibevel.goodrecipes.entities.Note;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.entities.Tag;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public enum Cookbook {
	
	INSTANCE;
	
	/**
	 * Column names shared by the tables; NAME appears in both recipes and ingredients, and REC_ID
	 * ties ingredient, note and tag rows to a recipe's _ID.
	 */
	public static class Columns {		
		public static final String _ID = "_id";
		
		/**
		 * UPPER holds the uppercased name, steps and ingredient names joined by spaces; it is
		 * rebuilt on each insert and update and is the column getFiltered searches.
		 */
		public static final String
			NAME = "namex",
			STEPS = "steps",
			UPPER = "stepsx",
			IMAGE = "image",
			YIELD = "serves",
			TIME = "time",
			RATING = "rating";
		public static final String
			REC_ID = "rec_id",
			QUANTITY = "quantity";
		public static final String TOKEN = "token";
		public static final String NOTE = "note";
	}
	
	public static final String IMAGES_FOLDER = "goodrecipes_sample_images";
	
	/**
	 * Private app file holding the draft recipe.
	 */
	private static final String DRAFT = "draft.xml";
	
	private SQLiteOpenHelper openHelper;
	
	/**
	 * Application context, set once by init and used for the database helper, draft files and time
	 * formatting.
	 */
	public Context context;
	
	private Recipe draft;
	
	/**
	 * Recipes by id, filled by getRecipe and insertRecipe, and emptied by deleteRecipe and
	 * commitUpdate; callers get these same objects back, so changes made to them show in later
	 * reads.
	 */
	private HashMap<Long, Recipe> cache = new HashMap<Long, Recipe>();
	
	/**
	 * Sorted ingredient names, null until getIngredients first loads them.
	 */
	private List<String> ingredients;
	
	private String[] predefinedIngredients; 
	
	/**
	 * Sorted tag tokens, null until getTags first loads them.
	 */
	private TreeSet<String> tags;
	
	/**
	 * Only the first call does any work, and later calls keep the context from that call. It must
	 * come before every database or draft method, since they rely on openHelper and context.
	 */
	public void init( Context context ) {
		if (this.context == null) {
			// The application's context, so that no activity is held past its end.
			this.context = context.getApplicationContext();

			openHelper = new DatabaseHelper( this.context );
			
			predefinedIngredients = context.getResources().getStringArray( R.array.ingredients );
			
		} else if (openHelper == null) {
			throw new NullPointerException("Context is not null and openHelper is null? WTF?!");
		}
	}
	
	public void done( Context context ) {
	}
	
	/**
	 * Returns a given connection unchanged, so reads can run on the caller's connection, for
	 * example one inside an open transaction; null falls back to the helper's readable database.
	 */
	private SQLiteDatabase getReadableDB( SQLiteDatabase db ) {
		if (db == null) {
			if (openHelper == null) {
				throw new NullPointerException("How openHelper can be null?");
			}
			db = openHelper.getReadableDatabase();
		}
		
		return db;
	}
	
	/**
	 * All recipe rows ordered by name; the caller owns the cursor and must close it.
	 */
	public Cursor getAllRecipes( SQLiteDatabase db ) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables( TABLE_RECIPES );
		
		Cursor cursor =  qb.query( getReadableDB( db ),
			null,
			null, 
			null, null, 
			null,
			Columns.NAME );
		
		return cursor;
	}

	/* Every space-separated word of text must occur in the uppercased
	 * search column, and every given tag must be attached to the recipe */
	
	public Cursor getFiltered( SQLiteDatabase db, String text, String[] tags ) {
		// Example: text "egg pie" with tag "quick" gives (stepsx LIKE '%EGG%') AND (stepsx LIKE
		// '%PIE%') AND EXISTS(... token='quick'). A double space yields an empty word, whose '%%'
		// pattern matches any non-null value.
		String[] words = text.split( " " );
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_RECIPES);
		
		int wordsCount = 0;
		for (int i=0; i < words.length; ++i) {
			String w = DatabaseUtils.sqlEscapeString(
				"%" + words[i].toUpperCase() + "%");
			
			if (!w.equals("")) {
				if (wordsCount > 0) {
					qb.appendWhere(" AND ");
				}
				qb.appendWhere("("+Columns.UPPER+" LIKE "+w+")");
					
				++wordsCount;
			}
		}
		
		for (int i=0; i < tags.length; ++i) {
			// AND goes before every clause except the very first, whether that first clause is a
			// word or a tag.
			if (wordsCount > 0 || i > 0) {
				qb.appendWhere(" AND ");
			}
			qb.appendWhere("EXISTS (SELECT 1 FROM "+TABLE_TAGS+
				" WHERE "+Columns.REC_ID+"="+TABLE_RECIPES+"."+Columns._ID+
				" AND "+Columns.TOKEN+"="+DatabaseUtils.sqlEscapeString(tags[i])+")");
		}
		
		Cursor cursor =  qb.query( getReadableDB( db ),
			null,
			null, 
			null, Columns._ID,
			null,
			Columns.NAME );
		
		return cursor;
	}
	
	public boolean isCached( long id ) {
		return cache.containsKey( id );
	}
	
	/**
	 * Frees the bitmap of every cached recipe except the one whose id is protect, and nulls the
	 * field so later code sees no image rather than a recycled one.
	 */
	public void clearBitmaps( long protect ) {
		for (Recipe r : cache.values()) {
			if (r.id != protect && r.image != null) {
				r.image.recycle();
				r.image = null;
			}
		}
	}
	
	/**
	 * When the recipe is cached, that object is returned. Otherwise the row is loaded with its
	 * ingredients, notes and tags, then cached and returned. If no row has that id, null is
	 * returned and nothing is cached.
	 */
	public Recipe getRecipe( SQLiteDatabase db, long id ) {
		if (isCached( id )) {
			return cache.get( id );

		} else {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_RECIPES);
			qb.appendWhere(Columns._ID + "=" + id);
			
			SQLiteDatabase readableDB = getReadableDB( db );
			Cursor cursor = qb.query( readableDB,
				null,
				null, 
				null, 
				null, 
				null,
				null );
			Recipe recipe = null;
			if (cursor.moveToFirst()) {
				recipe = getRecipe(readableDB, cursor);
				cache.put( id, recipe );
			}
			cursor.close();
			
			return recipe;
		}
		
	}
	
	/**
	 * Builds a Recipe from the current row of a recipes cursor, then runs further queries on the
	 * same connection for its ingredients, notes and tags. The tags come from getTags, which
	 * returns the cached recipe's own list when that id is already cached.
	 */
	public Recipe getRecipe( SQLiteDatabase db, Cursor cursor ) {
		Recipe recipe = new Recipe();
		
		int colID = cursor.getColumnIndex( Columns._ID );
		int colName = cursor.getColumnIndex( Columns.NAME );
		int colText = cursor.getColumnIndex( Columns.STEPS );
		int colImage = cursor.getColumnIndex( Columns.IMAGE );
		int colYield = cursor.getColumnIndex( Columns.YIELD );
		int colTime = cursor.getColumnIndex( Columns.TIME );
		int colRating = cursor.getColumnIndex( Columns.RATING );
		
		recipe.id = cursor.getInt( colID );
		recipe.name = cursor.getString( colName );
		recipe.yield = cursor.getString( colYield );
		recipe.time = cursor.getString( colTime );
		recipe.rating = cursor.getInt( colRating );
		// A stored ZERO means not set for both yield and time. Any other time value is a minute
		// count formatted by CookingTime; for example "90" becomes 1 hour and 30 minutes in the
		// localized units. If the value isn't a number, the stored text is kept.
		if (recipe.yield.equals( Recipe.ZERO )) recipe.yield = Recipe.NOT_SET;
		if (!recipe.time.equals( Recipe.ZERO )) {
			try {
				recipe.time = CookingTime.toString( context, Integer.valueOf( recipe.time ) );
			} catch (Exception e) {
			}
		} else recipe.time = Recipe.NOT_SET;

		// A null value or NOT_SET means the recipe has no image.
		String uri = cursor.getString( colImage );
		recipe.imageURI = (uri == null || uri.equals( Recipe.NOT_SET ) ?
			null : Uri.parse( uri ));
		
		recipe.text = cursor.getString( colText );
		recipe.splitText();

		db = getReadableDB( db );
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables(TABLE_INGREDIENTS);
		qb.appendWhere(Columns.REC_ID + "=" + recipe.id);
		
		Cursor nested = qb.query( db, null, null, null, null, null, null );
		recipe.ingredients = new ArrayList<Ingredient>();
		if (nested.moveToFirst()) {
			colName = nested.getColumnIndex( Columns.NAME );
			int colQuantity = nested.getColumnIndex( Columns.QUANTITY );

			while (!nested.isAfterLast()) {
				Ingredient i = new Ingredient(nested.getString(colName),
						nested.getString(colQuantity));
				recipe.ingredients.add( i );
				nested.moveToNext();
			}
		}
		nested.close();
		
		qb = new SQLiteQueryBuilder();
		
		qb.setTables(TABLE_NOTES);
		qb.appendWhere(Columns.REC_ID + "=" + recipe.id);
		
		nested = qb.query( db, null, null, null, null, null, null );
		recipe.notes = new ArrayList<Note>();
		if (nested.moveToFirst()) {
			colID = cursor.getColumnIndex( Columns._ID );
			int colNote = nested.getColumnIndex( Columns.NOTE );

			while (!nested.isAfterLast()) {
				Note n = new Note(nested.getLong(colID), recipe.id, nested.getString(colNote));
				recipe.notes.add( n );
				nested.moveToNext();
			}
		}
		nested.close();
		
		recipe.tags = getTags( db, recipe.id );
		
		return recipe;
	}
	
	/**
	 * Inserts the recipe row with its ingredient and tag rows in one transaction. It then stores
	 * the new row id in recipe.id and caches the object under that id.
	 */
	public long insertRecipe( SQLiteDatabase db, Recipe recipe ) {
		recipe.splitText();

		if (db == null) db = openHelper.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put( Columns.NAME, recipe.name ); 
		values.put( Columns.STEPS, recipe.text ); 
		values.put( Columns.YIELD, recipe.yield );
		values.put( Columns.TIME, recipe.time );
		values.put( Columns.RATING, recipe.rating );
		values.put( Columns.IMAGE,(recipe.imageURI != null ?
			recipe.imageURI.toString() : null));

		// Search text example: name "Pie", steps "Bake" and ingredient "egg" give "PIE BAKE EGG".
		StringBuilder ing = new StringBuilder();
		for (int i=0; i < recipe.ingredients.size(); ++i) {
			ing.append( " "+recipe.ingredients.get( i ).name );
		}
		values.put( Columns.UPPER, (recipe.name+" "+recipe.text+ing).toUpperCase() );
		recipe.id = db.insert( TABLE_RECIPES, null, values );
		
		updateIngredients( db, recipe.id, recipe.ingredients );
		
		updateTags( db, recipe.id, recipe.tags );
		
		db.setTransactionSuccessful();
		db.endTransaction();
		cache.put( recipe.id, recipe );
		
		return recipe.id;
	}
	
	/**
	 * Rewrites the recipe row and replaces its ingredient and tag rows by deleting and reinserting
	 * them, all in one transaction. Notes and the cache are left as they are.
	 */
	public void updateRecipe( SQLiteDatabase db, Recipe recipe ) {
		recipe.splitText();

		if (db == null) db = openHelper.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues values = new ContentValues();
		values.put( Columns.NAME, recipe.name ); 
		values.put( Columns.STEPS, recipe.text );
		values.put( Columns.IMAGE, (recipe.imageURI != null ?
			recipe.imageURI.toString() : null));
		values.put( Columns.YIELD, recipe.yield );
		values.put( Columns.TIME, recipe.time );
		values.put( Columns.RATING, recipe.rating );
		
		StringBuilder ing = new StringBuilder();
		for (int i=0; i < recipe.ingredients.size(); ++i) {
			ing.append( " "+recipe.ingredients.get( i ).name );
		}
		values.put( Columns.UPPER, (recipe.name+" "+recipe.text+ing).toUpperCase() );
		
		db.update( TABLE_RECIPES, values, Columns._ID + "=" + recipe.id, null );
		
		db.delete( TABLE_INGREDIENTS, Columns.REC_ID+"="+recipe.id, null );
		updateIngredients( db, recipe.id, recipe.ingredients );
		
		db.delete( TABLE_TAGS, Columns.REC_ID+"="+recipe.id, null );
		updateTags( db, recipe.id, recipe.tags );
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Writes only the rating column, outside any transaction.
	 */
	public void updateRating( SQLiteDatabase db, Recipe recipe ) {
		if (db == null) db = openHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put( Columns.RATING, recipe.rating );
		db.update( TABLE_RECIPES, values, Columns._ID + "=" + recipe.id, null );
	}
	
	/**
	 * Writes only the image column; a null imageURI stores NULL, which getRecipe reads back as no
	 * image.
	 */
	public void updateImage( SQLiteDatabase db, Recipe recipe ) {
		if (db == null) db = openHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put( Columns.IMAGE, (recipe.imageURI != null ?
			recipe.imageURI.toString() : null));
		db.update( TABLE_RECIPES, values, Columns._ID + "=" + recipe.id, null );
	}
	
	/**
	 * Inserts one row per ingredient, reusing one ContentValues whose REC_ID stays set while name
	 * and quantity are overwritten on each pass. New names are appended to the shared list from
	 * getIngredients, so they land at its end rather than in sorted place.
	 */
	private void updateIngredients( SQLiteDatabase db, long id, List<Ingredient> ingredients ) {
		
		ContentValues values = new ContentValues();
		values.put( Columns.REC_ID, id );
		
		List<String> all = getIngredients( db );
		
		for (int i=0; i < ingredients.size(); ++i) {
			Ingredient ing = ingredients.get( i );
			values.put( Columns.NAME, ing.name );
			values.put( Columns.QUANTITY, ing.quantity );
			db.insert( TABLE_INGREDIENTS, null, values );
			
			if (!all.contains( ing.name )) {
				all.add( ing.name );
			}
		}		
	}
	
	/**
	 * Inserts one tag row per token and adds each token to the shared set from getTags, which
	 * drops duplicates and keeps it sorted.
	 */
	private void updateTags( SQLiteDatabase db, long id, List<Tag> tags ) {
		
		ContentValues values = new ContentValues();
		values.put( Columns.REC_ID, id );
		
		for (int i=0; i < tags.size(); ++i) {
			Tag tag = tags.get( i );
			values.put( Columns.TOKEN, tag.token );
			db.insert( TABLE_TAGS, null, values );
			
			getTags( db ).add( tag.token );
		}		
	}
	
	/**
	 * Removes the recipe and every ingredient, tag and note row pointing at it in one transaction,
	 * then drops it from the cache.
	 */
	public void deleteRecipe( SQLiteDatabase db, long id ) {
		if (db == null) db = openHelper.getWritableDatabase();
		db.beginTransaction();

		db.delete( TABLE_RECIPES, Columns._ID + "=" + id, null );
		db.delete( TABLE_INGREDIENTS, Columns.REC_ID+"="+id, null );
		db.delete( TABLE_TAGS, Columns.REC_ID+"="+id, null );
		db.delete( TABLE_NOTES, Columns.REC_ID+"="+id, null );
		
		db.setTransactionSuccessful();
		db.endTransaction();
		
		cache.remove( id );
	}
	
	/**
	 * Loads one note by its own id, or returns null when no such row exists.
	 */
	public Note getNote( SQLiteDatabase db, long id ) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NOTES);
		qb.appendWhere(Columns._ID + "=" + id);
		
		Note note = null;
		
		Cursor cursor = qb.query( getReadableDB( db ),
			null,
			null, 
			null, 
			null, 
			null,
			null );
		
		if (cursor.moveToFirst()) {
			int colRecipe = cursor.getColumnIndex( Columns.REC_ID );
			int colNote = cursor.getColumnIndex( Columns.NOTE );
			note = new Note(id, cursor.getLong( colRecipe ), cursor.getString( colNote ));
		}
		
		cursor.close();
		
		return note;
	}
	
	/**
	 * The new note is also added to a cached recipe so its list matches the table; a recipe that
	 * isn't cached picks the note up when it is next loaded.
	 */
	public long insertNote( SQLiteDatabase db, long recID, String note ) {
		if (db == null) db = openHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put( Columns.REC_ID, recID );
		values.put( Columns.NOTE, note );
		long id = db.insert( TABLE_NOTES, null, values );
		
		if (isCached( recID )) {
			getRecipe( db, recID ).notes.add( new Note( id, recID, note ) );
		}
		
		return id;
	}
	
	/**
	 * Changes the text of note id in the table and, when recipe recID is cached, in the first
	 * cached note with that id.
	 */
	public void updateNote( SQLiteDatabase db, long id, long recID, String text ) {
		if (db == null) db = openHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put( Columns.NOTE, text );
		db.update( TABLE_NOTES, values, Columns._ID + "=" + id, null );
		
		if (isCached( recID )) {
			Recipe recipe = getRecipe( db, recID );
			for (int i=0; i < recipe.notes.size(); ++i) {
				Note note = recipe.notes.get( i );
				if (note.id == id) {
					note.text = text;
					break;
				}
			}
		}
	}
	
	/**
	 * Deletes the note row and, when recipe recID is cached, removes the first cached note with
	 * that id.
	 */
	public void deleteNote( SQLiteDatabase db, long id, long recID ) {
		if (db == null) db = openHelper.getWritableDatabase();
		
		db.delete( TABLE_NOTES, Columns._ID + "=" + id, null );
		
		if (isCached( recID )) {
			Recipe recipe = getRecipe( db, recID );
			for (int i=0; i < recipe.notes.size(); ++i) {
				if (recipe.notes.get( i ).id == id) {
					recipe.notes.remove( i );
					break;
				}
			}
		}
	}
	
	/**
	 * Distinct ingredient names from the table are merged with the predefined array loaded by
	 * init; the TreeSet removes duplicates and sorts them. The list is built once, then the same
	 * list is returned each time and extended by updateIngredients.
	 */
	public List<String> getIngredients( SQLiteDatabase db ) {
		if (ingredients == null) {
			TreeSet<String> tmp = new TreeSet<String>();
			
			db = getReadableDB( db );
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_INGREDIENTS);
				
			Cursor cursor = qb.query( db, null, null, null, Columns.NAME, null, Columns.NAME );
			// On an empty table, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped.
			cursor.moveToFirst();
			int colName = cursor.getColumnIndex( Columns.NAME );
			while (!cursor.isAfterLast()) {
				tmp.add( cursor.getString( colName ) );
				cursor.moveToNext();
			}		
				
			cursor.close();
			
			tmp.addAll( Arrays.asList( predefinedIngredients ) );
			ingredients = new ArrayList<String>( tmp );
		}
		return ingredients;
	}
	
	/**
	 * All distinct tag tokens, loaded once into a sorted set that updateTags then adds to.
	 */
	public TreeSet<String> getTags( SQLiteDatabase db ) {
		if (tags == null) {
			tags = new TreeSet<String>();
			
			db = getReadableDB( db );
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_TAGS);
				
			Cursor cursor = qb.query( db, null, null, null, Columns.TOKEN, null, Columns.TOKEN );
			cursor.moveToFirst();
			int token = cursor.getColumnIndex( Columns.TOKEN );
			while (!cursor.isAfterLast()) {
				tags.add( cursor.getString( token ) );
				cursor.moveToNext();
			}		
				
			cursor.close();
		}
		return tags;
	}
	
	/**
	 * Tags of one recipe with their row ids; for a cached recipe, its own list is returned rather
	 * than a copy.
	 */
	public List<Tag> getTags( SQLiteDatabase db, long recID ) {
		if (isCached( recID )) {
			return cache.get( recID ).tags;
				
		} else  {
			db = getReadableDB( db );
			
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(TABLE_TAGS);
			qb.appendWhere(Columns.REC_ID + "=" + recID);
				
			Cursor cursor = qb.query( db, null, null, null, null, null, null );
			List<Tag> tags = new ArrayList<Tag>();
			if (cursor.moveToFirst()) {
				int colID = cursor.getColumnIndex( Columns._ID );
				int colToken = cursor.getColumnIndex( Columns.TOKEN );
					
				while (!cursor.isAfterLast()) {
					Tag t = new Tag(cursor.getString( colToken ));
					t.id = cursor.getLong( colID );
					tags.add( t );
					cursor.moveToNext();
				}
			}		
				
			cursor.close();
			return tags;
		}
	}
	
	/**
	 * Loads the draft lazily from the private file; if the file is missing or can't be read, an
	 * empty Recipe is used.
	 */
	public Recipe getDraft() {
		if (draft == null) {
			try (FileInputStream input = context.openFileInput( DRAFT )) {
				draft = Exporter.importRecipe( input );
			} catch (Exception e) {
				draft = new Recipe();
			}
		}
		return draft;
	}
	
	/**
	 * Writes the current draft to the private file; any exception is caught and dropped.
	 */
	public void saveDraft() {
		try {
			FileOutputStream output = context.openFileOutput( DRAFT, Context.MODE_PRIVATE );
			Exporter.exportRecipe( output, draft );
			output.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * Resets the draft in memory and deletes its file as well.
	 */
	public void discardDraft() {
		draft = new Recipe();
		context.deleteFile( DRAFT );
	}
	
	/**
	 * Starts a bulk change by returning the writable database inside an open transaction, first
	 * wiping all four tables when clearDB is true. Callers then call commitUpdate to mark success
	 * and finishUpdate to end the transaction; ending it without commitUpdate rolls everything
	 * back.
	 */
	public SQLiteDatabase beginUpdate( boolean clearDB ) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		if (clearDB) {
			db.delete( TABLE_RECIPES, null, null );
			db.delete( TABLE_INGREDIENTS, null, null );
			db.delete( TABLE_TAGS, null, null );
			db.delete( TABLE_NOTES, null, null );
		}
		return db;
	}
	
	/**
	 * Marks the transaction successful and empties the recipe cache, whose objects may no longer
	 * match the rows. The transaction stays open until finishUpdate.
	 */
	public void commitUpdate( SQLiteDatabase db ) {
		db.setTransactionSuccessful();
		cache.clear();
	}
	
	public void finishUpdate( SQLiteDatabase db ) {
		db.endTransaction();
	}
	
	/**
	 * Creates the schema and sample data on first open and rebuilds them when the version changes.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		
		private static final String DATABASE_NAME = "cookbook.db";
	    private static final int DATABASE_VERSION = 14;
		
		DatabaseHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }

		/**
		 * Creates the tables and fills them with sample recipes from the asset named by
		 * R.string.samples, then copies the sample images. importRecipes commits and ends the
		 * transaction begun here. When the samples can't be read, it is ended as successful with
		 * nothing in it, so that the tables are kept, empty.
		 */
		@Override
		public void onCreate( SQLiteDatabase db ) {
			createTables( db );
			
			db.beginTransaction();
			try {
				InputStream input = context.getAssets().open(
					context.getString( R.string.samples ) );
				Exporter.importRecipes( db, input, false );
				input.close();
				Exporter.importAssets( context, IMAGES_FOLDER );
			} catch (Exception e) {
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		/**
		 * Every version change drops all four tables and recreates them with sample data, so
		 * stored recipes, notes and tags are lost.
		 */
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECIPES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_INGREDIENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAGS);
	        onCreate(db);
		}
		
		/**
		 * Ingredient rows have no id of their own and are found only by rec_id, while notes and
		 * tags have autoincrement ids.
		 */
		private void createTables( SQLiteDatabase db ) {
			db.execSQL("CREATE TABLE " + TABLE_RECIPES + " (" +
				Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.NAME + " TEXT, " +
				Columns.STEPS + " TEXT, " +
				Columns.IMAGE + " TEXT, " +
				Columns.YIELD + " STRING, " +
				Columns.TIME + " STRING, " +
				Columns.RATING + " INTEGER, " +
				Columns.UPPER + " TEXT" +
				");");
			db.execSQL("CREATE TABLE " + TABLE_INGREDIENTS + " (" +
				Columns.REC_ID + " INTEGER, " +
				Columns.NAME + " TEXT, " +
				Columns.QUANTITY + " TEXT);");
			db.execSQL("CREATE TABLE " + TABLE_NOTES + " (" +
				Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.REC_ID + " INTEGER, " +
				Columns.NOTE + " TEXT);");
			db.execSQL("CREATE TABLE " + TABLE_TAGS + " (" +
				Columns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Columns.REC_ID + " INTEGER, " +
				Columns.TOKEN + " TEXT);");
		}
	}
	
	private static final String
		TABLE_RECIPES = "recipes",
		TABLE_INGREDIENTS = "ingredients",
		TABLE_NOTES = "notes", 
		TABLE_TAGS = "tags";
}
