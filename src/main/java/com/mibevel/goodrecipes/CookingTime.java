/*
 * Formats a minute count as localized hours and minutes; zero or negative counts give an empty
 * string.
 */
package com.mibevel.goodrecipes;

import android.content.Context;

public class CookingTime {
	
	public static String toString(Context context, int min) {
		if (min <= 0) {
			return "";
		} else {
			
			String time = "";
			// For 135, h is 2 and m is 15, giving "2 hrs 15 min" in localized units.
			int h = min / 60, m = min % 60;
			if (h != 0) {
				time = Integer.toString( h )+" "+
					(h == 1 ? context.getString( R.string.hr ) : context.getString( R.string.hrs ));
				if (m != 0) time = time + " "+Integer.toString( m )+" "+context.getString( R.string.min );
			} else time = Integer.toString( m )+" "+context.getString( R.string.min );
			
			return time;
		}
		
	}
	
}
