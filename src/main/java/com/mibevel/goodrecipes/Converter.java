/*
 * Converts recipe quantities between units of one dimension, and between weight and volume using a
 * substance density. init fills unit-to-factor and substance-to-density maps once from
 * string-array resources, and init must run before any conversion because the maps start out null.
 * Each conversion builds a new Quantity whose fraction is the source fraction times the source
 * factor divided by the target factor.
 */
package com.mibevel.goodrecipes;

import android.content.Context;
import android.content.res.Resources;

import com.mibevel.goodrecipes.entities.Fraction;
import com.mibevel.goodrecipes.entities.Quantity;
import com.mibevel.goodrecipes.entities.Quantity.Dimension;

import java.util.HashMap;

public enum Converter {
	INSTANCE;
	
	private Context context;
	
	/**
	 * Each key is one unit alias; every alias listed in the same resource entry maps to that
	 * entry's factor.
	 */
	private HashMap<String, Float> weight;
	private HashMap<String, Float> volume;
	
	private HashMap<String, Float> densities;
	/**
	 * Kept in resource order, so index 0 serves as the fallback substance.
	 */
	private String[] substances;
	
	public void init( Context context ) {
		// Only the first call loads the tables; later calls do nothing. The application context is
		// stored so the singleton does not keep an activity.
		if (this.context == null) { 
			this.context = context.getApplicationContext();
			
			weight = new HashMap<String, Float>();
			volume = new HashMap<String, Float>();
			
			Resources res = context.getResources();
			
			String[] units = res.getStringArray( R.array.weight_units );
			String[] factors = res.getStringArray( R.array.weight_factors );
			
			float factor;
			String[] unit;
			
			// The unit and factor arrays are parallel by index. A units entry such as "a,b" puts
			// both aliases under the same factor. Keys are stored as written, while lookup
			// lowercases them and joins words with single spaces, so keys must already be in that
			// form to be found.
			for (int i=0; i < factors.length; i++) {
				factor = Float.valueOf( factors[i] );
				unit = units[i].split( "," );
				for (int j=0; j < unit.length; j++)
					weight.put( unit[j], factor );
			}
			
			units = res.getStringArray( R.array.volume_units );
			factors = res.getStringArray( R.array.volume_factors );
			for (int i=0; i < factors.length; i++) {
				factor = Float.valueOf( factors[i] );
				unit = units[i].split( "," );
				for (int j=0; j < unit.length; j++)
					volume.put( unit[j], factor );
			}
			
			densities = new HashMap<String, Float>();
			
			substances = res.getStringArray( R.array.substance_names );
			String[] densStr = res.getStringArray( R.array.substance_densities );
			for (int i=0; i < substances.length; i++)
				densities.put( substances[i], Float.valueOf( densStr[i] ) );
		}
	}
	
	public void done( Context context ) {
	}
	
	public Quantity convert( Quantity original, String into ) {
		
		Quantity converted = new Quantity();
		converted.dim = original.dim;
		converted.factor = getFactor( into, converted.dim );
		// With a source factor of 1000 and a target factor of 1, a fraction of 2 becomes 2 × 1000
		// / 1 = 2000.
		converted.fraction = original.fraction.mult( original.factor / converted.factor );
		converted.text = converted.fraction.toString() + " " + into;
		
		return converted;
		
	}
	
	public Quantity convert( Quantity original, String into, Fraction scale ) {
		
		Quantity converted = new Quantity();
		converted.dim = original.dim;
		converted.factor = getFactor( into, converted.dim );
		converted.fraction = original.fraction.mult( scale ).mult( original.factor / converted.factor );
		converted.text = converted.fraction.toString() + " " + into;
		
		return converted;
		
	}
	
	public Quantity scale( Quantity original, Fraction scale ) {
		
		Quantity scaled = new Quantity();
		scaled.dim = original.dim;
		scaled.factor = original.factor;
		// The factor ratio is always 1, so only the scale changes the amount, and the text keeps
		// the original unit name.
		scaled.fraction = original.fraction.mult( scale ).mult( original.factor / scaled.factor );
		scaled.text = scaled.fraction.toString() + " " + original.units;
		
		return scaled;
		
	}
	
	public String convert( String fraction, String from, String to ) {
		
		// The activity catches this exception and shows "?".
		if (from == null || to == null) throw new IllegalArgumentException();
		
		Quantity quantity = new Quantity( fraction + " " + from );
		Quantity converted = convert( quantity, to );
		
		return converted.fraction.toString();
		
	}
	
	public String convertSpecial( String fraction, String from, String to, String substance ) {
		
		if (from == null || to == null) throw new IllegalArgumentException();
		
		Quantity quantity = new Quantity( fraction + " " + from );
		
		// An unknown or null substance silently falls back to the first one listed.
		if (!densities.containsKey( substance ))
			substance = substances[0];
		float density = densities.get( substance );
		
		Quantity converted = new Quantity();
		
		// Any source that is not WEIGHT is treated as a volume. For weight to volume the result is
		// x × weightFactor / (volumeFactor × density); for volume to weight the density moves to
		// the numerator.
		if (quantity.dim == Dimension.WEIGHT) {
			converted.dim = Dimension.VOLUME;
			converted.factor = getFactor( to, converted.dim ) * density;
		} else {
			converted.dim = Dimension.WEIGHT;
			converted.factor = getFactor( to, converted.dim ) / density;
		}
		converted.fraction = quantity.fraction.mult( quantity.factor / converted.factor );
		converted.text = converted.fraction.toString() + " " + to;
		
		return converted.fraction.toString();
		
	}
	
	public float getFactor( String unit, Dimension dim ) {
		switch (dim) {
		
		case WEIGHT:
			return getFactor( unit, weight );
		
		case VOLUME:
			return getFactor( unit, volume );
		
		default:
			// Any dimension other than WEIGHT or VOLUME is rejected here.
			throw new IllegalArgumentException();
		}
	}
	
	public String[] getAllSubstances() {
		return substances;
	}
	
	// Normalizes the unit name (dots and spaces collapse to single spaces, lower case) before lookup
	private float getFactor( String unit, HashMap<String, Float> list ) {
		// For example, "Tbsp." becomes "tbsp". An unknown unit gives factor 0. A unit made only of
		// dots and spaces splits into no words and gets factor 1.
		String[] words = unit.split( "(\\.| )+" );
		if (words.length != 0) {
			StringBuilder builder = new StringBuilder();
			// Skips the empty leading word that appears when the unit starts with a dot or a
			// space.
			for (int i=0; i < words.length; i++) if (!words[i].equals( "" )) {
				if (builder.length() > 0)
					builder.append( " " );
				builder.append( words[i] );
			}
			String str = builder.toString().toLowerCase();
			return list.containsKey( str ) ? list.get( str ) : 0;
		} else {
			return 1;
		}
	}
}
