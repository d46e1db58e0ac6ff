/*
 * These tests start HomeActivity through the package's launch intent, which also checks that it is
 * the launcher activity. They check the dashboard labels and the action bar items, and they
 * confirm that each button or action starts the expected activity. The history action's sub-menu
 * is built from StateManager's history, which one test fills before launch and another leaves
 * empty.
 */
package com.mibevel.goodrecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.TextView;

import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.Action;
import com.mibevel.goodrecipes.widgets.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
		// StateManager is initialised here so a test can fill the history before the activity is
		// created.
		StateManager.INSTANCE.init( RuntimeEnvironment.getApplication() );
	}

	private HomeActivity launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
			.getLaunchIntentForPackage( "com.mibevel.goodrecipes" );
		assertEquals( HomeActivity.class.getName(), launch.getComponent().getClassName() );
		return Robolectric.buildActivity( HomeActivity.class, launch ).setup().get();
	}

	/**
	 * Each dashboard button holds its text in a child view with the label id.
	 */
	private static String label( Activity activity, int id ) {
		return ((TextView)activity.findViewById( id ).findViewById( R.id.label )).getText().toString();
	}

	/**
	 * Looks the item up through ActionBar.findItem, the Menu the action bar fills from its menu
	 * resource.
	 */
	private static MenuItem action( Activity activity, int id ) {
		return ((ActionBar)activity.findViewById( R.id.actionbar )).findItem( id );
	}

	@Test
	public void startShowsDashboardAndActionBar() {
		HomeActivity home = launch();

		assertEquals( "New recipe", label( home, R.id.new_recipe ) );
		assertEquals( "Index", label( home, R.id.index ) );
		assertEquals( "Search", label( home, R.id.search ) );
		assertEquals( "Converter", label( home, R.id.converter ) );

		assertEquals( "Cookbook", ((TextView)home.findViewById( R.id.title )).getText().toString() );
		assertEquals( "History", action( home, R.id.history ).getTitle() );
		assertEquals( "Preferences", action( home, R.id.preferences ).getTitle() );
	}

	@Test
	public void dashboardButtonsAndPreferencesStartTheirActivities() {
		HomeActivity home = launch();
		int[] buttons = { R.id.new_recipe, R.id.index, R.id.search, R.id.converter };
		Class<?>[] targets = { EditActivity.class, IndexActivity.class, SearchActivity.class,
			ConverterActivity.class };

		// getNextStartedActivity is read after each click, so every button is checked against its
		// own target.
		for (int i=0; i < buttons.length; i++) {
			home.findViewById( buttons[i] ).performClick();
			assertEquals( targets[i].getName(),
				shadowOf( home ).getNextStartedActivity().getComponent().getClassName() );
		}

		// Tapping the item's action view is the same as a user tapping the action.
		action( home, R.id.preferences ).getActionView().performClick();
		assertEquals( PreferencesActivity.class.getName(),
			shadowOf( home ).getNextStartedActivity().getComponent().getClassName() );
	}

	@Test
	public void historyListsFiveNewestAndOpensThePickedRecipe() {
		// Adds six recipes, ids 101 to 106, in order.
		for (int i=1; i <= 6; i++) {
			Recipe recipe = new Recipe();
			recipe.id = 100 + i;
			recipe.name = "Recipe " + i;
			StateManager.INSTANCE.history().add( recipe );
		}
		HomeActivity home = launch();

		MenuItem history = action( home, R.id.history );
		assertTrue( history.isEnabled() );
		SubMenu recent = history.getSubMenu();
		// The sub-menu lists newest first and only five, Recipe 6 down to Recipe 2, so Recipe 1 is
		// left out.
		assertEquals( 5, recent.size() );
		assertEquals( "Recipe 6", recent.getItem( 0 ).getTitle() );
		assertEquals( "Recipe 2", recent.getItem( 4 ).getTitle() );

		// After the history opens, row 1 is Recipe 5, so its view is started with id 105.
		history.getActionView().performClick();
		((Action<?>)recent.getItem( 1 )).getActionView().performClick();

		Intent started = shadowOf( home ).getNextStartedActivity();
		assertEquals( ViewActivity.class.getName(), started.getComponent().getClassName() );
		assertEquals( 105, started.getLongExtra( "id", -1 ) );
	}

	@Test
	public void historyIsDisabledWithoutRecentRecipes() {
		HomeActivity home = launch();

		MenuItem history = action( home, R.id.history );
		// With no recent recipes the item is disabled, and tapping it starts nothing.
		assertFalse( history.isEnabled() );
		history.getActionView().performClick();
		assertEquals( null, shadowOf( home ).getNextStartedActivity() );
	}
}
