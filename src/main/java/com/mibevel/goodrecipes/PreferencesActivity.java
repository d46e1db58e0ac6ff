/*
 * Shows a preferences screen whose export, import and sample entries either write the cookbook to
 * an XML backup on external storage or load recipes from that backup, from a viewed file URI, or
 * from a bundled asset. Clicks and confirmation dialogs pick the source and set the shared
 * clearFirst and importAssets fields, then start ExportTask or ImportTask, which call Exporter on
 * a background thread behind a non-cancelable progress dialog. After an import, showImported
 * decides whether to leave this screen for the imported recipes.
 */
package com.mibevel.goodrecipes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.xml.transform.TransformerException;

public class PreferencesActivity extends PreferenceActivity {

	/**
	 * Intent extra holding the preference XML resource id to load; without it onCreate falls back
	 * to R.xml.preferences.
	 */
	public static final String XML	= "xml";
	
	/**
	 * Export writes this name in the external storage root and the backup import reads the same
	 * path, so a new export replaces what a later import loads.
	 */
	private static final String BACKUP	= "goodrecipes.xml";
	
	/**
	 * Set on the UI thread just before an ImportTask starts and read by its doInBackground; every
	 * import path sets both fields before calling execute.
	 */
	private boolean clearFirst;
	private boolean importAssets;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		setContentView( R.layout.preferences );
		
		int xml = getIntent().getIntExtra( XML, R.xml.preferences );
		addPreferencesFromResource( xml );
		
		// Runs before importData, so the cookbook is initialised before a view-intent import can
		// begin.
		Cookbook.INSTANCE.init( this );
		
