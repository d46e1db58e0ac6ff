/*
 * Lets the user pick which parts of a recipe to share (text, image, data) and passes the choices
 * to Exporter.shareRecipe. show reuses one dialog per context and rebinds it to the given recipe.
 * The choices live in static fields, so the last confirmed selection becomes the default next
 * time.
 */
package com.mibevel.goodrecipes.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mibevel.goodrecipes.Exporter;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.entities.Recipe;

public class ShareDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Context of the cached instance; a different context makes show build a new dialog.
	 */
	private static Context context;
	private static ShareDialog instance;
	
	private static boolean text = true;
	private static boolean image = true;
	private static boolean data = true;
	
	private CheckBox chkShareText;
	private CheckBox chkShareImage;
	private CheckBox chkShareData;
	
	private Button ok;
	
	public ShareDialog( Context context ) {
		super( context );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_share );
		
		chkShareText = (CheckBox)findViewById( R.id.share_text );
		chkShareImage = (CheckBox)findViewById( R.id.share_image );
		chkShareData = (CheckBox)findViewById( R.id.share_data );
		chkShareText.setOnCheckedChangeListener( this );
		chkShareImage.setOnCheckedChangeListener( this );
		chkShareData.setOnCheckedChangeListener( this );
		
		ok = (Button)findViewById( R.id.ok );
		
		FontLoader.setTypeface( (ViewGroup)chkShareData.getParent(), FontLoader.NARROW );
	}
	
	public void update( final Recipe recipe ) {
		
		chkShareText.setChecked( text );
		// The image option is offered only when the recipe has an image URI, and starts checked
		// only if it was chosen last time and is available.
		chkShareImage.setEnabled( recipe.imageURI != null );
		chkShareImage.setChecked( image && chkShareImage.isEnabled() );
		chkShareData.setChecked( data );
		
		ok.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				
				// Saving the image box as shown means sharing a recipe without a picture sets
				// image to false, so the next recipe with one starts unchecked.
				text = chkShareText.isChecked();
				image = chkShareImage.isChecked();
				data = chkShareData.isChecked();
				
				Exporter.shareRecipe( getContext(), recipe, text, image, data );
				
				dismiss();
			}
		} );
	}

	@Override
	public void onCheckedChanged( CompoundButton btn, boolean value ) {
		// OK stays disabled while nothing is selected.
		ok.setEnabled( chkShareText.isChecked() || chkShareImage.isChecked() || chkShareData.isChecked() );
	}
	
	public static void show( Context context, Recipe recipe ) {
		
		if (ShareDialog.context != context) {
			instance = new ShareDialog( context );
			ShareDialog.context = context;
		}
		
		instance.update( recipe );
		
		instance.show();
	}
}
