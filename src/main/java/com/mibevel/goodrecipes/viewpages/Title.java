/*
 * Builds the recipe title page: name, photo with its menu, rating, the yield/time/tags block
 * handled by RecipeInfo, and the notes list. Photo and rating changes are written to the recipe
 * and saved through Cookbook. Tapping a note's menu anchor or long-pressing its text shows the
 * shared BubbleMenu and sets curNote. onContextItemSelected then edits or deletes curNote, so the
 * menu must be opened from a note first. doPhoto and scaleRecipe pass outside requests on to the
 * photo button and the yield dialog.
 */
package com.mibevel.goodrecipes.viewpages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mibevel.goodrecipes.Cookbook;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.NoteActivity;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.ViewActivity;
import com.mibevel.goodrecipes.dialogs.RatingDialog;
import com.mibevel.goodrecipes.entities.Note;
import com.mibevel.goodrecipes.entities.Recipe;
import com.mibevel.goodrecipes.widgets.BubbleMenu;
import com.mibevel.goodrecipes.widgets.BubblePopup;
import com.mibevel.goodrecipes.widgets.PickPhotoButton;

public class Title extends ViewActivity.Page implements View.OnClickListener {
	
	private LinearLayout notes;
	/**
	 * Null until a note's menu is first opened; afterwards it holds the note whose menu was opened
	 * last.
	 */
	private Note curNote;
	private PickPhotoButton photo;

	private RecipeInfo recipeInfo;
	private BubbleMenu noteMenu;
	
