/*
 * Drives the recipe index: its first-run content from the samples, the order and tapping of rows,
 * and the long-press bubble with its open, edit, delete and share actions. openIndex runs
 * Phone.newProcess, builds IndexActivity and idles so that the list is filled before any test
 * reads it. row finds a laid-out row by its name text, and bubble long-presses that row to show
 * the popup. The tests read the Cookbook singleton to check what the screen acted on.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.idOf;
import static com.mibevel.goodrecipes.Phone.idle;
import static com.mibevel.goodrecipes.Phone.nextStarted;
import static com.mibevel.goodrecipes.Phone.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.entities.Tag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeListTest {

	/**
	 * Rebuilt before every test, together with its list view.
	 */
	private IndexActivity index;
	private ListView list;

	@Before
	public void openIndex() throws Exception {
		Phone.newProcess();
		index = Robolectric.buildActivity( IndexActivity.class ).setup().get();
		idle();
		list = index.getListView();
	}

	private View row( String name ) {
		// Scans only the children currently laid out, not every adapter item, so a recipe scrolled
		// out of view is reported as not listed.
		for (int i=0; i < list.getChildCount(); i++) {
			View row = list.getChildAt( i );
			if (((TextView)row.findViewById( R.id.recipe_name )).getText().toString().equals( name )) {
				return row;
			}
		}
		// Throwing AssertionError makes a missing name fail the test with that message.
		throw new AssertionError( name + " is not listed" );
	}

	private View bubble( String name ) {
		View row = row( name );
		int position = list.getPositionForView( row );
		// Calls the long-click listener directly with the row's position and item id, just as the
		// list would pass them.
		list.getOnItemLongClickListener().onItemLongClick( list, row, position, list.getItemIdAtPosition( position ) );
		assertTrue( popup().isShowing() );
		return popup().getContentView();
	}

	@Test
	public void firstRunFillsTheCookbookFromTheSamples() {
		// The first run loads three sample recipes.
		assertEquals( 3, list.getAdapter().getCount() );
		Recipe pancakes = Cookbook.INSTANCE.getRecipe( null, idOf( "Pancakes" ) );
		// The Pancakes sample has 6 ingredients (the first is 200 g), 3 steps and one note.
		assertEquals( 6, pancakes.ingredients.size() );
		assertEquals( "200 g", pancakes.ingredients.get( 0 ).quantity );
		assertEquals( 3, pancakes.steps.size() );
		assertEquals( "Serve with honey or jam.", pancakes.notes.get( 0 ).text );
		// The predefined tags are set up from the activity before the category lookups read them.
		// Each category picks one tag, and the rest come back as uncategorised.
		Tag.initPredefined( index );
		assertEquals( "Breakfast", Tag.course( pancakes.tags ) );
		assertEquals( "Eggs", Tag.mainIngredient( pancakes.tags ) );
		assertEquals( "Frying", Tag.cookingMethod( pancakes.tags ) );
		assertEquals( "sweet", Tag.uncathegorized( pancakes.tags ).get( 0 ).token );

		File image = new File( Environment.getExternalStorageDirectory(), "goodrecipes_sample_images/pancakes.png" );
		// The sample image is written into external storage, and the recipe's image URI points at
		// that file.
		assertEquals( Uri.fromFile( image ), pancakes.imageURI );
		assertTrue( image.length() > 0 );
	}

	@Test
	public void indexListsRecipesByNameAndOpensTheTappedOne() {
		List<String> names = new ArrayList<String>();
		for (int i=0; i < list.getChildCount(); i++) {
			names.add( ((TextView)list.getChildAt( i ).findViewById( R.id.recipe_name )).getText().toString() );
		}
		// Rows come in name order.
		assertEquals( List.of( "Greek salad", "Pancakes", "Tomato soup" ), names );

		View soup = row( "Tomato soup" );
		int position = list.getPositionForView( soup );
		// A plain tap opens ViewActivity with the recipe's id in the "id" extra.
		list.performItemClick( soup, position, list.getItemIdAtPosition( position ) );
		Intent started = shadowOf( index ).getNextStartedActivity();
		assertEquals( ViewActivity.class.getName(), started.getComponent().getClassName() );
		assertEquals( idOf( "Tomato soup" ), started.getLongExtra( "id", -1 ) );
	}

	@Test
	public void bubbleShowsTheRecipeAndOpensOrEditsIt() {
		View bubble = bubble( "Pancakes" );
		// Pancakes has a photo, so the thumbnail shows. The tags line names each category, then
		// lists the plain tags, all upper-cased.
		assertEquals( View.VISIBLE, bubble.findViewById( R.id.thumb ).getVisibility() );
		assertEquals( "Pancakes", ((TextView)bubble.findViewById( R.id.recipe_name )).getText().toString() );
		assertEquals( "Course: BREAKFAST, main ingredient: EGGS, cooking method: FRYING; tags: SWEET",
			((TextView)bubble.findViewById( R.id.tags )).getText().toString() );
		assertEquals( 4f, ((RatingBar)bubble.findViewById( R.id.rating )).getRating(), 0 );
		// Tapping the bubble closes it and opens the viewer.
		bubble.performClick();
		assertFalse( popup().isShowing() );
		assertEquals( ViewActivity.class.getName(), nextStarted( index ) );

		// The row's expand button opens the same bubble. Greek salad has no photo, so its
		// thumbnail is gone.
		row( "Greek salad" ).findViewById( R.id.expand ).performClick();
		bubble = popup().getContentView();
		assertEquals( View.GONE, bubble.findViewById( R.id.thumb ).getVisibility() );
		bubble.findViewById( R.id.edit ).performClick();
		Intent edit = shadowOf( index ).getNextStartedActivity();
		assertEquals( EditActivity.class.getName(), edit.getComponent().getClassName() );
		assertEquals( idOf( "Greek salad" ), edit.getLongExtra( "id", -1 ) );
	}

	@Test
	public void deleteFromTheBubbleAsksThenRemovesTheRecipeWithItsRows() {
		long id = idOf( "Pancakes" );
		// The note's id is kept so that the note row can be checked after the recipe is deleted.
		long noteID = Cookbook.INSTANCE.getRecipe( null, id ).notes.get( 0 ).id;

		bubble( "Pancakes" ).findViewById( R.id.delete ).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog is titled with the recipe's name. Negative leaves all 3 rows in
		// place.
		assertEquals( "Pancakes", shadowOf( ask ).getTitle().toString() );
		ask.getButton( DialogInterface.BUTTON_NEGATIVE ).performClick();
		idle();
		assertEquals( 3, list.getAdapter().getCount() );

		bubble( "Pancakes" ).findViewById( R.id.delete ).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		// Confirming removes the row, the recipe, its tags and its note.
		assertEquals( 2, list.getAdapter().getCount() );
		assertNull( Cookbook.INSTANCE.getRecipe( null, id ) );
		assertTrue( Cookbook.INSTANCE.getTags( null, id ).isEmpty() );
		assertNull( Cookbook.INSTANCE.getNote( null, noteID ) );
	}

	@Test
	public void shareSendsTheCheckedParts() throws Exception {
		bubble( "Greek salad" ).findViewById( R.id.share ).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Greek salad has no photo, so its image cannot be shared.
		assertFalse( dialog.findViewById( R.id.share_image ).isEnabled() );
		dialog.dismiss();

		bubble( "Pancakes" ).findViewById( R.id.share ).performClick();
		dialog = ShadowDialog.getLatestDialog();
		CheckBox text = (CheckBox)dialog.findViewById( R.id.share_text );
		CheckBox image = (CheckBox)dialog.findViewById( R.id.share_image );
		CheckBox data = (CheckBox)dialog.findViewById( R.id.share_data );
		View ok = dialog.findViewById( R.id.ok );
		assertTrue( image.isEnabled() );
		text.setChecked( false );
		image.setChecked( false );
		data.setChecked( false );
		// With text, image and data all unchecked there is nothing to send, so OK is disabled.
		assertFalse( ok.isEnabled() );

		text.setChecked( true );
		image.setChecked( true );
		data.setChecked( true );
		ok.performClick();

		// OK starts a chooser around an ACTION_SEND_MULTIPLE intent. The subject is the name and
		// the text begins with getTextToShare. The streams list the image first, then an XML data
		// file written under external storage.
		Intent chooser = shadowOf( index ).getNextStartedActivity();
		assertEquals( Intent.ACTION_CHOOSER, chooser.getAction() );
		Intent send = chooser.getParcelableExtra( Intent.EXTRA_INTENT );
		assertEquals( Intent.ACTION_SEND_MULTIPLE, send.getAction() );
		assertEquals( "Pancakes", send.getStringExtra( Intent.EXTRA_SUBJECT ) );
		Recipe pancakes = Cookbook.INSTANCE.getRecipe( null, idOf( "Pancakes" ) );
		assertTrue( send.getStringExtra( Intent.EXTRA_TEXT ).startsWith( pancakes.getTextToShare( index ) ) );
		ArrayList<Uri> streams = send.getParcelableArrayListExtra( Intent.EXTRA_STREAM );
		assertEquals( pancakes.imageURI, streams.get( 0 ) );
		assertTrue( streams.get( 1 ).getPath().startsWith( Environment.getExternalStorageDirectory().getPath() ) );
		String xml = new String( Files.readAllBytes( new File( streams.get( 1 ).getPath() ).toPath() ), "UTF-8" );
		assertTrue( xml.contains( "name=\"Pancakes\"" ) );
	}
}
