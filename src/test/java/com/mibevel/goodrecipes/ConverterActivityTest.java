/*
 * These Robolectric tests drive ConverterActivity only through its views: type sets a number
 * field, mode taps one of the radio group's children, and units opens a units picker and taps a
 * row in it. The first test checks conversion in both directions in each of the three modes. It
 * then tears down the activity and calls Phone.newProcess in the middle of the test, to show that
 * the mode and the units chosen for each mode survive a new process. The second test changes the
 * substance in PreferencesActivity and checks that the converter picks it up when it resumes.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.text;
import static com.mibevel.goodrecipes.Phone.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConverterActivityTest {

	@Before
	public void setUp() throws Exception {
		// Resets the app's singletons, so each test starts with the default mode and units.
		Phone.newProcess();
	}

	/**
	 * Focuses the field before setting its text, as a user typing into it would.
	 */
	private static void type( Activity activity, int id, String value ) {
		activity.findViewById( id ).requestFocus();
		((TextView)activity.findViewById( id )).setText( value );
	}

	/**
	 * Index 0, 1 and 2 are the three modes in the order of the radio group's children.
	 */
	private static void mode( Activity converter, int index ) {
		((ViewGroup)converter.findViewById( R.id.radio )).getChildAt( index ).performClick();
	}

	/**
	 * The click opens the picker's bubble list, and Phone.pick taps the row at index and runs the
	 * looper.
	 */
	private static void units( Activity converter, int id, int index ) {
		converter.findViewById( id ).performClick();
		pick( index );
	}

	@Test
	public void convertsEitherWayInEachModeAndRemembersModeAndUnits() throws Exception {
		// setup takes the activity through create, start and resume.
		ActivityController<ConverterActivity> controller = Robolectric.buildActivity( ConverterActivity.class ).setup();
		ConverterActivity converter = controller.get();
		// A first launch selects mode 0, with grams against ounces.
		assertTrue( ((ViewGroup)converter.findViewById( R.id.radio )).getChildAt( 0 ).isSelected() );
		assertEquals( "Grams", text( converter, R.id.units_a ) );
		assertEquals( "Ounces", text( converter, R.id.units_b ) );
		type( converter, R.id.number_a, "100" );
		assertEquals( "3 4/7", text( converter, R.id.number_b ) );

		// Unit 1 in the first picker is kilograms and unit 0 in the second is grams, so 1.5
		// becomes 1500 and 250 typed into the other field gives back a quarter, shown as the
		// fraction character.
		units( converter, R.id.units_a, 1 );
		units( converter, R.id.units_b, 0 );
		type( converter, R.id.number_a, "1.5" );
		assertEquals( "1500", text( converter, R.id.number_b ) );
		type( converter, R.id.number_b, "250" );
		assertEquals( "\u00bc", text( converter, R.id.number_a ) );
		// Text that is not a number shows "?" in the other field.
		type( converter, R.id.number_b, "a lot" );
		assertEquals( "?", text( converter, R.id.number_a ) );

		mode( converter, 1 );
		// Mode 1 fills the substance field and shows kilograms against fluid ounces.
		assertEquals( "*Water", text( converter, R.id.substance ) );
		assertEquals( "Kilograms", text( converter, R.id.units_a ) );
		assertEquals( "Fluid ounces", text( converter, R.id.units_b ) );
		type( converter, R.id.number_a, "1" );
		assertEquals( "34", text( converter, R.id.number_b ) );

		mode( converter, 2 );
		// Mode 2 leaves the substance empty.
		assertEquals( "", text( converter, R.id.substance ) );
		assertEquals( "Millilitres", text( converter, R.id.units_a ) );
		type( converter, R.id.number_a, "2" );
		units( converter, R.id.units_b, 3 );
		assertEquals( "Litres", text( converter, R.id.units_b ) );
		assertEquals( "0.002", text( converter, R.id.number_b ) );

		// A full teardown followed by newProcess means the checks below can only pass from state
		// the app saved.
		controller.pause().stop().destroy();
		Phone.newProcess();
		converter = Robolectric.buildActivity( ConverterActivity.class ).setup().get();
		// The last mode used, index 2, and its Litres choice are restored.
		assertTrue( ((ViewGroup)converter.findViewById( R.id.radio )).getChildAt( 2 ).isSelected() );
		assertEquals( "Litres", text( converter, R.id.units_b ) );
		// Mode 0 now shows the kilograms and grams chosen earlier for it, not the first-launch
		// grams and ounces, so units are remembered per mode.
		mode( converter, 0 );
		assertEquals( "Kilograms", text( converter, R.id.units_a ) );
		assertEquals( "Grams", text( converter, R.id.units_b ) );
	}

	@Test
	public void theChosenSubstanceIsShownAndUsed() {
		ActivityController<ConverterActivity> controller = Robolectric.buildActivity( ConverterActivity.class ).setup();
		ConverterActivity converter = controller.get();
		mode( converter, 1 );
		type( converter, R.id.number_a, "500" );
		assertEquals( "16 2/3", text( converter, R.id.number_b ) );

		// Taps the preferences action, which should start PreferencesActivity.
		Phone.action( converter, R.id.preferences );
		Intent intent = shadowOf( converter ).getNextStartedActivity();
		assertEquals( PreferencesActivity.class.getName(), intent.getComponent().getClassName() );
		// Paused, as when another activity covers the converter.
		controller.pause();

		ActivityController<PreferencesActivity> prefs = Robolectric.buildActivity( PreferencesActivity.class, intent ).setup();
		ListView list = prefs.get().getListView();
		// Row 1 of the preferences list opens a dialog, and row 2 of that dialog's list is the
		// substance chosen.
		list.performItemClick( list.getAdapter().getView( 1, null, list ), 1, 1 );
		// Lets the dialog's posted work run before its list is read.
		Phone.settle();
		ListView substances = ShadowAlertDialog.getLatestAlertDialog().getListView();
		substances.performItemClick( substances.getAdapter().getView( 2, null, substances ), 2, 2 );
		Phone.settle();
		prefs.pause();

		// On resume the converter shows "*Flour" and recomputes the 500 already typed with the new
		// substance.
		controller.resume();
		assertEquals( "*Flour", text( converter, R.id.substance ) );
		assertEquals( "27 7/9", text( converter, R.id.number_b ) );
	}
}
