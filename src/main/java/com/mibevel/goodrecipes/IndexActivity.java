package com.mibevel.goodrecipes;

import android.content.Intent;

import com.mibevel.goodrecipes.entities.Recipe;

/**
 * The recipe index, or the search results when started with the CONTAINS and TAGS extras. Picking
 * a recipe opens it in ViewActivity.
 */
public class IndexActivity extends RecipeListActivity {

	@Override
	public void selectRecipe( Recipe recipe, long id ) {
		Intent intent = new Intent( this, ViewActivity.class );
		intent.putExtra( ViewActivity.ID, id );
		startActivity( intent );
	}
}