	public Title(ViewActivity activity) {
		
		helpContext = R.array.help_view_title;
		
		this.activity = activity;
		final Recipe recipe = activity.recipe;
		
		LayoutInflater inflater = activity.getLayoutInflater();
		view = inflater.inflate(R.layout.view_title, null);

		TextView txtName = (TextView)view.findViewById( R.id.name );
		txtName.setTypeface( FontLoader.INSTANCE.load( activity, FontLoader.CAPTION ) );
		txtName.setText( recipe.name.toUpperCase() );

		final View photoMenu = view.findViewById( R.id.photo_menu );
		photo = new PickPhotoButton( (ImageView)view.findViewById( R.id.photo ), false )
			.setPhoto( recipe.imageURI, recipe.image )
			.setOnChangeListener( new PickPhotoButton.OnChangeListener() {
				@Override
				public void onChange(PickPhotoButton button) {
					// The old bitmap is recycled before the new one replaces it.
					if (recipe.image != null)
						recipe.image.recycle();
					recipe.image = button.getBitmap();
					recipe.imageURI	= button.getUri();

					Cookbook.INSTANCE.updateImage( null, recipe );

					// The photo menu is visible only while the recipe has an image URI, both here
					// and at startup.
					photoMenu.setVisibility( recipe.imageURI != null ? View.VISIBLE : View.GONE );
				}
			} );

		photoMenu.setVisibility( recipe.imageURI != null ? View.VISIBLE : View.GONE );

		final RatingBar rating = (RatingBar)view.findViewById( R.id.rating );
		rating.setRating( recipe.rating );
		
		RatingDialog ratingDialog = new RatingDialog( activity, rating );
		ratingDialog.setOnRatingBarChangeListener( new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float value, boolean fromUser) {
				// The stored rating is truncated to an int, so 3.5 is saved as 3, while the bar is
				// set to the exact value.
				recipe.rating = (int)value;
				Cookbook.INSTANCE.updateRating( null, recipe );
				rating.setRating( value );
			}
		} );
		
		// Recipe info: yield, cooking time and tags
		ViewStub stubInfo = (ViewStub) view.findViewById( R.id.info );
		// Inflating the stub puts the info layout in its place, and RecipeInfo fills it.
		recipeInfo = new RecipeInfo( activity, stubInfo.inflate(), recipe );

		// Notes
		noteMenu = new BubbleMenu( view );
		// The note context menu items are loaded into noteMenu, which every note row shares.
		activity.getMenuInflater().inflate( R.menu.context_note, noteMenu );
		
		notes = (LinearLayout)view.findViewById( R.id.notes ); 
		buildNotesSection( inflater );
		
		Button btnAddNote = (Button)view.findViewById( R.id.add_note );
		FontLoader.setTypeface( btnAddNote, FontLoader.NARROW );
		btnAddNote.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addNote();
			}
		} );
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.note_edit:
			// Returns true for the two note actions and false for any other item.
			editNote( curNote );
			return true;
		case R.id.note_delete:
			deleteNote( curNote );
			return true;
		default:
			return false;
		}
	}
	
	public void doPhoto() {
		photo.doPhoto();
	}
	
	public void scaleRecipe() {
		 recipeInfo.showScalePopup();
	}
	
	private void addNote() {
		Intent intent = new Intent( activity, NoteActivity.class );
		// Passing only REC_ID opens an empty note. editNote also passes ID to edit an existing
		// one.
		intent.putExtra( NoteActivity.REC_ID, activity.recipe.id );
		activity.startActivity( intent );
	}
	
	private void editNote(Note note) {
		
		// A null note does nothing, so no note screen opens.
		if (note != null) {
			Intent intent = new Intent( activity, NoteActivity.class );
			intent.putExtra( NoteActivity.ID, note.id );
			intent.putExtra( NoteActivity.REC_ID, activity.recipe.id );
			activity.startActivity( intent );
		}
	}
	
	private void deleteNote(final Note note) {
		
		if (note != null) {
			new AlertDialog.Builder( activity )
			.setTitle( R.string.msg_delete_note )
			.setIcon( R.drawable.ic_dialog_warning )
			.setMessage( note.text )
			.setPositiveButton( R.string.delete, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The list is rebuilt from activity.recipe.notes after the delete call.
					Cookbook.INSTANCE.deleteNote( null, note.id, activity.recipe.id );
					
					LayoutInflater inflater = activity.getLayoutInflater();
					buildNotesSection( inflater );
				}
			} )
			.setNegativeButton( R.string.cancel, null )
			.show();
		}
	}
	
	private void buildNotesSection(LayoutInflater inflater) {
		
		// Clearing first lets the method run again after a delete without duplicating rows.
		notes.removeAllViews();
		
		for (Note note : activity.recipe.notes) {
			final TextView text;
			final View anchor;
			
			View item = inflater.inflate(R.layout.note_item, null);

			text = (TextView)item.findViewById( R.id.text );
			text.setText( note.text );
			// A plain tap goes to this page's onClick, which changes the note's ellipsizing.
			text.setOnClickListener( this );

			anchor = item.findViewById( R.id.menu );
			setNoteContextMenu( anchor, text, note );
			
			notes.addView( item );
		}
		
		// Applied after all rows are added so every note gets the italic serif font.
		FontLoader.setTypeface( notes, FontLoader.SERIF_ITALIC );
	}

	private void setNoteContextMenu(final View anchor, final TextView text, final Note note) {
		
		anchor.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noteMenu.setAnchor( anchor );
				noteMenu.show( BubblePopup.From.TOP_LEFT );
				// Recorded here so the menu item handler knows which note to act on.
				curNote = note;
			}
		} );

		text.setOnLongClickListener( new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				noteMenu.setAnchor( anchor );
				noteMenu.show( BubblePopup.From.TOP_LEFT );
				curNote = note;
				// Returning true consumes the long press.
				return true;
			}
		} );
	}
	
	// A clicked note is expanded or collapsed
	@Override
	public void onClick(final View view) {
		
		TextView text = (TextView)view;
		// Text of two lines or fewer loses its ellipsis; longer text is ellipsized at the end.
		text.setEllipsize( text.getLineCount() <= 2 ? null : TextUtils.TruncateAt.END );
		
		Handler handler = new Handler();
		// Posting with no delay runs the scroll after the current click handling, once the
		// ellipsize change is in place.
		handler.postDelayed( new Runnable() {
			// Asks the page's ScrollView to bring the clicked note into view.
			public void run() {
				((ScrollView)Title.this.view).requestChildFocus( notes, view );
			};
		} , 0);
	}
}
