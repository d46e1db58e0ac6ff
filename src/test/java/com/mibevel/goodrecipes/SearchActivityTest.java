/*
 * Exercises the search screen: the live count of matches as the query and selectors change,
 * handing the search to the index, clearing, remembering the last search, and rerunning a count
 * that was dropped on pause. open builds the activity and idles so that the first count is shown.
 * type and select each change one input and let the recount run before the next assertion.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.text;
import static com.mibevel.goodrecipes.Phone.idle;
import static com.mibevel.goodrecipes.Phone.pick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
	}

	private static SearchActivity open() {
		SearchActivity search = Robolectric.buildActivity( SearchActivity.class ).setup().get();
		idle();
		return search;
	}

	/**
	 * Setting the text triggers a recount, and idle lets it finish before the result line is read.
	 */
	private static void type( Activity activity, int id, String text ) {
		((TextView)activity.findViewById( id )).setText( text );
		idle();
	}

	/**
	 * Clicking a selector block opens its list of choices, and pick chooses the entry at index.
	 */
	private static void select( Activity activity, int block, int index ) {
		activity.findViewById( block ).performClick();
		pick( index );
	}

	@Test
	public void queryAndTagsNarrowTheCountAndTheResultsOpenInTheIndex() {
		SearchActivity search = open();
		assertEquals( "3 recipes found", text( search, R.id.results ) );

		// "tomato" matches 2 recipes. Adding "blend" narrows that to 1, and the double space
		// between the words does not block the match.
		type( search, R.id.query, "tomato" );
		assertEquals( "2 recipes found", text( search, R.id.results ) );
		type( search, R.id.query, "tomato  blend" );
		assertEquals( "1 recipe found", text( search, R.id.results ) );
		type( search, R.id.query, "tomato" );

		// Entry 2 of the course list is Salad, which narrows the tomato matches to 1. Typing two
		// tags at once leaves no match.
		select( search, R.id.course_block, 2 );
		assertEquals( "Salad", text( search, R.id.course ) );
		assertEquals( "1 recipe found", text( search, R.id.results ) );
		type( search, R.id.tags, "quick, vegetarian" );
		assertEquals( "No recipes found", text( search, R.id.results ) );
		type( search, R.id.tags, "quick" );

		// The results block starts the index with the query in CONTAINS. TAGS holds the chosen
		// course as the lower-case "salad", then the typed tags.
		search.findViewById( R.id.results_block ).performClick();
		Intent results = shadowOf( search ).getNextStartedActivity();
		assertEquals( IndexActivity.class.getName(), results.getComponent().getClassName() );
		assertEquals( "tomato", results.getStringExtra( RecipeListActivity.CONTAINS ) );
		assertArrayEquals( new String[] { "salad", "quick" }, results.getStringArrayExtra( RecipeListActivity.TAGS ) );

		// Built with that intent, the index titles itself as search results and summarises the
		// filter.
		IndexActivity index = Robolectric.buildActivity( IndexActivity.class, results ).setup().get();
		idle();
		assertEquals( "Search results", text( index, R.id.title ) );
		assertEquals( "Searched by \"tomato\"; Course: SALAD; tags: QUICK", text( index, R.id.filter ) );
		assertEquals( 1, index.getListView().getAdapter().getCount() );

		// Tapping the filter drops it, and the index lists all 3 recipes again.
		index.findViewById( R.id.filter ).performClick();
		idle();
		assertEquals( "Index", text( index, R.id.title ) );
		assertEquals( 3, index.getListView().getAdapter().getCount() );
	}

	@Test
	public void clearEmptiesTheQueryAndTheSelectors() {
		SearchActivity search = open();
		type( search, R.id.query, "soup" );
		select( search, R.id.course_block, 1 );
		select( search, R.id.main_ingredient_block, 3 );
		select( search, R.id.cooking_method_block, 1 );

		// The clear action empties the query and all three selectors, and the count goes back to
		// every recipe.
		Phone.action( search, R.id.clear );
		assertEquals( "", text( search, R.id.query ) );
		assertEquals( "", text( search, R.id.course ) );
		assertEquals( "", text( search, R.id.main_ingredient ) );
		assertEquals( "", text( search, R.id.cooking_method ) );
		assertEquals( "3 recipes found", text( search, R.id.results ) );
	}

	@Test
	public void lastQueryAndThreeTagsComeBackOnTheNextVisit() throws Exception {
		// HomeActivity stays open while the search is made, so it can be destroyed before the new
		// process starts.
		ActivityController<HomeActivity> home = Robolectric.buildActivity( HomeActivity.class ).setup();
		SearchActivity search = open();
		type( search, R.id.query, "onion" );
		select( search, R.id.course_block, 1 );
		select( search, R.id.main_ingredient_block, 3 );
		type( search, R.id.tags, "vegetarian, quick" );
		search.findViewById( R.id.results_block ).performClick();

		// Reopened in the same process, the screen gets back both the query and the whole set of
		// typed tags.
		search = open();
		assertEquals( "onion", text( search, R.id.query ) );
		assertEquals( "Soup", text( search, R.id.course ) );
		assertEquals( "vegetarian, quick", text( search, R.id.tags ) );

		home.pause().stop().destroy();
		Phone.newProcess();
		// After home is destroyed and a new process starts, the query comes back. So do only three
		// tag choices: the main ingredient and just the first typed tag are asserted.
		search = open();
		assertEquals( "onion", text( search, R.id.query ) );
		assertEquals( "Vegetables", text( search, R.id.main_ingredient ) );
		assertEquals( "vegetarian", text( search, R.id.tags ) );
	}

	@Test
	public void aCountAbandonedOnPauseRunsAgainOnResume() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Background tasks are queued in the list instead of running, so the count started before
		// the pause stays pending.
		ShadowPausedAsyncTask.overrideExecutor( background::add );
		ActivityController<SearchActivity> search = Robolectric.buildActivity( SearchActivity.class ).setup();
		search.pause().resume();
		type( search.get(), R.id.query, "tomato" );
		// Runs the queued tasks one at a time, idling after each so its result is posted, until
		// none are left. The resumed screen then shows 2 matches for tomato.
		while (!background.isEmpty()) {
			background.remove( 0 ).run();
			idle();
		}
		assertEquals( "2 recipes found", text( search.get(), R.id.results ) );
	}
}
