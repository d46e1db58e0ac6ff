/*
 * Shows a two-way converter screen: typing in either number field converts into the other field
 * using the unit chosen beside each one. A radio bar picks the mode, where 0 is weight, 1 is
 * weight to volume through a substance density, and 2 is volume. Unit choices and the mode are
 * written into the shared converter settings from StateManager and saved after each click. The
 * converting flag stops text the code writes itself from starting another conversion.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibevel.goodrecipes.widgets.RadioBar;
import com.mibevel.goodrecipes.widgets.SelectWidget;

public class ConverterActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	
	private RadioBar radioBar;
	private SelectWidget<String> unitsA;
	private SelectWidget<String> unitsB;
	private EditText numberA;
	private EditText numberB;
	private TextView substance;
	
	/**
	 * True when numberA is the source field; it decides the direction of every conversion.
	 */
	private boolean aFocused = true;
	/**
	 * Set while the code writes into the number fields, so afterTextChanged does not convert again
	 * in a loop.
	 */
	private boolean converting;
	
	private StateManager.ConverterValues settings;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.converter );
		
		// Both singletons must be initialized before the settings and the substance list are read
		// below.
		StateManager.INSTANCE.init( this );
		Converter.INSTANCE.init( this );
		
		settings = StateManager.INSTANCE.converter();
		// An empty stored substance is replaced by the first one from the resources.
		if (settings.substance.equals( "" )) {
			settings.substance = Converter.INSTANCE.getAllSubstances()[0];
		}
		
		Typeface serif = FontLoader.INSTANCE.load( this, FontLoader.SERIF_BOLD );
		Typeface narrow = FontLoader.INSTANCE.load( this, FontLoader.NARROW );
		
		radioBar = new RadioBar( (ViewGroup)findViewById( R.id.radio ) );
		radioBar.setListener( this );
		FontLoader.setTypeface( radioBar.view, narrow );
		
		TextView textView = (TextView)findViewById( R.id.units_a );
		textView.setTypeface( narrow );
		unitsA = new SelectWidget<String>( textView, textView, null, null );
		unitsA.setListener( this );
		
		numberA = (EditText)findViewById( R.id.number_a );
		numberA.setTypeface( serif );
		numberA.addTextChangedListener( this );
		numberA.setOnFocusChangeListener( this );
		
		textView = (TextView)findViewById( R.id.units_b );
		textView.setTypeface( narrow );
		unitsB = new SelectWidget<String>( textView, textView, null, null );
		unitsB.setListener( this );
		
		numberB = (EditText)findViewById( R.id.number_b );
		numberB.setTypeface( serif );
		numberB.addTextChangedListener( this );
		numberB.setOnFocusChangeListener( this );
		
		substance = (TextView)findViewById( R.id.substance );
		FontLoader.setTypeface( substance, FontLoader.SERIF_ITALIC );
		
		// Restores the saved mode, then runs the radio-bar branch of onClick to fill both unit
		// lists and convert.
		radioBar.selected( settings.lastMode );
		onClick( radioBar.view );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		(aFocused ? numberA : numberB).requestFocus();
		
		// In weight-to-volume mode the settings are fetched again on every resume, and the
		// substance label and result are refreshed.
		if (settings.lastMode == 1) {
			settings = StateManager.INSTANCE.converter();
			substance.setText( "*" + settings.substance );
			convert( aFocused );
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// These calls pair with the init calls made in onCreate.
		StateManager.INSTANCE.done( this );
		Converter.INSTANCE.done( this );
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()) {
		
		case R.id.preferences:
			Intent intent = new Intent( this, PreferencesActivity.class );
			intent.putExtra( PreferencesActivity.XML, R.xml.preferences_converter );
			startActivity( intent );
			break;
		}
		
		// Returns true for every item, including ones it does not handle.
		return true;
	}
	
	/**
	 * Serves the radio bar and both unit pickers. A mode change reloads the unit lists, while a
	 * unit pick stores the pair for the current mode and converts again. Mode 1 writes weightFrom
	 * and volumeTo, which are the same fields that modes 0 and 2 use.
	 */
	public void onClick( View view ) {
		if (view == radioBar.view) {
			if (radioBar.selected() == 0) {
				selectWeight();
			} else if (radioBar.selected() == 2) {
				selectVolume();
			} else {
				selectW2V();
			}
			settings.lastMode = radioBar.selected();
		} else {
			if (radioBar.selected() == 0) {
				settings.weightFrom = unitsA.value();
				settings.weightTo = unitsB.value();
			} else if (radioBar.selected() == 2) {
				settings.volumeFrom = unitsA.value();
				settings.volumeTo = unitsB.value();
			} else {
				settings.weightFrom = unitsA.value();
				settings.volumeTo = unitsB.value();
			}
			convert( aFocused );
		}
		// Saves the settings after every click, whichever branch ran.
		StateManager.INSTANCE.update();
	}
	private void convert( boolean fromA ) {
		converting = true;
		// The units travel with the direction: converting from B uses unitsB as the source and
		// unitsA as the target.
		EditText from = fromA ? numberA : numberB;
		EditText to = fromA ? numberB : numberA;
		String unitsFrom = fromA ? unitsA.value() : unitsB.value();
		String unitsTo = fromA ? unitsB.value() : unitsA.value();
		String fraction = from.getText().toString();
		try {
			if (radioBar.selected() == 1) {
				to.setText( Converter.INSTANCE.convertSpecial( fraction, unitsFrom, unitsTo, settings.substance ) );
			} else {
				to.setText( Converter.INSTANCE.convert( fraction, unitsFrom, unitsTo ) );
			}
		} catch (IllegalArgumentException e) {
			to.setText( "?" );
		}
		converting = false;
	}
	
	private void selectWeight() {
		selectUnits( R.array.weight_units_all, R.array.weight_units_all, settings.weightFrom, settings.weightTo ); 
		
		substance.setText( "" );
	}
	
	private void selectVolume() {
		selectUnits( R.array.volume_units_all, R.array.volume_units_all, settings.volumeFrom, settings.volumeTo );
		
		substance.setText( "" );
	}
	
	private void selectW2V() {
		selectUnits( R.array.weight_units_all, R.array.volume_units_all, settings.weightFrom, settings.volumeTo ); 
		
		substance.setText( "*" + settings.substance );
	}
	
	// Unit arrays hold label/short-name pairs
	private void selectUnits( int unitsXml1, int unitsXml2, String from, String to ) {
		String[] unitsRaw = getResources().getStringArray( unitsXml1 );
		String[] labels = new String[unitsRaw.length/2];
		String[] names = new String[labels.length];
		for (int i=0; i < labels.length; i++) {
			labels[i] = unitsRaw[i*2];
			names[i] = unitsRaw[i*2 + 1];
		}
		unitsA.items( labels, names );
		unitsA.value( from );
		
		// When both ids are the same, unitsB reuses the arrays that were built for unitsA.
		if (unitsXml2 != unitsXml1) {
			unitsRaw = getResources().getStringArray( unitsXml2 );
			labels = new String[unitsRaw.length/2];
			names = new String[labels.length];
			for (int i=0; i < labels.length; i++) {
				labels[i] = unitsRaw[i*2];
				names[i] = unitsRaw[i*2 + 1];
			}
		}
		unitsB.items( labels, names );
		unitsB.value( to );
		
		// Both fields are cleared under the flag so the clearing itself starts no conversion. One
		// conversion then runs, starting from the empty source text.
		converting = true;
		numberA.setText( "" );
		numberB.setText( "" );
		converting = false;
		convert( aFocused );
	}
	
	public void onFocusChange( View view, boolean focused ) {
		// If A gains focus the result is true, and if B gains focus it is false. If A loses focus
		// it is false, and if B loses focus it is true.
		aFocused = (view == numberA) == focused;
	}
	
	public void afterTextChanged( Editable s ) {
		// Only edits made by the user start a conversion.
		if (!converting) convert( aFocused );
	}
	
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
		// Do nothing
	}
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
		// Do nothing
	}
	
	
}
