/*
 * Builds the activity named by the package's launch intent, walks its view tree through
 * printLabels, then draws the window's decor view into a bitmap and saves it as a PNG.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app on Robolectric, the phone here: the launcher intent from the manifest opens its
 * activity, whose shown labels are printed and whose screen goes to target/screens/home.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launch intent names the activity registered for the launcher. asSubclass narrows the
		// loaded class so buildActivity accepts it, and throws ClassCastException if the class is
		// not an Activity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );
		Class<? extends Activity> cls =
			Class.forName( launch.getComponent().getClassName() ).asSubclass( Activity.class );
		Activity activity = Robolectric.buildActivity( cls, launch ).setup().get();

		System.out.println( "Started " + cls.getSimpleName() + ", showing:" );
		View root = activity.getWindow().getDecorView();
		printLabels( root );

		// The bitmap is sized to the laid-out root. The NATIVE graphics mode is what makes draw
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap( root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888 );
		root.draw( new Canvas( bitmap ) );
		File file = new File( "target/screens/home.png" );
		// The path is relative to the working directory, and its folder is created if it is
		// missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream( file )) {
			// PNG is lossless, so the quality value of 100 has no effect. try-with-resources
			// closes the stream even if compression throws.
			bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
		}
		System.out.println( "Screen written to " + file.getAbsolutePath() );
	}

	private static void printLabels( View view ) {
		// An invisible or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Prints each non-empty text, including buttons since they extend TextView, depth-first in
		// child order.
		if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
			System.out.println( "  " + ((TextView)view).getText() );
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			for (int i=0; i < group.getChildCount(); i++) {
				printLabels( group.getChildAt( i ) );
			}
		}
	}
}
