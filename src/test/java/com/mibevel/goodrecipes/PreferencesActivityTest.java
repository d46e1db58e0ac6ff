/*
 * Checks the preferences screen's export, import and sample-import rows, and the import of a
 * recipe file opened from another app, all against the shared Cookbook singleton. Each test starts
 * from Phone.newProcess, points backup at goodrecipes.xml in external storage and initialises the
 * Cookbook. The tests then open the activity, tap list rows, press dialog buttons and call idle
 * before reading the toast, the backup file or the recipe count. The counts of 3, 4 and 6 asserted
 * here start from the three sample recipes present at the start.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.idOf;
import static com.mibevel.goodrecipes.Phone.idle;
import static com.mibevel.goodrecipes.Phone.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.ListView;

import com.mibevel.goodrecipes.entities.Recipe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesActivityTest {

	/**
	 * The file that export writes and import reads. The tests read it directly to check its
	 * content, and its modification time appears in the replace prompt.
	 */
	private File backup;

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		backup = new File( Environment.getExternalStorageDirectory(), "goodrecipes.xml" );
		Cookbook.INSTANCE.init( RuntimeEnvironment.getApplication() );
	}

	/**
	 * setup drives the activity through create, start and resume, so its preference list is laid
	 * out and can be tapped.
	 */
	private static PreferencesActivity open() {
		return Robolectric.buildActivity( PreferencesActivity.class ).setup().get();
	}

	/** Taps a row of the main preferences: 1 export, 2 import, 3 import samples. */
	private static void tap( PreferencesActivity prefs, int row ) {
		ListView list = prefs.getListView();
		// performItemClick needs a row view, so the adapter builds a fresh one for the position,
		// and the position doubles as the item id.
		list.performItemClick( list.getAdapter().getView( row, null, list ), row, row );
		// Lets the posted work (file writing, toasts, dialogs) finish before the caller asserts on
		// it.
		idle();
	}

	private static Button button( int which ) {
		// Takes the button from the most recently shown alert dialog; which is one of the
		// DialogInterface BUTTON_ constants.
		return ShadowAlertDialog.getLatestAlertDialog().getButton( which );
	}

	private static int count() {
		// Counts every recipe through a cursor and closes it, so repeated calls leave no cursor
		// open.
		Cursor cursor = Cookbook.INSTANCE.getAllRecipes( null );
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void exportWritesEveryRecipeAndAsksBeforeReplacing() throws Exception {
		PreferencesActivity prefs = open();
		// No backup exists yet, so the first export writes at once. Splitting on "<recipe " yields
		// one more piece than there are elements, so 3 recipes give a length of 4.
		tap( prefs, 1 );
		assertEquals( "Recipes exported", ShadowToast.getTextOfLatestToast() );
		String xml = new String( Files.readAllBytes( backup.toPath() ), "UTF-8" );
		assertEquals( 3, xml.split( "<recipe " ).length - 1 );
		assertTrue( xml.contains( "<note>Serve with honey or jam.</note>" ) );

		Cookbook.INSTANCE.deleteRecipe( null, idOf( "Pancakes" ) );
		// The backup now exists, so export asks first, naming the file's modification day in the
		// activity's long date format.
		tap( prefs, 1 );
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		String date = DateFormat.getLongDateFormat( prefs ).format( new Date( backup.lastModified() ) );
		assertEquals( "Replace the recipes file of " + date + "?", shadowOf( ask ).getMessage().toString() );
		// Negative keeps the old file, which still holds Pancakes. Positive, below, rewrites it
		// with only the two remaining recipes.
		button( DialogInterface.BUTTON_NEGATIVE ).performClick();
		idle();
		assertTrue( new String( Files.readAllBytes( backup.toPath() ), "UTF-8" ).contains( "Pancakes" ) );

		tap( prefs, 1 );
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertFalse( new String( Files.readAllBytes( backup.toPath() ), "UTF-8" ).contains( "Pancakes" ) );
	}

	@Test
	public void importReplacesOrAddsAndOpensTheResult() throws Exception {
		PreferencesActivity prefs = open();
		// Nothing has been exported yet, so importing finds no file and shows the read-or-write
		// error.
		tap( prefs, 2 );
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertEquals( "The recipes file can't be read or written", ShadowToast.getTextOfLatestToast() );

		tap( prefs, 1 );
		tap( prefs, 2 );
		// The button roles of the import dialog are: negative imports nothing (count stays 3),
		// neutral adds the file's recipes (3 + 3 = 6) and positive replaces the cookbook with them
		// (back to 3). Both neutral and positive then start IndexActivity.
		button( DialogInterface.BUTTON_NEGATIVE ).performClick();
		idle();
		assertEquals( 3, count() );

		tap( prefs, 2 );
		button( DialogInterface.BUTTON_NEUTRAL ).performClick();
		idle();
		assertEquals( "3 recipes imported", ShadowToast.getTextOfLatestToast() );
		assertEquals( 6, count() );
		assertEquals( IndexActivity.class.getName(), nextStarted( prefs ) );
		assertTrue( prefs.isFinishing() );

		prefs = open();
		tap( prefs, 2 );
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		assertEquals( 3, count() );
		assertEquals( IndexActivity.class.getName(), nextStarted( prefs ) );

		File image = new File( Environment.getExternalStorageDirectory(), "goodrecipes_sample_images/pancakes.png" );
		// The sample image is deleted so that the sample-import row has to write it again. That
		// row adds the 3 samples to the 3 present, giving 6.
		image.delete();
		prefs = open();
		tap( prefs, 3 );
		assertEquals( 6, count() );
		assertTrue( image.exists() );
		assertEquals( IndexActivity.class.getName(), nextStarted( prefs ) );

		Recipe single = new Recipe();
		single.name = "Toast";
		single.text = "Toast the bread.";
		// An update is begun, committed and finished with nothing in between before Toast is
		// inserted. Toast is then exported over the old file and imported back.
		SQLiteDatabase db = Cookbook.INSTANCE.beginUpdate( true );
		Cookbook.INSTANCE.commitUpdate( db );
		Cookbook.INSTANCE.finishUpdate( db );
		Cookbook.INSTANCE.insertRecipe( null, single );
		prefs = open();
		tap( prefs, 1 );
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		tap( prefs, 2 );
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		// When the import ends on Toast, the screen opens ViewActivity on Toast's id instead of
		// the index.
		Intent view = shadowOf( prefs ).getNextStartedActivity();
		assertEquals( ViewActivity.class.getName(), view.getComponent().getClassName() );
		assertEquals( idOf( "Toast" ), view.getLongExtra( "id", -1 ) );
	}

	@Test
	public void aRecipeFileOpenedFromOutsideIsImportedAfterAsking() throws Exception {
		Recipe pancakes = Cookbook.INSTANCE.getRecipe( null, idOf( "Pancakes" ) );
		HomeActivity home = Robolectric.buildActivity( HomeActivity.class ).setup().get();
		// The share starts a chooser whose wrapped send intent carries the recipe file's Uri as
		// its stream. That Uri is reused below as if another app had opened it.
		Exporter.shareRecipe( home, pancakes, false, false, true );
		Intent send = shadowOf( home ).getNextStartedActivity().getParcelableExtra( Intent.EXTRA_INTENT );
		Uri file = send.getParcelableExtra( Intent.EXTRA_STREAM );

		Intent open = new Intent( Intent.ACTION_VIEW ).setDataAndType( file, "text/xml" );
		// The text/xml view intent must resolve to PreferencesActivity through the manifest. The
		// explicit class is then set so that Robolectric builds that activity with the intent.
		assertEquals( PreferencesActivity.class.getName(), RuntimeEnvironment.getApplication()
			.getPackageManager().resolveActivity( open, 0 ).activityInfo.name );
		open.setClass( RuntimeEnvironment.getApplication(), PreferencesActivity.class );

		// Built with the view intent, the activity shows its confirm dialog at once. Negative
		// finishes without importing, so the count stays 3.
		PreferencesActivity prefs = Robolectric.buildActivity( PreferencesActivity.class, open ).setup().get();
		button( DialogInterface.BUTTON_NEGATIVE ).performClick();
		idle();
		assertTrue( prefs.isFinishing() );
		assertEquals( 3, count() );

		prefs = Robolectric.buildActivity( PreferencesActivity.class, open ).setup().get();
		button( DialogInterface.BUTTON_POSITIVE ).performClick();
		idle();
		// Positive adds the one recipe (3 + 1 = 4) and opens the viewer on the id of the new row,
		// which is looked up by name.
		assertEquals( 4, count() );
		Intent view = shadowOf( prefs ).getNextStartedActivity();
		assertEquals( ViewActivity.class.getName(), view.getComponent().getClassName() );
		assertEquals( "Pancakes", Cookbook.INSTANCE.getRecipe( null, view.getLongExtra( "id", -1 ) ).name );
	}
}
