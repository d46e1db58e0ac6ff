/*
 * These tests reach EditActivity either through HomeActivity's new-recipe button or through an
 * intent carrying the ID and PAGE extras. They move through its pages with next, done and the step
 * picker, and they read what was saved back from Cookbook and ViewActivity. One test checks the
 * draft.xml file in the app's files directory: it is written when an unsaved new recipe is closed
 * and deleted on discard. The last test replaces AsyncTask's executor with a list, so it can
 * decide when loading and saving run relative to the lifecycle. Each test starts after
 * Phone.newProcess, with a fresh HomeActivity.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.text;
import static com.mibevel.goodrecipes.Phone.action;
import static com.mibevel.goodrecipes.Phone.idOf;
import static com.mibevel.goodrecipes.Phone.idle;
import static com.mibevel.goodrecipes.Phone.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mibevel.goodrecipes.entities.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

	/**
	 * Built in setUp after the reset; newRecipe starts the editor from this activity's button.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		home = Robolectric.buildActivity( HomeActivity.class ).setup().get();
	}

	/**
	 * Returns the controller so a test can drive the editor's lifecycle; idle runs the main-looper
	 * work posted by the recipe load.
	 */
	private ActivityController<EditActivity> newRecipe() {
		home.findViewById( R.id.new_recipe ).performClick();
		ActivityController<EditActivity> edit =
			Robolectric.buildActivity( EditActivity.class, shadowOf( home ).getNextStartedActivity() ).setup();
		idle();
		return edit;
	}

	/**
	 * Opens an existing recipe by id, with the PAGE extra given, the same way any screen outside
	 * the home screen would start the editor.
	 */
	private static EditActivity edit( long id, int page ) {
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), EditActivity.class );
		intent.putExtra( EditActivity.ID, id );
		intent.putExtra( EditActivity.PAGE, page );
		EditActivity edit = Robolectric.buildActivity( EditActivity.class, intent ).setup().get();
		idle();
		return edit;
	}

	private static void type( View parent, int id, String value ) {
		((TextView)parent.findViewById( id )).setText( value );
	}

	/**
	 * R.id.step holds the page titles and R.id.content holds the pages; the helpers read the view
	 * each of them currently shows.
	 */
	private static String pageTitle( Activity edit ) {
		return ((TextView)((ViewFlipper)edit.findViewById( R.id.step )).getCurrentView()).getText().toString();
	}

	private static View page( Activity edit ) {
		return ((ViewFlipper)edit.findViewById( R.id.content )).getCurrentView();
	}

	/**
	 * idle after the click runs whatever the click posted to the main looper.
	 */
	private static void click( Activity activity, int id ) {
		activity.findViewById( id ).performClick();
		idle();
	}

	/**
	 * Compares with equals, so only an exact string counts as present.
	 */
	private static boolean contains( ListAdapter adapter, String item ) {
		for (int i=0; i < adapter.getCount(); i++) {
			if (adapter.getItem( i ).equals( item )) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void newRecipeGoesThroughItsPagesAndSaves() {
		EditActivity edit = newRecipe().get();
		assertEquals( "New recipe", text( edit.findViewById( R.id.actionbar ), R.id.title ) );
		assertEquals( "Name", pageTitle( edit ) );

		// Saving with an empty name shows a toast and keeps the editor open.
		action( edit, R.id.save );
		assertEquals( "Enter the recipe's name", ShadowToast.getTextOfLatestToast() );
		assertFalse( edit.isFinishing() );

		type( page( edit ), R.id.recipe_name, "Omelette" );
		click( edit, R.id.next );
		assertEquals( "Ingredients", pageTitle( edit ) );
		ViewGroup sheet = (ViewGroup)page( edit ).findViewById( R.id.sheet );
		View row = sheet.getChildAt( 0 );
		ListAdapter known = ((AutoCompleteTextView)row.findViewById( R.id.ingredient )).getAdapter();
		// The ingredient field suggests known ingredient names such as these.
		assertTrue( contains( known, "feta cheese" ) && contains( known, "apple" ) );
		type( row, R.id.ingredient, "egg" );
		type( row, R.id.quantity, "3" );
		((EditText)row.findViewById( R.id.quantity )).onEditorAction( EditorInfo.IME_ACTION_NEXT );
		assertEquals( 3, sheet.getChildCount() );
		row = sheet.getChildAt( 1 );
		type( row, R.id.ingredient, "butter" );
		type( row, R.id.quantity, "10 g" );
		click( edit, R.id.add_ingredient );
		assertEquals( 4, sheet.getChildCount() );
		type( sheet.getChildAt( 2 ), R.id.ingredient, "ham" );
		// Removing the third row takes the sheet back to three children, after settle gives the
		// removal a second of looper time.
		sheet.getChildAt( 2 ).findViewById( R.id.remove_ingredient ).performClick();
		Phone.settle();
		assertEquals( 3, sheet.getChildCount() );

		click( edit, R.id.next );
		assertEquals( "Directions", pageTitle( edit ) );
		type( page( edit ), R.id.recipe_text, "Beat the eggs.\n\nFry them in the butter." );
		click( edit, R.id.next );
		assertEquals( "Info", pageTitle( edit ) );
		// On the last page done is shown and next is hidden.
		assertEquals( View.VISIBLE, edit.findViewById( R.id.done ).getVisibility() );
		assertEquals( View.INVISIBLE, edit.findViewById( R.id.next ).getVisibility() );
		View info = page( edit );
		type( info, R.id.servings, "1" );
		type( info, R.id.time, "10" );
		// The course block opens a bubble list, and the course at row 0 is saved later as the
		// first tag, "breakfast".
		info.findViewById( R.id.course_block ).performClick();
		pick( 0 );
		assertTrue( contains( ((AutoCompleteTextView)info.findViewById( R.id.tags )).getAdapter(), "vegetarian" ) );
		type( info, R.id.tags, "quick" );

		// The step picker jumps straight to the first page, where prev is hidden; the three next
		// taps then return to the last page, where done is tapped.
		click( edit, R.id.step );
		pick( 0 );
		assertEquals( "Name", pageTitle( edit ) );
		assertEquals( View.INVISIBLE, edit.findViewById( R.id.prev ).getVisibility() );
		click( edit, R.id.next );
		click( edit, R.id.next );
		click( edit, R.id.next );
		click( edit, R.id.done );

		// Finishing a new recipe opens it in ViewActivity with its id in the "id" extra.
		Intent view = shadowOf( edit ).getNextStartedActivity();
		assertEquals( ViewActivity.class.getName(), view.getComponent().getClassName() );
		assertTrue( edit.isFinishing() );
		Recipe omelette = Cookbook.INSTANCE.getRecipe( null, view.getLongExtra( "id", -1 ) );
		assertEquals( "Omelette", omelette.name );
		// The test expects two ingredients, the egg and butter rows.
		assertEquals( 2, omelette.ingredients.size() );
		assertEquals( "10 g", omelette.ingredients.get( 1 ).quantity );
		// The directions text, split by its blank line, becomes two steps.
		assertEquals( 2, omelette.steps.size() );
		// The servings field is stored as yield.
		assertEquals( "1", omelette.yield );
		// The course comes first in the tags, then the typed tag.
		assertEquals( "breakfast", omelette.tags.get( 0 ).token );
		assertEquals( "quick", omelette.tags.get( 1 ).token );
	}

	@Test
	public void editShowsTheRecipeAndSavesTheChange() {
		// The id of a sample recipe, found by name in the freshly filled database.
		long id = idOf( "Pancakes" );
		EditActivity edit = edit( id, 3 );
		assertEquals( "Directions", pageTitle( edit ) );
		EditText directions = (EditText)page( edit ).findViewById( R.id.recipe_text );
		String text = directions.getText().toString();
		// The cursor is expected at the second blank line: in "A\n\nB\n\nC" the first one is at 1,
		// and the search from 2 finds the second at 4.
		assertEquals( text.indexOf( "\n\n", text.indexOf( "\n\n" ) + 1 ), directions.getSelectionStart() );

		// A viewer open on the same recipe before the edit, used later to check that it shows the
		// saved change.
		ActivityController<ViewActivity> viewer = Robolectric.buildActivity( ViewActivity.class,
			new Intent( home, ViewActivity.class ).putExtra( ViewActivity.ID, id ) ).setup();
		idle();
		edit = edit( id, 0 );
		View name = page( edit );
		assertEquals( "Pancakes", text( name, R.id.recipe_name ) );
		click( edit, R.id.next );
		ViewGroup sheet = (ViewGroup)page( edit ).findViewById( R.id.sheet );
		// The Pancakes sample gives the ingredient sheet eight children, and its first quantity is
		// "200 g".
		assertEquals( 8, sheet.getChildCount() );
		assertEquals( "200 g", text( sheet.getChildAt( 0 ), R.id.quantity ) );
		// Goes straight to the Info page, which shows servings, course and tags.
		edit.setStep( 3 );
		assertEquals( "4", text( page( edit ), R.id.servings ) );
		assertEquals( "Breakfast", text( page( edit ), R.id.course ) );
		assertEquals( "sweet", text( page( edit ), R.id.tags ) );

		// name still refers to the first page, so editing it after changing pages still changes
		// the name that is saved.
		type( name, R.id.recipe_name, "Fluffy pancakes" );
		action( edit, R.id.save );
		// Saving an existing recipe finishes the editor without starting another activity.
		assertTrue( edit.isFinishing() );
		assertEquals( null, shadowOf( edit ).getNextStartedActivity() );

		// Pausing and resuming makes the viewer show the new name.
		viewer.pause().resume();
		idle();
		assertEquals( "Fluffy pancakes", text( viewer.get().findViewById( R.id.actionbar ), R.id.title ) );
	}

	@Test
	public void anUnsavedNewRecipeIsKeptAsTheDraftUntilDiscarded() throws Exception {
		ActivityController<EditActivity> edit = newRecipe();
		type( page( edit.get() ), R.id.recipe_name, "Soup of the day" );
		// Closing an unsaved new recipe writes draft.xml.
		edit.pause().stop().destroy();
		File draft = new File( home.getFilesDir(), "draft.xml" );
		assertTrue( draft.exists() );

		// After a new process, the next new recipe starts from the draft.
		Phone.newProcess();
		home = Robolectric.buildActivity( HomeActivity.class ).setup().get();
		EditActivity again = newRecipe().get();
		assertEquals( "Soup of the day", text( page( again ), R.id.recipe_name ) );

		// Discarding finishes the editor and deletes the draft, so the following new recipe starts
		// empty.
		action( again, R.id.discard );
		assertTrue( again.isFinishing() );
		assertFalse( draft.exists() );
		assertEquals( "", text( page( newRecipe().get() ), R.id.recipe_name ) );
	}

	@Test
	public void leavingWhileTheEditorLoadsOrSavesWritesNoDraft() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Background parts are queued instead of run, so each remove(0).run() decides when a load
		// or save happens.
		ShadowPausedAsyncTask.overrideExecutor( background::add );
		home.findViewById( R.id.new_recipe ).performClick();
		Intent intent = shadowOf( home ).getNextStartedActivity();
		File draft = new File( home.getFilesDir(), "draft.xml" );

		// Destroyed while its load is still queued, the editor must not write a draft.
		Robolectric.buildActivity( EditActivity.class, intent ).setup().pause().stop().destroy();
		assertFalse( draft.exists() );

		// Drops the load queued by the first editor, so index 0 is the second editor's load.
		background.clear();
		ActivityController<EditActivity> edit = Robolectric.buildActivity( EditActivity.class, intent ).setup();
		background.remove( 0 ).run();
		idle();
		type( page( edit.get() ), R.id.recipe_name, "Toast" );
		action( edit.get(), R.id.save );
		// Paused while the save is still queued, the editor writes no draft either.
		edit.pause();
		assertFalse( draft.exists() );
		// Once the save runs, ViewActivity is started and the recipe is in the cookbook.
		background.remove( 0 ).run();
		idle();
		assertEquals( ViewActivity.class.getName(), Phone.nextStarted( edit.get() ) );
		assertEquals( "Toast", Cookbook.INSTANCE.getRecipe( null, idOf( "Toast" ) ).name );
	}
}
