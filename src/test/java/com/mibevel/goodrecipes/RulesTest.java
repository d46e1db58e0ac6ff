/*
 * Checks Fraction parsing and printing, Quantity unit recognition together with the Converter, and
 * CookingTime formatting, each in a test of its own with no screen.
 */
package com.mibevel.goodrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mibevel.goodrecipes.entities.Fraction;
import com.mibevel.goodrecipes.entities.Quantity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The number, unit and time rules that quantities, scaling and the converter rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void fractionsParseWholeMixedDecimalAndSymbolForms() {
		// A one-slot array that parse fills with the text left after the number: "1 1/2 cups"
		// gives 3/2 and " cups".
		String[] rest = { "" };
		assertEquals( new Fraction( 3, 2 ), Fraction.parse( "1 1/2 cups", rest ) );
		assertEquals( " cups", rest[0] );
		assertEquals( new Fraction( 3, 2 ), Fraction.valueOf( "1½" ) );
		assertEquals( new Fraction( 5, 4 ), Fraction.valueOf( "1.25" ) );
		assertEquals( new Fraction( 1, 2 ), Fraction.valueOf( ".5" ) );
		assertEquals( new Fraction( 5, 2 ), Fraction.valueOf( "10/4" ) );
		// Unlike parse, valueOf rejects text after the number with NumberFormatException.
		try {
			Fraction.valueOf( "1/2 cup" );
			fail( "a number with text after it is not a number" );
		} catch (NumberFormatException e) {
		}
		// 7/4 prints as a whole part and the three-quarters symbol. 1/16, which has no symbol,
		// prints as a rounded decimal, 0.0625 becoming 0.063. The float 0.33 maps to 1/3.
		assertEquals( "1 \u00be", new Fraction( 7, 4 ).toString() );
		assertEquals( "0.063", new Fraction( 1, 16 ).toString() );
		assertEquals( new Fraction( 1, 3 ), Fraction.valueOf( 0.33f ) );
	}

	@Test
	public void unitNamesAreNormalisedAndUnknownOnesHaveNoDimension() {
		// The Converter is initialised with the application before it converts.
		Converter.INSTANCE.init( RuntimeEnvironment.getApplication() );
		// Case and dots in unit names are normalised, so "Fl. Oz." is a volume, and 2 fl. oz
		// converts to 60 ml.
		assertEquals( Quantity.Dimension.VOLUME, new Quantity( "2 Fl. Oz." ).dim );
		assertEquals( "60 ml", Converter.INSTANCE.convert( new Quantity( "2 fl. oz" ), "ml" ).text );
		Quantity pinch = new Quantity( "2 pinches" );
		// An unknown unit such as pinches gets UNKNOWN and a factor of 1. convertSpecial still
		// converts for a substance it does not know, turning 1 kg into 1000 ml.
		assertEquals( Quantity.Dimension.UNKNOWN, pinch.dim );
		assertEquals( 1f, pinch.factor, 0 );
		assertEquals( "1000", Converter.INSTANCE.convertSpecial( "1", "kg", "ml", "no such substance" ) );
	}

	@Test
	public void cookingTimeShowsHoursAndMinutes() {
		Context context = RuntimeEnvironment.getApplication();
		// Zero minutes gives an empty string. Whole hours drop the minutes, and 125 minutes splits
		// into 2 hrs 5 min.
		assertEquals( "", CookingTime.toString( context, 0 ) );
		assertEquals( "45 min", CookingTime.toString( context, 45 ) );
		assertEquals( "1 hr", CookingTime.toString( context, 60 ) );
		assertEquals( "2 hrs 5 min", CookingTime.toString( context, 125 ) );
	}
}
