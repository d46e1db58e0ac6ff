/*
 * Fills the yield, cook-time and tags area of a recipe view and owns the yield dialog through
 * which the recipe is rescaled. The constructor lays out yield and time, shows the tags as link
 * text or hides them with their divider, and applies the narrow font. A value picked in the dialog
 * is turned into a scale fraction and stored on the recipe. The yield text is then recolored and
 * activity.onServingsChanged is called. showScalePopup relies on yieldPopup, which fillYield
 * creates during construction.
 */
package com.mibevel.goodrecipes.viewpages;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibevel.goodrecipes.Converter;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.ViewActivity;
import com.mibevel.goodrecipes.dialogs.TextDialog;
import com.mibevel.goodrecipes.entities.Fraction;
import com.mibevel.goodrecipes.entities.Quantity;
import com.mibevel.goodrecipes.entities.Recipe;

public class RecipeInfo {

	private ViewActivity activity;
	private String strYield;
	private TextDialog yieldPopup;
	
	public RecipeInfo(ViewActivity activity, View view, final Recipe recipe) {
		this.activity = activity;
		strYield = activity.getString( R.string.yield );
		fillYieldAndTime( view, recipe );
		
		if (recipe.tags.size() > 0) {
			TextView tags = (TextView)view.findViewById( R.id.tags );
			// LinkMovementMethod makes links inside the tags text respond to taps.
			tags.setMovementMethod( LinkMovementMethod.getInstance() );
			tags.setText( Recipe.getTagsString( view.getContext(), recipe.tags ) );
		} else {
			view.findViewById( R.id.divider_hor ).setVisibility( View.GONE );
			view.findViewById( R.id.tags ).setVisibility( View.GONE );
		}

		FontLoader.setTypeface( (ViewGroup)view, FontLoader.NARROW );
	}
	
	private void fillYieldAndTime(View view, Recipe recipe) {
		
		// Without a cook time, the time view and its divider are hidden and the yield goes on one
		// line; with one, both are shown with labels on their own lines.
		if (recipe.time.length() > 0) {
			fillYield( (TextView)view.findViewById( R.id.yield ), recipe, false );
			fillTime( (TextView)view.findViewById( R.id.time ), recipe, false );
		} else {
			view.findViewById( R.id.divider_ver ).setVisibility( View.GONE );
			view.findViewById( R.id.time ).setVisibility( View.GONE );
			
			fillYield( (TextView)view.findViewById( R.id.yield ), recipe, true );
		}
	}
	
	private void fillYield(final TextView view, final Recipe recipe, final boolean singleLine) {
		
		yieldPopup = new TextDialog( view, R.string.yield,
			new TextDialog.Client() {
				@Override
				public String formatResult(String value) {
					// Recipe.NOT_SET is replaced by the localized "not set" text.
					return strYield + (singleLine ? " " : "\n") + (value.equals( Recipe.NOT_SET ) ? activity.getString( R.string.not_set ) : value);
				}
				
				@Override
				public void onValueSelected(String value) {
					// Clearing the yield resets the scale to 1 and shows the recipe's stored yield
					// again.
					if (value.equals( Recipe.NOT_SET )) {
						recipe.scale = new Fraction( 1 );
						yieldPopup.value( recipe.yield );
					} else {
						Fraction scale = valueToFraction( value );
						// A value that can't be compared with the yield leaves the scale unchanged
						// and only shows a message.
						if (scale == null) {
							Toast.makeText( activity, R.string.msg_incorrect_yield, Toast.LENGTH_LONG ).show();
							return;
						}
						
						recipe.scale = scale;
						
						// When the recipe has no yield, the dialog shows the scale factor itself
						// instead of the typed value.
						String yieldText = recipe.yield.equals( Recipe.NOT_SET ) ?
								scale.toString() :
								value;
						yieldPopup.value( yieldText );
					}
					
					// Brown marks a rescaled recipe; scale 1 restores the normal clickable color.
					if (recipe.scale.equals( 1 ))
						view.setTextColor( activity.getResources().getColorStateList( R.color.clickable_black ) );
					else
						view.setTextColor( activity.getResources().getColor( R.color.brown ) );
						
					activity.onServingsChanged();
				}
				
				// Returns value divided by recipe.yield as (q1.d·q2.n)/(q1.n·q2.d); for a yield of
				// 4 servings and a value of 6 servings with the same unknown dimension, this gives
				// 6/4.
				private Fraction valueToFraction(String value) {
					
					// Scale parameter: value/recipe.yield
					Fraction scale = null;

					Quantity q1 = new Quantity( recipe.yield );
					Quantity q2 = new Quantity( value );

					// A value with no units is compared as a plain number, whatever units the
					// yield has.
					if (q2.units.equals( Recipe.NOT_SET )) {
						
						scale = new Fraction(
							q1.fraction.d * q2.fraction.n,
							q1.fraction.n * q2.fraction.d );
						
					} else if (q1.dim == q2.dim) {
						
						// For a known dimension the ratio is also multiplied by q2.factor /
						// q1.factor, so different units of the same dimension can be compared.
						if (q1.dim != Quantity.Dimension.UNKNOWN) {
							
							scale = new Fraction(
								q1.fraction.d * q2.fraction.n,
								q1.fraction.n * q2.fraction.d ).mult( q2.factor / q1.factor );

						} else if (q1.units.toUpperCase().equals( q2.units.toUpperCase() )) {
							
							scale = new Fraction(
								q1.fraction.d * q2.fraction.n,
								q1.fraction.n * q2.fraction.d );
						}
					}
					
					// Null when dimensions differ, or when unknown-dimension units differ ignoring
					// case.
					return scale;
				}

			});
		// At scale 1 the stored yield text is shown; otherwise the yield is shown already
		// multiplied by the current scale.
		yieldPopup.value( recipe.scale.equals( 1 ) ?
				recipe.yield :
				Converter.INSTANCE.scale( new Quantity( recipe.yield ), recipe.scale ).text
			);
	}
	
	private void fillTime(TextView view, Recipe recipe, boolean singleLine) {
		view.setText( activity.getString( R.string.cook_time ) + (singleLine ? " " : "\n") + recipe.time );
	}

	
	public void showScalePopup() {
		yieldPopup.show();
	}
	
}