		Intent intent = getIntent();
		// When the activity is opened to view a file, it asks whether to import it; choosing No or
		// cancelling the dialog closes the activity.
		if (Intent.ACTION_VIEW.equals( intent.getAction() )) {
			importData( intent.getData() );
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Refreshes shared state on every pause, including when showImported finishes this screen.
		StateManager.INSTANCE.refresh();
	}
	
	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen screen, final Preference preference) {

		String key = preference.getKey();
		// Returns true only for the three handled keys; any other key returns false so the default
		// preference handling applies.
		if (key.equals( getString( R.string.pref_export ) )) {
			
			exportRecipes();
			
		} else if (key.equals( getString( R.string.pref_import ) )) {
			
			importRecipes();
			
		} else if (key.equals( getString( R.string.pref_import_samples ) )) {
			
			importSamples();
			
		} else {
			
			return false;
			
		}

		return true;
	}
	
	private void importData( final Uri uri ) {

		OnClickListener clickHandler = new OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						try {
							importAssets = false;
							clearFirst = false;
							// The URI path is opened as a local file; if opening fails, the
							// IOException shows a generic error and closes the activity.
							new ImportTask().execute( new FileInputStream( new File( uri.getPath() ) ) );
						} catch (IOException e) {
							Toast.makeText( PreferencesActivity.this, getString( R.string.msg_unknown_error ), Toast.LENGTH_LONG ).show();
							finish();
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						finish();
						break;
				}
			}
		};
		
		OnCancelListener cancelHandler = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		};
		
		new AlertDialog.Builder( this )
			.setTitle( R.string.title_import )
			.setIcon( R.drawable.ic_dialog_warning )
			.setMessage( getString( R.string.msg_import_data ) )
			.setPositiveButton( R.string.yes, clickHandler )
			.setNegativeButton( R.string.no, clickHandler )
			.setOnCancelListener( cancelHandler )
			.show();
		
	}
	
	private void exportRecipes() {
		
		final File file = new File( Environment.getExternalStorageDirectory(), BACKUP );
		// An existing backup needs confirmation, showing its last-modified date in the long local
		// format; No keeps the old file.
		if (file.exists()) {
			String date = DateFormat.getLongDateFormat( this ).format( new Date( file.lastModified() ) );
			new AlertDialog.Builder( this )
				.setTitle( R.string.title_export )
				.setIcon( R.drawable.ic_dialog_warning )
				.setMessage( getString( R.string.msg_replace_backup, date ) )
				.setPositiveButton( R.string.yes, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new ExportTask().execute( file );
					}
				} )
				.setNegativeButton( R.string.no, null )
				.show();
		} else {
			new ExportTask().execute( file );
		}
	}

	private class ExportTask extends AsyncTask<File, Void, String> {

		private ProgressDialog dlg;

		@Override
		protected void onPreExecute() {
			dlg = ProgressDialog.show( PreferencesActivity.this, null, getString( R.string.exporting ), true, false );
		}

		@Override
		protected String doInBackground(File... params) {
			try {
				File file = params[0];
				file.createNewFile();
				// Try-with-resources flushes and closes the buffered stream before the success
				// message is returned.
				try (OutputStream os = new BufferedOutputStream( new FileOutputStream( file ) )) {
					Exporter.exportRecipes( os );
				}
				
			} catch (TransformerException e) {
				// A transform failure maps to the generic error and an I/O failure to the I/O
				// message; onPostExecute toasts whichever string comes back.
				return getString( R.string.msg_unknown_error );
			} catch (IOException e) {
				return getString( R.string.msg_io_error );
			}
			
			return getString( R.string.msg_recipes_exported );
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				dlg.dismiss();
				Toast.makeText( PreferencesActivity.this, result, Toast.LENGTH_LONG ).show();
			} catch (Exception e) {
				// Do nothing
			}
		}
	}
	
	private void importRecipes() {
		// Yes imports the backup with clearFirst true, No imports it with false, and Cancel starts
		// nothing.
		new AlertDialog.Builder( this )
			.setTitle( R.string.title_import )
			.setIcon( R.drawable.ic_dialog_warning )
			.setMessage( R.string.msg_confirm_import )
			.setPositiveButton( R.string.yes, new ImportHelper( true ) )
			.setNeutralButton( R.string.no, new ImportHelper( false ) )
			.setNegativeButton( R.string.cancel, null )
			.show();
	}
	
	private void importSamples() {
		
		clearFirst = false;
		// importAssets makes ImportTask also call Exporter.importAssets with
		// Cookbook.IMAGES_FOLDER after the recipes are read.
		importAssets = true;
		
		try {
			InputStream is = getAssets().open( getString( R.string.samples ) );
			new ImportTask().execute( is );
		} catch (IOException e) {
			Toast.makeText( this, R.string.msg_io_error, Toast.LENGTH_LONG ).show();
		}
	}
	
	private class ImportHelper implements DialogInterface.OnClickListener {
		
		/**
		 * Shadows the outer field; onClick copies it to the activity field that ImportTask reads.
		 */
		private boolean clearFirst;
		
		public ImportHelper( boolean clearFirst ) {
			this.clearFirst = clearFirst;
			}
		
		@Override
		public void onClick( DialogInterface dlg, int index ) {
			PreferencesActivity.this.clearFirst = clearFirst;
			
			File file = new File( Environment.getExternalStorageDirectory(), BACKUP );
			
			try {
				importAssets = false;
				new ImportTask().execute( new FileInputStream( file ) );
			} catch (IOException e) {
				Toast.makeText( PreferencesActivity.this, R.string.msg_io_error, Toast.LENGTH_LONG ).show();
			}
		}
	}
	
	private class ImportTask extends AsyncTask<InputStream, Void, Integer> {

		private ProgressDialog dlg;
		
		@Override
		protected void onPreExecute() {
			dlg = ProgressDialog.show( PreferencesActivity.this, null, getString( R.string.importing ), true, false );
		}

		@Override
		protected Integer doInBackground(InputStream... params) {
			// The stream passed in is closed when the import ends, whether it succeeds or fails.
			try (InputStream ins = new BufferedInputStream( params[0] )) {
				int result = Exporter.importRecipes( ins, clearFirst );
				if (importAssets) {
					Exporter.importAssets( PreferencesActivity.this, Cookbook.IMAGES_FOLDER );
				}
				return result;
				
			} catch (Exception e) {
				// Any failure becomes -1, which onPostExecute shows as the generic error and
				// showImported ignores.
				return -1;
			}
		}

		@Override
		protected void onPostExecute( Integer result ) {
			try {
				dlg.dismiss();
				
				String msg = result == -1 ?
					getString( R.string.msg_unknown_error ) :
					getString( R.string.msg_recipes_imported, result );
				
				Toast.makeText( PreferencesActivity.this, msg, Toast.LENGTH_LONG ).show();
			} catch (Exception e) {
				// Do nothing
			}
			
			// Sits outside the try, so navigation still happens if dismissing the dialog or
			// showing the toast throws.
			showImported( result );
		}
	}
	
	private void showImported( int result ) {
		// Example: 3 imported recipes open IndexActivity; exactly 1 opens ViewActivity with
		// Exporter.lastImported; 0 or -1 keeps this screen open.
		if (result > 1) {
			startActivity( new Intent( this, IndexActivity.class ) );
			finish();
		} else if (result == 1) {
			Intent intent = new Intent( this, ViewActivity.class );
			intent.putExtra( ViewActivity.ID, Exporter.lastImported );
			startActivity( intent );
			finish();
		}
	}
}
