/*
 * Lets the user pick a recipe from the list and returns, as the activity result, a launcher
 * shortcut that opens it in ViewActivity, with an icon cut from the recipe's image.
 */
package com.mibevel.goodrecipes;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.mibevel.goodrecipes.entities.Recipe;

import java.io.InputStream;

public class ShortcutActivity extends RecipeListActivity {

	@Override
	public void selectRecipe( Recipe recipe, long id ) {
		// The list passes only the row id, so the recipe is loaded here.
		if (recipe == null)
			recipe = Cookbook.INSTANCE.getRecipe( null, id );
		
		Intent shortcutIntent = new Intent( ShortcutActivity.this, ViewActivity.class );
		shortcutIntent.putExtra( ViewActivity.ID, recipe.id );
		
		Intent shortcut = new Intent();
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent );
		shortcut.putExtra( Intent.EXTRA_SHORTCUT_NAME, recipe.name );

		try {
			InputStream is = getContentResolver().openInputStream( recipe.imageURI );
			Bitmap image = BitmapFactory.decodeStream( is );
			is.close();
			
			int w = image.getWidth();
			int h = image.getHeight();
			// A centred square the size of the shorter side is cut, so a 400 by 300 image gives
			// side 300 at offset (50, 0).
			int side = w < h ? w : h;
			
			Bitmap crop = Bitmap.createBitmap( image, (w - side) / 2, (h - side) / 2, side, side );
			
			int res = 72;
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics( metrics );
			
			// Icon size follows screen density: high 72, medium 48, low 36 pixels; any other
			// density keeps 72.
			switch (metrics.densityDpi) {
				case DisplayMetrics.DENSITY_HIGH: 
					res = 72; 
					break;
				case DisplayMetrics.DENSITY_MEDIUM: 
					res = 48; 
					break;
				case DisplayMetrics.DENSITY_LOW:
					res = 36; 
					break;	
			}
			
			Bitmap icon = Bitmap.createBitmap( res, res, Bitmap.Config.ARGB_8888 );
			icon.eraseColor( Color.BLACK );
			
			Resources r = getResources();
			float lineWidth = r.getDimension( R.dimen.thin_line );
			
			Canvas c = new Canvas( icon );
			// The crop is scaled into the black square, inset by the line width on each side,
			// which leaves a thin black border.
			c.drawBitmap( crop, null, new RectF( lineWidth, lineWidth, res - lineWidth, res - lineWidth ), null );
			shortcut.putExtra( Intent.EXTRA_SHORTCUT_ICON, icon );
			
			image.recycle();
			crop.recycle();
			
		} catch (Exception e) {
			// If opening or decoding the image fails, the app's recipe drawable is used instead; a
			// null bitmap from decodeStream fails at getWidth and also lands here.
			Intent.ShortcutIconResource iconResource = 
				Intent.ShortcutIconResource.fromContext( this, R.drawable.recipe );
			shortcut.putExtra( Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource );
		}
		
		setResult( RESULT_OK, shortcut );
		finish();
	}
}
