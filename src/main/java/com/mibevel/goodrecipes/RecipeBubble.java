/*
 * A popup bubble, anchored to a view, shows one recipe loaded from the Cookbook by id: its
 * thumbnail, name, tags and rating. Calling id() fills the views and shows the popup. onClick
 * passes share, edit, delete or a tap on the content itself to the hosting activity, then
 * dismisses.
 */
package com.mibevel.goodrecipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.BubblePopup;

public class RecipeBubble extends BubblePopup implements View.OnClickListener {
	
	private Recipe recipe;
	
	private ImageView thumbnail;
	private TextView name;
	private TextView tags;
	private RatingBar rating;
	
	public RecipeBubble( View anchor ) {
		
		super( anchor );
		
		setContentView( R.layout.recipe_bubble );
		
		View content = getContentView();
		
		thumbnail = (ImageView)content.findViewById( R.id.thumb );
		
		name = (TextView)content.findViewById( R.id.recipe_name );
		FontLoader.setTypeface( name, FontLoader.CAPTION );
		
		tags = (TextView)content.findViewById( R.id.tags );
		FontLoader.setTypeface( tags, FontLoader.NARROW );
		
		rating = (RatingBar)content.findViewById( R.id.rating );
		
		content.findViewById( R.id.share ).setOnClickListener( this );
		content.findViewById( R.id.edit ).setOnClickListener( this );
		content.findViewById( R.id.delete ).setOnClickListener( this );
		content.setOnClickListener( this );
	}
	
	/**
	 * Returns the recipe loaded by the last id() call, or null before the first.
	 */
	public Recipe recipe() {
		return recipe;
	}
	
	public void id( long id ) {
		recipe = Cookbook.INSTANCE.getRecipe( null, id );
		
		// With no image URI the thumbnail is removed from layout; otherwise a loaded bitmap is
		// preferred over decoding the URI again.
		if (recipe.imageURI != null) {
			thumbnail.setVisibility( View.VISIBLE );
			if (recipe.image != null) {
				thumbnail.setImageBitmap( recipe.image );
			} else {
				thumbnail.setImageURI( recipe.imageURI );
			}
		} else {
			thumbnail.setVisibility( View.GONE );
		}
		
		name.setText( recipe.name );
		
		tags.setText( Recipe.getTagsString(
			context, Cookbook.INSTANCE.getTags( null, id ) ).toString() );
		
		rating.setRating( recipe.rating );
		
		show( From.CENTER );
	}

	@Override
	public void onClick( View v ) {
		
		// Needs the popup's context to be a RecipeListActivity, or this cast throws
		// ClassCastException.
		RecipeListActivity activity = (RecipeListActivity)context;
		
		switch (v.getId()) {
		case R.id.share:
			activity.shareRecipe( recipe );
			break;
		case R.id.edit:
			activity.editRecipe( recipe );
			break;
		case R.id.delete:
			activity.deleteRecipe( recipe );
			break;
		// Reached by taps on the content view itself, which select the recipe.
		default:
			activity.selectRecipe( recipe, recipe.id );
		}
		
		dismiss();
	}
}
