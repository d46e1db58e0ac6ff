/*
 * Builds the page for one recipe step: the step text in serif with a round numbered bullet sized
 * to one text line. step is zero-based, so index 0 shows "1".
 */
package com.mibevel.goodrecipes.viewpages;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.ViewActivity;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.NumBullet;

public class Step extends ViewActivity.Page {

	public Step(ViewActivity activity, int step ) {

		Recipe recipe = activity.recipe;

		helpContext = R.array.help_view_step;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.view_step, null);

		TextView txtStep = (TextView)view.findViewById( R.id.text );
		FontLoader.setTypeface( txtStep, FontLoader.SERIF );

		NumBullet bullet = (NumBullet)view.findViewById( R.id.number );
		// The bullet's number is drawn at 0.66 of the step text size.
		bullet.setTypeface( FontLoader.INSTANCE.load( activity, FontLoader.SERIF_BOLD ), txtStep.getTextSize()*0.66f );
		bullet.setText( Integer.toString( step + 1 ) );

		// set indentation corresponding to number bullet's width and step text
		Paint p = txtStep.getPaint();
		// d is one line's height. Spaces are added until the indent is at least d wide, so the
		// first line starts past the bullet.
		float d = p.descent() - p.ascent();
		String indent = "";
		while (p.measureText( indent  ) < d)
			indent += " ";		
		txtStep.setText( indent + recipe.steps.get( step ) );

		// The bullet is sized to d, the same width the indent reserves.
		bullet.setSize( (int)d );
	}
}
