/*
 * Edits one note belonging to a recipe. With an ID extra the existing note is loaded and shown;
 * without it a new note is written. REC_ID names the owning recipe. Sending inserts or updates the
 * note, shows a toast and closes the screen.
 */
package com.mibevel.goodrecipes;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.mibevel.goodrecipes.entities.Note;
import com.mibevel.goodrecipes.widgets.ActionBar;

public class NoteActivity extends Activity {
	
	public static final String ID		= "id";
	public static final String REC_ID	= "rec_id";
	
	private ActionBar actionbar;
	private EditText txtNote;
	
	private Note note;
	
	private long id = -1;
	private long recID = -1;
	
	@Override
	public void onCreate( Bundle savedState ) {
		super.onCreate( savedState );
		setContentView( R.layout.note );
		
		id = getIntent().getLongExtra( ID, -1 );
		recID = getIntent().getLongExtra( REC_ID, -1 );
		
		actionbar = (ActionBar)findViewById( R.id.actionbar );
		
		txtNote = (EditText)findViewById( R.id.note );
		txtNote.setTypeface( FontLoader.INSTANCE.load( this, FontLoader.SERIF_ITALIC ) );
		
		if (id != -1) {
			note = Cookbook.INSTANCE.getNote( null, id );
			txtNote.setText( note.text );
			
			actionbar.setTitle( R.string.title_note );
		} else {
			actionbar.setTitle( R.string.title_new_note );
		}
	}
	
	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		switch (item.getItemId()) {
			
			case R.id.send:
				// note is set only when an existing note was loaded, so it decides between insert
				// and update.
				if (note == null) {
					Cookbook.INSTANCE.insertNote( null, recID, txtNote.getText().toString() );
				} else {
					Cookbook.INSTANCE.updateNote( null, id, recID, txtNote.getText().toString() );
				}
				ToastProxy.INSTANCE.show( this, R.string.msg_note_saved );
				finish();
				break;
				
			default:
				break;
		}
		
		return true;
	}
}
