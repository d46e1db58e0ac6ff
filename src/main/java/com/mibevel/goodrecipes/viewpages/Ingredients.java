/*
 * Builds the ingredients page: a header followed by one text row per recipe ingredient, where
 * weight and volume rows can be tapped to show the amount in other units. The constructor inflates
 * the rows and pairs each TextView with its Ingredient in a ListItem. It then fills every row
 * through updateIngredients. Tapping a row stores the row index and the popup's unit codes in
 * itemIndex and units. Picking a popup entry then calls updateIngredient with that index, so the
 * row tap must always come before the popup callback. Option 0 always means the ingredient's own
 * quantity.
 */
package com.mibevel.goodrecipes.viewpages;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevel.goodrecipes.Converter;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.ViewActivity;
import com.mibevel.goodrecipes.entities.Ingredient;
import com.mibevel.goodrecipes.entities.Quantity;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.BubbleList;

public class Ingredients extends ViewActivity.Page implements View.OnClickListener, BubbleList.OnClickListener {
	
	private TextView header;
	
	private LinearLayout ul;
	private BubbleList itemsList;
	/**
	 * Written by onClick(View) and read by onClick(int), which has no other way to know the row.
	 */
	private int itemIndex; // current list item
	/**
	 * Parallel to the popup entries; slot 0 stays null because option 0 is the original value and
	 * needs no unit.
	 */
	private String[] units;

	private static class ListItem {
		public TextView text;
		public Ingredient ingredient;

		public ListItem(TextView text, Ingredient ingredient) {
			this.text = text;
			this.ingredient = ingredient;
		}
	}

	/**
	 * Same order as activity.recipe.ingredients and as the rows added to ul after the header.
	 */
	private ListItem[] ingredients;

	/**
	 * Cached by updateIngredients so each updateIngredient call knows whether to apply
	 * recipe.scale.
	 */
	private boolean scaled;
	
	public Ingredients(ViewActivity activity) {
		
		this.activity = activity;
		helpContext = R.array.help_view_ingredients;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.view_ingredients, null);
	
		ul = (LinearLayout)view.findViewById(R.id.ul);
		header = (TextView)ul.findViewById(R.id.header);
		
		ingredients = new ListItem[activity.recipe.ingredients.size()];
		
		for (int i = 0; i < ingredients.length; i++) {
			View item = inflater.inflate(R.layout.ingredient_item, null);
			ul.addView(item);
			
			Ingredient ingredient = activity.recipe.ingredients.get( i );
			TextView text = (TextView)item.findViewById(R.id.text);

			ingredients[i] = new ListItem( text, ingredient );
			
			Quantity quantity = ingredient.eval();
			// Only these rows get the listener, so onClick(View) only ever has to choose between
			// the weight and volume unit arrays.
			if (quantity.dim == Quantity.Dimension.WEIGHT || quantity.dim == Quantity.Dimension.VOLUME)
				text.setOnClickListener( this );
		}
		
		// Must run after the array is filled, because it reads every ListItem.
		updateIngredients();

		// init units popup
		itemsList = new BubbleList( ul );
		itemsList.setOnClickListener( this );

		FontLoader.setTypeface(ul, FontLoader.SERIF);
	}

	// (Un)converts a quantity into some measurement units
	@Override
	public void onClick(View item) {

		// open popup and load context resource array
		itemIndex = ul.indexOfChild( (View)item.getParent() ) - 1;
		// itemIndex is the clicked row's parent position in ul minus one, skipping the single
		// child before the rows; for example, child 3 maps to ingredients[2].
		Quantity quantity = ingredients[itemIndex].ingredient.value;
		
		// The array holds pairs: a label at each even index and its unit code at the following odd
		// index.
		String[] data = view.getContext().getResources().getStringArray( 
			quantity.dim == Quantity.Dimension.WEIGHT ? R.array.weight_units_selection : R.array.volume_units_selection );

		// prepare items for single column format
		String[] items = new String[data.length / 2 + 1];
		// With 6 array entries there are 3 pairs, giving 4 popup items: "original" at 0 and one
		// per unit.
		units = new String[ items.length ];
		
		items[0] = activity.getString( R.string.original_value );
		
		for (int i=0; i < units.length - 1; i++) {
			String u = data[i*2 + 1];
			float number = Converter.INSTANCE.convert( quantity, u ).fraction.toFloat();
			// A unit whose converted number is below 0.01 or above 500 gets a " *" mark, so 1000 g
			// shown as 1 kg-style units stays plain, while a tiny result is flagged.
			items[i + 1] = data[i*2] + (number < 0.01 || number > 500 ? " *" : "");
			units[i + 1] = u;
		}
		
		itemsList.setAnchor( item );
		itemsList.setItems( items );
		itemsList.showAsDropDown();
	}
	
	@Override
	public void onClick(int pos) {
		// pos indexes both the popup items and units, so 0 restores the original value.
		updateIngredient( itemIndex, pos );
	}
	
	private void updateIngredient(int position, int option) {
		
		Recipe recipe = activity.recipe;
		Ingredient ingredient = ingredients[position].ingredient;

		String value;
		// When scaled, both the original value and any converted unit include recipe.scale.
		// Otherwise, option 0 shows the ingredient's quantity text unchanged.
		if (scaled) {
			if (option == 0)
				value = Converter.INSTANCE.scale( ingredient.value, recipe.scale ).text;
			else
				value = Converter.INSTANCE.convert( ingredient.value, units[option], recipe.scale ).text;
		} else {
			if (option == 0)
				value = ingredient.quantity;
			else
				value = Converter.INSTANCE.convert( ingredient.value, units[option] ).text;
		}

		TextView text = ingredients[position].text;
		
		// An ingredient with an empty quantity shows only its name; otherwise name, an em dash,
		// then the value.
		text.setText( ingredient.quantity.equals( "" ) ?
			ingredient.name :
			ingredient.name + " \u2014 " + value );

		// Converted values are shown in brown so they stand apart from unconverted rows.
		if (option == 0)
			text.setTextColor( activity.getResources().getColorStateList( R.color.clickable_black ) );
		else
			text.setTextColor( activity.getResources().getColor( R.color.brown ) );
	}
	
	public void updateIngredients() {
		
		// A scale of exactly 1 counts as unscaled, and the header omits the " x scale" suffix.
		scaled = !activity.recipe.scale.equals( 1 );
		header.setText( activity.getString( R.string.header_ingredients_list ) + (scaled ? " x " + activity.recipe.scale.toString() : "") + ":" );
		
		// Resets every row to option 0, dropping any unit chosen earlier.
		for (int i=0; i < ingredients.length; i++)
			updateIngredient( i, 0 );
	}
}
