/*
 * Builds the ingredients step as a growing list of rows, each with a name field that autocompletes
 * from the cookbook's ingredients, a quantity field and a remove button. Each row's views and
 * listeners live in a Slot, and the slots list keeps the same order as the row views at the front
 * of the sheet. The editor action moves focus from name to quantity and then to the next row,
 * adding a blank row after the last one. Construction and every reload end with one blank row, and
 * rows with an empty name are dropped when the list is read back.
 */
package com.mibevel.goodrecipes.editpages;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibevel.goodrecipes.Cookbook;
import com.mibevel.goodrecipes.EditActivity;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.entities.Ingredient;

import java.util.ArrayList;
import java.util.List;

public class Ingredients extends EditActivity.Step implements View.OnClickListener {

	private LinearLayout sheet;
	private Button btnAdd;

	/**
	 * One adapter is shared by every row's name field, so all rows offer the same suggestions.
	 */
	private ArrayAdapter<String> adapter;

	/**
	 * Slots in display order: slot i belongs to child i of sheet, and addRow relies on this when
	 * it inserts.
	 */
	private List<Slot> slots;

	public Ingredients( EditActivity activity ) {
		super( activity );

		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate( R.layout.edit_ingredients, null );

		sheet = (LinearLayout)view.findViewById( R.id.sheet );

		adapter = new IngredientsAdapter();

		slots = new ArrayList<Slot>();

		btnAdd = (Button)view.findViewById( R.id.add_ingredient );
		btnAdd.setOnClickListener( this );
		FontLoader.setTypeface( btnAdd, FontLoader.NARROW );

		// The step starts with one empty row so there is somewhere to type; logSlots only writes
		// debug output.
		addRow( "", "" );

		logSlots( "constructor" );
	}

	@Override
	public String getTitle() {
		return activity.getString( R.string.title_ingredients );
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_action_trolley;
	}

	/**
	 * Inserting at index slots.size() puts the new row after the existing rows but ahead of any
	 * other children of the sheet, which keeps slot indexes and child indexes aligned. The new row
	 * then takes focus.
	 */
	private void addRow( String name, String quantity ) {
		View row = activity.getLayoutInflater().inflate( R.layout.ingredient_row, null );

		Slot slot = new Slot( row, name, quantity );

		sheet.addView( row, slots.size() );
		slots.add( slot );

		slot.focus();
	}

	@Override
	public void onClick( View view ) {
		if (view == btnAdd) {
			addRow( "", "" );
		}
	}

	/**
	 * Writes each row's number and name to the debug log under the tag COOK, between marker lines.
	 */
	public void logSlots( String msg ) {
		Log.d( "COOK", "*** " + msg );
		for (int i=0; i < slots.size(); i++) {
			Log.d( "COOK", ""+(i+1)+" "+slots.get( i ).name() );
		}
		Log.d( "COOK", "*****" );
	}

	@Override
	public void onActivate() {
		logSlots( "onActivate" );
		// Focuses the last row, which is the blank one after construction or a reload. The size
		// check covers the case where every row has been removed.
		if (slots.size() > 0) {
			slots.get( slots.size()-1 ).focus();
		}
	};

	/**
	 * Goes through the rows in display order and skips any row whose name is empty, so the
	 * trailing blank row and rows that hold only a quantity are left out.
	 */
	public List<Ingredient> rows() {
		List<Ingredient> result = new ArrayList<Ingredient>();

		for (int i=0; i < slots.size(); i++) {
			Slot slot = slots.get( i );
			String name = slot.name();
			if (!name.equals( "" )) {
				Ingredient item = new Ingredient( name, slot.quantity() );
				result.add( item );
			}
		}

		return result;
	}

