/*
 * A compound view that inflates a layout holding an icon and a label and sets the label's
 * typeface. When created from XML, it also reads optional icon and label attributes; the icon must
 * be a resource, and the label may be a resource or literal text.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class DashboardButton extends FrameLayout {
	private static final String ATR_ICON   = "icon";
	private static final String ATR_LABEL = "label";
	
	private ImageView icon;
	private TextView label;
	
	public DashboardButton( Context context ) {
		this( context, null );
	}
	public DashboardButton( Context context, AttributeSet attrs ) {
		super( context, attrs );
		
		View view = LayoutInflater.from( context ).inflate( R.layout.dashboard_button, null );
		addView( view, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
		
		icon = (ImageView)findViewById( R.id.icon );
		label = (TextView)findViewById( R.id.label );
		FontLoader.setTypeface( label, FontLoader.NARROW );
		
		// Without XML attributes (created from code) there is nothing to read
		if (attrs != null) {
			// The null namespace means these are plain icon and label attributes in the layout
			// XML, not android: ones; -1 means the attribute is absent or is not a resource
			// reference.
			int iconID = attrs.getAttributeResourceValue( null, ATR_ICON, -1 );
			if (iconID != -1) {
				setIcon( iconID );
			}
			
			int labelID = attrs.getAttributeResourceValue( null, ATR_LABEL, -1 );
			if (labelID != -1) {
				setLabel( labelID );
			} else {			
				// A label that is not a resource is used as literal text; if it is missing, null
				// is passed and the label is left empty.
				setLabel( attrs.getAttributeValue( null, ATR_LABEL ) );
			}
		}
		
		// The frame takes over the inflated layout's background.
		setBackgroundDrawable( view.getBackground() );
	}
	
	public void setIcon( Drawable value ) {
		icon.setImageDrawable( value );
	}
	public void setIcon( int value ) {
		setIcon( getContext().getResources().getDrawable( value ) );
	}
	
	public void setLabel( CharSequence value ) {
		label.setText( value );
	}
	public void setLabel( int value ) {
		setLabel( getContext().getString( value ) );
	}
}
