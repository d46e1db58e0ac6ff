package com.mibevel.goodrecipes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibevel.goodrecipes.widgets.ActionBar;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Map;

/**
 * Test helpers. The app's singletons live as long as the JVM; newProcess empties them as a new
 * process of the app would find them, so each test starts from a fresh database filled with the
 * samples, and AsyncTask's background part runs on the calling thread.
 */
public class Phone {

	public static void newProcess() throws Exception {
		for (Object single : new Object[] { Cookbook.INSTANCE, StateManager.INSTANCE, Converter.INSTANCE }) {
			for (Field field : single.getClass().getDeclaredFields()) {
				if (Modifier.isStatic( field.getModifiers() ) || field.getType().isPrimitive()) {
					continue;
				}
				field.setAccessible( true );
				Object value = field.get( single );
				if (value instanceof Map) {
					((Map<?, ?>)value).clear();
				} else {
					if (value instanceof AutoCloseable) {
						((AutoCloseable)value).close();
					}
					field.set( single, null );
				}
			}
		}
		ShadowPausedAsyncTask.overrideExecutor( Runnable::run );
	}

	public static void idle() {
		shadowOf( Looper.getMainLooper() ).idle();
	}

	/** Lets a second pass: frames, animations and what windows post once attached. */
	public static void settle() {
		shadowOf( Looper.getMainLooper() ).idleFor( Duration.ofSeconds( 1 ) );
	}

	public static PopupWindow popup() {
		return shadowOf( RuntimeEnvironment.getApplication() ).getLatestPopupWindow();
	}

	/** Taps item index of the bubble list that is showing. */
	public static void pick( int index ) {
		ViewGroup list = (ViewGroup)((ViewGroup)popup().getContentView()).getChildAt( 0 );
		list.getChildAt( index ).performClick();
		idle();
	}

	public static long idOf( String name ) {
		Cookbook.INSTANCE.init( RuntimeEnvironment.getApplication() );
		Cursor cursor = Cookbook.INSTANCE.getAllRecipes( null );
		try {
			while (cursor.moveToNext()) {
				if (cursor.getString( cursor.getColumnIndex( Cookbook.Columns.NAME ) ).equals( name )) {
					return cursor.getLong( cursor.getColumnIndex( Cookbook.Columns._ID ) );
				}
			}
			return -1;
		} finally {
			cursor.close();
		}
	}

	public static String text( View parent, int id ) {
		return ((TextView)parent.findViewById( id )).getText().toString();
	}

	public static String text( Activity activity, int id ) {
		return text( activity.getWindow().getDecorView(), id );
	}

	/** Taps the action bar's action id. */
	public static void action( Activity activity, int id ) {
		((ActionBar)activity.findViewById( R.id.actionbar )).findItem( id ).getActionView().performClick();
		idle();
	}

	public static String nextStarted( Activity activity ) {
		return shadowOf( activity ).getNextStartedActivity().getComponent().getClassName();
	}
}
