/*
 * Loads typefaces from asset files by file name and caches them in a single enum instance, so each
 * font is created once and then reused. load checks the map before calling createFromAsset. The
 * static setTypeface helpers apply a font to one TextView or, recursively, to every TextView in a
 * view tree.
 */
package com.mibevel.goodrecipes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public enum FontLoader {

	INSTANCE;
	
	public static String SERIF			= "PT_Serif-Web-Regular.ttf";
	public static String SERIF_BOLD		= "PT_Serif-Web-Bold.ttf";
	public static String SERIF_ITALIC	= "PT_Serif-Web-Italic.ttf";
	public static String CAPTION		= "PT_Serif-Caption-Web-Regular.ttf";
	public static String NARROW			= "Cuprum.ttf";
	
	/**
	 * Keyed by asset file name; entries stay for the life of the enum.
	 */
	private HashMap<String, Typeface> map = new HashMap<String, Typeface>();
	
	public Typeface load( Context context, String name ) {
		
		Typeface font;
		if (map.containsKey( name )) {
			
			font = map.get( name );
			
		} else {
			
			AssetManager amgr = context.getResources().getAssets();
			font = Typeface.createFromAsset( amgr, name );
			map.put( name, font );
		}
		
		return font;
	}
	
	public static void setTypeface( TextView v, String name ) {
		v.setTypeface( INSTANCE.load( v.getContext(), name ) );
	}
	
	public static void setTypeface( ViewGroup g, String name ) {
		setTypeface( g, INSTANCE.load( g.getContext(), name ) );
	}
	
	/**
	 * Recurses into nested groups and skips views that are neither groups nor TextViews. TextView
	 * subclasses such as Button and EditText get the font too.
	 */
	public static void setTypeface( ViewGroup g, Typeface font ) {
		int n = g.getChildCount();
		for (int i=0; i < n; i++) {
			View v = g.getChildAt( i );
			if (v instanceof ViewGroup) {
				setTypeface( (ViewGroup)v, font );
			} else
				if (v instanceof TextView) {
					((TextView)v).setTypeface( font );
				}
		}
	}
}
