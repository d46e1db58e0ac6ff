package com.mibevel.goodrecipes;

import android.content.Context;
import android.widget.Toast;

/**
 * Process-wide toast. One Toast is kept and its text replaced, so quick messages replace each
 * other instead of queueing, and a message outlives the activity that showed it.
 */
public enum ToastProxy {
	INSTANCE;
	
	private Toast toast;
	
	public void show( Context context, int resID ) {
		if (toast == null)
			toast = Toast.makeText( context.getApplicationContext(), resID, Toast.LENGTH_SHORT );
		else
			toast.setText( resID );
		toast.show();
	}
}
