/*
 * Covers the recipe viewer: its pages, a missing recipe, paging by swipe, d-pad and title tap,
 * scaling by servings, unit conversion, rating, the photo menu, notes, tag links and the action
 * bar. open builds ViewActivity with the id in ViewActivity.ID and idles. page reaches a page as a
 * child of the content pager. currentPage reads the shown page back through the Edit action.
 * Changes are checked both on screen and in the Cookbook, sometimes after Phone.newProcess and a
 * fresh init, to see that they were stored.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.text;
import static com.mibevel.goodrecipes.Phone.action;
import static com.mibevel.goodrecipes.Phone.idOf;
import static com.mibevel.goodrecipes.Phone.idle;
import static com.mibevel.goodrecipes.Phone.pick;
import static com.mibevel.goodrecipes.Phone.popup;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.BubbleMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
	}

	private static ViewActivity open( long id ) {
		Intent intent = new Intent( RuntimeEnvironment.getApplication(), ViewActivity.class );
		intent.putExtra( ViewActivity.ID, id );
		ViewActivity view = Robolectric.buildActivity( ViewActivity.class, intent ).setup().get();
		idle();
		return view;
	}

	private static ViewGroup page( Activity view, int index ) {
		// The pager's children are the pages in order: title 0, ingredients 1, then one page per
		// step.
		return (ViewGroup)((ViewGroup)view.findViewById( R.id.content )).getChildAt( index );
	}

	/** The page the viewer shows, as its Edit action hands it on. */
	private static int currentPage( ViewActivity view ) {
		// Each call also starts an EditActivity, which is consumed here with
		// getNextStartedActivity.
		action( view, R.id.recipe_edit );
		return shadowOf( view ).getNextStartedActivity().getIntExtra( "page", -1 );
	}

	private static void swipe( View pager, float fromX, float toX ) {
		long t = SystemClock.uptimeMillis();
		// Sends one down event, four moves at equal steps and an up event 50 ms later, all at y
		// 100. For 250 to 20, the moves land at 192.5, 135, 77.5 and 20.
		pager.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0 ) );
		for (int i=1; i <= 4; i++) {
			pager.dispatchTouchEvent( MotionEvent.obtain( t, t + i * 10, MotionEvent.ACTION_MOVE,
				fromX + (toX - fromX) * i / 4, 100, 0 ) );
		}
		pager.dispatchTouchEvent( MotionEvent.obtain( t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0 ) );
		idle();
	}

	private static void type( Dialog dialog, String value ) {
		((TextView)dialog.findViewById( R.id.text )).setText( value );
		dialog.findViewById( R.id.ok ).performClick();
		idle();
	}

	@Test
	public void showsTheRecipeOnItsPagesAndPutsItFirstInHistory() {
		ViewActivity view = open( idOf( "Pancakes" ) );
		ViewGroup title = page( view, 0 );
		// The name is upper-cased. A photo 64 px high is shown, and its menu appears only when
		// there is a photo.
		assertEquals( "PANCAKES", text( title, R.id.name ) );
		assertEquals( 64, ((ImageView)title.findViewById( R.id.photo )).getDrawable().getIntrinsicHeight() );
		assertEquals( View.VISIBLE, title.findViewById( R.id.photo_menu ).getVisibility() );
		assertEquals( 4f, ((RatingBar)title.findViewById( R.id.rating )).getRating(), 0 );
		assertEquals( "Serves\n4", text( title, R.id.yield ) );
		assertEquals( "Cook time\n30 min", text( title, R.id.time ) );
		assertTrue( text( title, R.id.tags ).startsWith( "Course: BREAKFAST" ) );
		assertEquals( "Serve with honey or jam.", text( title.findViewById( R.id.notes ), R.id.text ) );
		assertEquals( "Add note", text( title, R.id.add_note ) );

		ViewGroup ul = (ViewGroup)page( view, 1 ).findViewById( R.id.ul );
		assertEquals( "Ingredients:", text( ul, R.id.header ) );
		// One header plus one row per ingredient (6 for Pancakes) gives 7 children. Each row reads
		// name, dash, quantity.
		assertEquals( 7, ul.getChildCount() );
		assertEquals( "flour \u2014 200 g", text( ul.getChildAt( 1 ), R.id.text ) );

		// Title, ingredients and 3 steps make 5 pages. Viewing a recipe also puts it first in the
		// history.
		assertEquals( 5, ((ViewGroup)view.findViewById( R.id.content )).getChildCount() );
		assertTrue( text( page( view, 4 ), R.id.text ).endsWith( "a minute on each side." ) );
		assertEquals( "Pancakes", StateManager.INSTANCE.history().recipes.get( 0 ).name );
	}

	@Test
	public void anUnknownRecipeSaysSoAndCloses() {
		// No recipe has this id, so the viewer shows a toast and finishes.
		ViewActivity view = open( 9999 );
		assertEquals( "Recipe not found", ShadowToast.getTextOfLatestToast() );
		assertTrue( view.isFinishing() );
	}

	@Test
	public void swipeDpadAndTitleTapMoveBetweenPages() {
		ViewActivity view = open( idOf( "Greek salad" ) );
		View pager = view.findViewById( R.id.content );
		// Swiping from right to left moves forward one page, and the opposite swipe moves back.
		swipe( pager, 250, 20 );
		assertEquals( 1, currentPage( view ) );
		swipe( pager, 20, 250 );
		assertEquals( 0, currentPage( view ) );

		view.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT ) );
		assertEquals( 1, currentPage( view ) );

		// From the ingredients the title goes to the first step page of this two-step recipe.
		view.findViewById( R.id.title ).performClick();
		assertEquals( 2, currentPage( view ) );
		// From a step page the title leads back to the ingredients. From there it returns to the
		// step page that was left, here page 3 rather than the first.
		view.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT ) );
		view.findViewById( R.id.title ).performClick();
		assertEquals( 1, currentPage( view ) );
		view.findViewById( R.id.title ).performClick();
		assertEquals( 3, currentPage( view ) );
	}

	@Test
	public void servingsScaleTheIngredients() {
		ViewActivity view = open( idOf( "Pancakes" ) );
		TextView yield = (TextView)page( view, 0 ).findViewById( R.id.yield );
		ViewGroup ul = (ViewGroup)page( view, 1 ).findViewById( R.id.ul );

		yield.performClick();
		// Serving 8 where the recipe serves 4 gives a factor of 2, so 200 g of flour becomes 400 g
		// and the header shows the factor.
		type( ShadowDialog.getLatestDialog(), "8" );
		assertEquals( "Serves\n8", yield.getText().toString() );
		assertEquals( "Ingredients x 2:", text( ul, R.id.header ) );
		assertEquals( "flour \u2014 400 g", text( ul.getChildAt( 1 ), R.id.text ) );

		yield.performClick();
		// A weight cannot be compared with a count of servings, so a toast is shown and the factor
		// 2 stays.
		type( ShadowDialog.getLatestDialog(), "2 kg" );
		assertEquals( "This value can't be compared with the recipe's yield", ShadowToast.getTextOfLatestToast() );
		assertEquals( "Ingredients x 2:", text( ul, R.id.header ) );

		yield.performClick();
		// An empty value restores the recipe's own yield and quantities.
		type( ShadowDialog.getLatestDialog(), "" );
		assertEquals( "Serves\n4", yield.getText().toString() );
		assertEquals( "flour \u2014 200 g", text( ul.getChildAt( 1 ), R.id.text ) );

		Recipe stock = new Recipe();
		stock.name = "Stock";
		stock.yield = "500 ml";
		stock.text = "Simmer.";
		stock.ingredients.add( new com.mibevel.goodrecipes.entities.Ingredient( "water", "600 ml" ) );
		view = open( Cookbook.INSTANCE.insertRecipe( null, stock ) );
		// A volume yield scales across units: 1 l over 500 ml gives a factor of 2, so 600 ml of
		// water becomes 1200 ml.
		page( view, 0 ).findViewById( R.id.yield ).performClick();
		type( ShadowDialog.getLatestDialog(), "1 l" );
		assertEquals( "water \u2014 1200 ml", text( page( view, 1 ).findViewById( R.id.ul ).findViewById( R.id.text ), R.id.text ) );
	}

	@Test
	public void weightAndVolumeRowsConvertToOtherUnits() {
		ViewActivity view = open( idOf( "Tomato soup" ) );
		ViewGroup ul = (ViewGroup)page( view, 1 ).findViewById( R.id.ul );
		TextView tomato = (TextView)ul.getChildAt( 1 ).findViewById( R.id.text );
		// The second ingredient row gets no click listener, so it offers no conversion.
		assertFalse( ul.getChildAt( 2 ).findViewById( R.id.text ).hasOnClickListeners() );

		tomato.performClick();
		// The popup lists the units, with the original value first.
		ViewGroup units = (ViewGroup)((ViewGroup)popup().getContentView()).getChildAt( 0 );
		assertEquals( "Original value", text( units.getChildAt( 0 ), R.id.label ) );
		assertEquals( "Grams *", text( units.getChildAt( 1 ), R.id.label ) );
		assertEquals( "Kilograms", text( units.getChildAt( 2 ), R.id.label ) );
		// Choosing grams turns 1 kg into 1000 g and colours the converted text brown. Choosing the
		// original value brings back 1 kg.
		pick( 1 );
		assertEquals( "tomato \u2014 1000 g", tomato.getText().toString() );
		assertEquals( view.getResources().getColor( R.color.brown ), tomato.getCurrentTextColor() );

		tomato.performClick();
		pick( 0 );
		assertEquals( "tomato \u2014 1 kg", tomato.getText().toString() );
	}

	@Test
	public void ratingDialogStoresTheNewRating() throws Exception {
		long id = idOf( "Pancakes" );
		ViewActivity view = open( id );
		RatingBar rating = (RatingBar)page( view, 0 ).findViewById( R.id.rating );
		long t = SystemClock.uptimeMillis();
		// A down and an up on the rating bar open a rating dialog instead of setting the rating
		// directly.
		rating.dispatchTouchEvent( MotionEvent.obtain( t, t, MotionEvent.ACTION_DOWN, 5, 5, 0 ) );
		rating.dispatchTouchEvent( MotionEvent.obtain( t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0 ) );

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue( dialog.isShowing() );
		((RatingBar)dialog.findViewById( R.id.rating )).setRating( 2 );
		dialog.findViewById( R.id.ok ).performClick();
		assertEquals( 2f, rating.getRating(), 0 );

		// After a new process and a fresh init, the stored rating still reads 2, so OK wrote it to
		// the cookbook.
		Phone.newProcess();
		Cookbook.INSTANCE.init( view );
		assertEquals( 2, Cookbook.INSTANCE.getRecipe( null, id ).rating );
	}

	@Test
	public void photoMenuSelectsAndDeletesThePhoto() throws Exception {
		long id = idOf( "Greek salad" );
		ViewActivity view = open( id );
		ImageView photo = (ImageView)page( view, 0 ).findViewById( R.id.photo );
		// Greek salad has no photo, so the placeholder drawable shows and the photo menu is gone.
		int placeholder = view.getResources().getDrawable( R.drawable.photo ).getIntrinsicHeight();
		assertEquals( placeholder, photo.getDrawable().getIntrinsicHeight() );
		assertEquals( View.GONE, page( view, 0 ).findViewById( R.id.photo_menu ).getVisibility() );

		action( view, R.id.photo );
		ViewGroup items = (ViewGroup)((ViewGroup)popup().getContentView()).getChildAt( 0 );
		// Without a photo, the popup hides its first and third items.
		assertEquals( View.GONE, items.getChildAt( 0 ).getVisibility() );
		assertEquals( View.GONE, items.getChildAt( 2 ).getVisibility() );
		// Item 1 starts an ACTION_GET_CONTENT request.
		pick( 1 );
		Intent choose = shadowOf( view ).getNextStartedActivity();
		assertEquals( Intent.ACTION_GET_CONTENT, choose.getAction() );

		Uri picked = Cookbook.INSTANCE.getRecipe( null, idOf( "Pancakes" ) ).imageURI;
		// The Pancakes image is fed back as the request's result, which gives the recipe a photo
		// 64 px high and brings the menu back.
		shadowOf( view ).receiveResult( choose, Activity.RESULT_OK, new Intent().setData( picked ) );
		idle();
		assertEquals( 64, photo.getDrawable().getIntrinsicHeight() );
		assertEquals( View.VISIBLE, page( view, 0 ).findViewById( R.id.photo_menu ).getVisibility() );

		photo.performClick();
		items = (ViewGroup)((ViewGroup)popup().getContentView()).getChildAt( 0 );
		assertEquals( View.VISIBLE, items.getChildAt( 2 ).getVisibility() );
		// With a photo present, item 2 shows. Choosing it removes the photo, and after a restart
		// the stored image URI is null.
		pick( 2 );
		assertEquals( placeholder, photo.getDrawable().getIntrinsicHeight() );

		Phone.newProcess();
		Cookbook.INSTANCE.init( view );
		assertEquals( null, Cookbook.INSTANCE.getRecipe( null, id ).imageURI );
	}

	@Test
	public void aRemovedMenuItemGoesWithItsRow() {
		ViewActivity view = open( idOf( "Pancakes" ) );
		// The context_photo menu inflates into a BubbleMenu anchored on the pager. After one item
		// is removed, 2 remain, and the removed id is no longer found.
		BubbleMenu menu = new BubbleMenu( view.findViewById( R.id.content ) );
		view.getMenuInflater().inflate( R.menu.context_photo, menu );
		menu.removeItem( R.id.photo_take );
		assertEquals( 2, menu.size() );
		assertEquals( null, menu.findItem( R.id.photo_take ) );
	}

	@Test
	public void notesAreAddedEditedAndDeleted() {
		long id = idOf( "Tomato soup" );
		ViewActivity view = open( id );
		// Add note starts NoteActivity, which titles itself for a new note. Sending saves the
		// note, shows a toast and finishes.
		page( view, 0 ).findViewById( R.id.add_note ).performClick();
		Intent add = shadowOf( view ).getNextStartedActivity();
		assertEquals( NoteActivity.class.getName(), add.getComponent().getClassName() );

		NoteActivity note = Robolectric.buildActivity( NoteActivity.class, add ).setup().get();
		assertEquals( "New note", text( note, R.id.title ) );
		((TextView)note.findViewById( R.id.note )).setText( "Add basil." );
		action( note, R.id.send );
		assertEquals( "Note saved", ShadowToast.getTextOfLatestToast() );
		assertTrue( note.isFinishing() );

		// The viewer is reopened so that its notes list reflects the saved note.
		view = open( id );
		ViewGroup notes = (ViewGroup)page( view, 0 ).findViewById( R.id.notes );
		assertEquals( "Add basil.", text( notes, R.id.text ) );

		notes.findViewById( R.id.menu ).performClick();
		// Item 0 of a note's menu starts NoteActivity filled with that note. Sending there
		// replaces the stored text.
		pick( 0 );
		Intent edit = shadowOf( view ).getNextStartedActivity();
		note = Robolectric.buildActivity( NoteActivity.class, edit ).setup().get();
		assertEquals( "Add basil.", text( note, R.id.note ) );
		((TextView)note.findViewById( R.id.note )).setText( "Add fresh basil." );
		action( note, R.id.send );
		assertEquals( "Add fresh basil.", Cookbook.INSTANCE.getRecipe( null, id ).notes.get( 0 ).text );

		view = open( id );
		notes = (ViewGroup)page( view, 0 ).findViewById( R.id.notes );
		notes.findViewById( R.id.menu ).performClick();
		// Item 1 asks first. Confirming empties the notes list at once and deletes the note from
		// the cookbook.
		pick( 1 );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertEquals( 0, notes.getChildCount() );
		assertTrue( Cookbook.INSTANCE.getRecipe( null, id ).notes.isEmpty() );
	}

	@Test
	public void anUncategorisedTagOpensTheIndexFilteredByIt() {
		ViewActivity view = open( idOf( "Pancakes" ) );
		TextView tags = (TextView)page( view, 0 ).findViewById( R.id.tags );
		ClickableSpan[] links = ((Spanned)tags.getText()).getSpans( 0, tags.length(), ClickableSpan.class );
		// Only the uncategorised tag, sweet, is a link. Tapping it opens the index with that tag
		// in TAGS and an empty CONTAINS.
		assertEquals( 1, links.length );
		links[0].onClick( tags );

		Intent index = shadowOf( view ).getNextStartedActivity();
		assertEquals( IndexActivity.class.getName(), index.getComponent().getClassName() );
		assertArrayEquals( new String[] { "sweet" }, index.getStringArrayExtra( RecipeListActivity.TAGS ) );
		assertEquals( "", index.getStringExtra( RecipeListActivity.CONTAINS ) );
	}

	@Test
	public void actionBarSharesEditsAndDeletes() {
		long id = idOf( "Pancakes" );
		ViewActivity view = open( id );
		action( view, R.id.share );
		// Share opens the same share dialog as the list bubble, with its data checkbox.
		assertTrue( ShadowDialog.getLatestDialog().findViewById( R.id.share_data ) != null );
		ShadowDialog.getLatestDialog().dismiss();

		// The d-pad moves to page 1, so the Edit action hands on page 1 along with the id.
		view.dispatchKeyEvent( new KeyEvent( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT ) );
		action( view, R.id.recipe_edit );
		Intent edit = shadowOf( view ).getNextStartedActivity();
		assertEquals( EditActivity.class.getName(), edit.getComponent().getClassName() );
		assertEquals( id, edit.getLongExtra( "id", -1 ) );
		assertEquals( 1, edit.getIntExtra( "page", -1 ) );

		// Confirming delete finishes the viewer and removes the recipe from the cookbook.
		action( view, R.id.recipe_delete );
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertTrue( view.isFinishing() );
		assertEquals( null, Cookbook.INSTANCE.getRecipe( null, id ) );
	}
}
