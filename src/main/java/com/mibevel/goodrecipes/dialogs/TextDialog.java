/*
 * Edits one text value: clicking the anchor view opens the dialog with the stored value, and OK or
 * any editor action submits the text to the Client. value(String) stores a value and shows the
 * client's formatted version in the indicator. Submitting does not change the stored value.
 */
package com.mibevel.goodrecipes.dialogs;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;

public class TextDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {
	
	public interface Client {
		void onValueSelected( String value );
		String formatResult( String value );
	}
	
	private TextView indicator;
	private String value;
	private EditText input;
	private Client client;
	private Button ok;
	
	public TextDialog( View anchor, TextView indicator, int prompt, Client client ) {
		super( anchor.getContext() );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.dialog_text );
		
		((TextView)findViewById( R.id.prompt )).setText( prompt );
		
		input = (EditText)findViewById( R.id.text );
		input.setOnEditorActionListener( this );
		
		this.indicator = indicator;
		this.client = client;
		anchor.setOnClickListener( this );
		
		ok = (Button)findViewById( R.id.ok );
		ok.setOnClickListener( this );
		
		FontLoader.setTypeface( (ViewGroup)input.getParent(), FontLoader.NARROW );
	}
	
	public TextDialog( TextView indicator, int prompt, Client client ) {
		// The indicator itself serves as the clickable anchor.
		this( indicator, indicator, prompt, client );
	}
	
	@Override
	public void onClick( View v ) {
		
		if (v == ok) {
			String text = input.getText().toString();
			// The client is called only when the text differs; with no stored value (null), any
			// text, even empty, counts as a change.
			if (!text.equals( value )) {
				client.onValueSelected( text );
			}
			dismiss();
		} else {
			// Reopening resets the field to the stored value, dropping earlier unsubmitted edits;
			// the width is set after show so the dialog fills the screen width.
			input.setText( value );
			show();
			getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			input.requestFocus();
		}
	}
	
	@Override
	public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
		
		onClick( ok );
		return true;
	}
	
	public void value( String value ) {
		this.value = value;
		String str = client.formatResult( value );
		// A null result from formatResult leaves the indicator text unchanged.
		if (str != null) {
			indicator.setText( str );
		}
	}
	
	public String value() {
		return value;
	}
}