	/**
	 * Replaces every row. It removes the current row views, starts a new slot list, adds one row
	 * per ingredient and then one blank row. An empty list leaves only the blank row.
	 */
	public void rows( List<Ingredient> values ) {

		int n = slots.size();
		for (int i=0; i < n; i++) {
			sheet.removeView( slots.get( i ).row );
		}

		slots = new ArrayList<Slot>();

		for (int i=0; i < values.size(); i++) {
			Ingredient value = values.get( i );
			addRow( value.name, value.quantity );
		}

		addRow( "", "" );

		logSlots( "rows" );
	}

	/**
	 * Focuses the row after the given slot, or adds a blank row, which focuses itself, when the
	 * slot is the last one. indexOf matches by identity because Slot does not override equals.
	 */
	private void focusNextRow( Slot slot ) {
		int index = slots.indexOf( slot );
		if (index < slots.size()-1) {
			slots.get( index+1 ).focus();
		} else {
			addRow( "", "" );
		}
	}

	private class IngredientsAdapter extends ArrayAdapter<String> {

		private static final int LAYOUT = R.layout.dropdown_item;
		private static final int TEXT	= R.id.text;

		public IngredientsAdapter() {
			super( Ingredients.this.activity, LAYOUT, TEXT, Cookbook.INSTANCE.getIngredients( null ) );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View result = super.getView( position, convertView, parent );
			// The serif font is set on every getView call because the superclass can return either
			// a recycled view or a newly inflated one.
			FontLoader.setTypeface( (TextView)result.findViewById( TEXT ), FontLoader.SERIF );
			return result;
		}
	};

	/**
	 * Holds one row's views and handles that row's editor actions and its remove button.
	 */
	private class Slot implements TextView.OnEditorActionListener, View.OnClickListener {

		private View row;

		private AutoCompleteTextView txtName;
		private EditText txtQuantity;

		public Slot( View row, String name, String quantity ) {

			this.row = row;

			txtName = (AutoCompleteTextView)row.findViewById( R.id.ingredient );
			txtName.setOnEditorActionListener( this );
			txtName.setAdapter( adapter );
			txtName.setText( name );

			txtQuantity = (EditText)row.findViewById( R.id.quantity );
			txtQuantity.setOnEditorActionListener( this );
			txtQuantity.setText( quantity );

			View btnRemove = row.findViewById( R.id.remove_ingredient );
			btnRemove.setOnClickListener( this );

			FontLoader.setTypeface( (ViewGroup)row, FontLoader.SERIF );
		}

		public void focus() {
			txtName.requestFocus();
		}

		public String name() {
			return txtName.getText().toString();
		}

		public String quantity() {
			return txtQuantity.getText().toString();
		}

		@Override
		public boolean onEditorAction( TextView view, int actionId, KeyEvent event ) {
			// Any editor action in the name field moves focus to the quantity field, and any
			// action in the quantity field moves on to the next row. The cursor goes back to the
			// start of the field before focus leaves. Returning true consumes the action.
			if (view == txtName) {

				txtName.setSelection( 0 );
				txtQuantity.requestFocus();

			} else if (view == txtQuantity) {

				txtQuantity.setSelection( 0 );
				focusNextRow( this );

			} else {
				return false;
			}

			return true;
		};

		@Override
		public void onClick( View v ) {
			Animation animation = AnimationUtils.loadAnimation( activity, R.anim.remove_from_list );
			// Fill-after keeps the row in the animation's end state so it does not snap back
			// before it is removed.
			animation.setFillAfter( true );
			animation.setAnimationListener( new Animation.AnimationListener() {
				@Override
				public void onAnimationStart( Animation animation ) {}
				@Override
				public void onAnimationRepeat( Animation animation ) {}
				@Override
				public void onAnimationEnd( Animation animation ) {

					// Removal is posted instead of run inside onAnimationEnd, so the view tree is
					// not changed during the animation callback. The slot leaves the list together
					// with its view, which keeps the two aligned.
					sheet.post( new Runnable() {
						@Override
						public void run() {
							sheet.removeView( row );
							slots.remove( Slot.this );
						}
					} );

				}
			} );
			row.startAnimation( animation );
		}
	}
}
