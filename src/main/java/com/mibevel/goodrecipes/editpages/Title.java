/*
 * Holds the recipe-name step: one caption-font text field whose text is read and written as the
 * name and which takes focus when the step is shown.
 */
package com.mibevel.goodrecipes.editpages;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevel.goodrecipes.EditActivity;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class Title extends EditActivity.Step {

	private EditText txtName;

	public Title( EditActivity activity ) {
		super( activity );

		view = activity.getLayoutInflater().inflate( R.layout.edit_title, null );

		txtName = (EditText)view.findViewById( R.id.recipe_name );
		txtName.setTypeface( FontLoader.INSTANCE.load( activity, FontLoader.CAPTION ) );
		// Any editor action on the name field, whatever its action id, advances the editor to the
		// next step and consumes the event.
		txtName.setOnEditorActionListener( new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
				Title.this.activity.next();
				return true;
			}
		} );
	}

	@Override
	public void onActivate() {
		txtName.requestFocus();
	};

	public String name() {
		return txtName.getText().toString();
	}

	public void name( String value ) {
		txtName.setText( value );
	}

	@Override
	public String getTitle() {
		return activity.getString( R.string.title_recipe_name );
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_action_about;
	}
}
