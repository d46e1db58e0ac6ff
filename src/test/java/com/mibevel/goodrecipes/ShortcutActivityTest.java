/*
 * Checks the create-shortcut flow: resolving ACTION_CREATE_SHORTCUT through the manifest, picking
 * a recipe from ShortcutActivity's list and reading the result intent it sets. pick builds the
 * activity for each case and returns its result.
 */
package com.mibevel.goodrecipes;

import static com.mibevel.goodrecipes.Phone.idOf;
import static com.mibevel.goodrecipes.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutActivityTest {

	@Before
	public void setUp() throws Exception {
		Phone.newProcess();
	}

	private static Intent pick( String name ) {
		Intent create = new Intent( Intent.ACTION_CREATE_SHORTCUT );
		// Resolving the component through the package manager makes the test depend on the
		// manifest registering this action.
		create.setComponent( RuntimeEnvironment.getApplication().getPackageManager()
			.resolveActivity( create, 0 ).getComponentInfo().getComponentName() );
		ShortcutActivity shortcut = Robolectric.buildActivity( ShortcutActivity.class, create ).setup().get();
		idle();
		ListView list = shortcut.getListView();
		// Clicks every laid-out row whose name matches. After the click the activity must have set
		// RESULT_OK.
		for (int i=0; i < list.getChildCount(); i++) {
			View row = list.getChildAt( i );
			if (((TextView)row.findViewById( R.id.recipe_name )).getText().toString().equals( name )) {
				list.performItemClick( row, i, list.getItemIdAtPosition( i ) );
			}
		}
		assertEquals( Activity.RESULT_OK, shadowOf( shortcut ).getResultCode() );
		return shadowOf( shortcut ).getResultIntent();
	}

	@Test
	public void aPickedRecipeBecomesAShortcutWithItsPhotoOrTheRecipeIcon() {
		// The shortcut's intent opens ViewActivity on the recipe's id. A recipe with a photo gets
		// a 48×48 bitmap icon, whose corner and centre pixels are pinned here.
		Intent result = pick( "Pancakes" );
		Intent open = result.getParcelableExtra( Intent.EXTRA_SHORTCUT_INTENT );
		assertEquals( ViewActivity.class.getName(), open.getComponent().getClassName() );
		assertEquals( idOf( "Pancakes" ), open.getLongExtra( "id", -1 ) );
		assertEquals( "Pancakes", result.getStringExtra( Intent.EXTRA_SHORTCUT_NAME ) );
		Bitmap icon = result.getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON );
		assertEquals( 48, icon.getWidth() );
		assertEquals( 48, icon.getHeight() );
		assertEquals( 0xff000000, icon.getPixel( 0, 0 ) );
		assertEquals( 0xfff4c430, icon.getPixel( 24, 24 ) );

		result = pick( "Greek salad" );
		// Greek salad has no photo, so the result carries an icon resource pointing at
		// drawable/recipe instead of a bitmap.
		Intent.ShortcutIconResource fallback = result.getParcelableExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE );
		assertEquals( "com.mibevel.goodrecipes:drawable/recipe", fallback.resourceName );
	}
}
