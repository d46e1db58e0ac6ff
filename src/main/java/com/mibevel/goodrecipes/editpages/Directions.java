/*
 * Provides the directions step of the recipe editor: one serif text field, inflated from a layout,
 * that is read and written as plain text, takes focus when the step becomes active, and can place
 * its cursor at a given paragraph break.
 */
package com.mibevel.goodrecipes.editpages;

import android.widget.EditText;

import com.mibevel.goodrecipes.EditActivity;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class Directions extends EditActivity.Step {

	private EditText txtDirections;

	public Directions( EditActivity activity ) {
		super( activity );

		view = activity.getLayoutInflater().inflate( R.layout.edit_steps, null );

		txtDirections = (EditText)view.findViewById( R.id.recipe_text );
		txtDirections.setTypeface( FontLoader.INSTANCE.load( activity, FontLoader.SERIF ) );
	}

	@Override
	public void onActivate() {
		txtDirections.requestFocus();
	};

	public String directions() {
		return txtDirections.getText().toString();
	}

	public void directions( String value ) {
		txtDirections.setText( value );
	}

	/**
	 * Paragraph breaks are blank lines ("\n\n"), and each search starts one past the last break
	 * found so it cannot match that break again. Example with text "a\n\nb\n\nc": n=0 finds the
	 * break at index 1 and puts the cursor there, n=1 moves on to index 4, and n=2 finds no third
	 * break so the cursor goes to the end of the text.
	 */
	public void setParagraph( int n ) {
		String text = txtDirections.getText().toString();

		int pos = 0;
		for (int i=0; i <= n; i++) {
			int next = text.indexOf( "\n\n", pos + 1 );
			if (next == -1) {
				txtDirections.setSelection( text.length() );
				return;
			} else {
				pos = next;
			}
		}

		txtDirections.setSelection( pos );
	}

	@Override
	public String getTitle() {
		return activity.getString( R.string.title_directions );
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_action_directions;
	}
}
