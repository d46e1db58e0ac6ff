/*
 * Turns an ImageView into a photo picker that can take a camera photo, choose an image from
 * content, or delete the current one. A click calls doPhoto, which shows a bubble menu and records
 * the button in contextMenuOwner. The static process(MenuItem) then sends the chosen item to that
 * button. Take and select launch an activity for result under a fresh request code and register
 * the button in the static buttons map under that code. The static process(int, int, Intent)
 * routes a result back to the matching button, which loads the image through setPhoto and notifies
 * its change listener.
 */
package com.mibevel.goodrecipes.widgets;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.ToastProxy;

import java.io.File;
import java.io.InputStream;

public class PickPhotoButton implements View.OnClickListener {
	
	private ImageView button;
	/**
	 * When true, setPhoto recycles the bitmap it held before replacing it, so a bitmap got earlier
	 * from getBitmap must not be used after a change.
	 */
	private boolean recycle;
	private Bitmap bitmap;
	private Uri uri;
	private Activity activity;
	private int requestCode;
	private OnChangeListener listener;
	
	/**
	 * Button whose menu is showing; doPhoto sets it and process(MenuItem) uses it, clearing it
	 * only when the item is handled.
	 */
	private static PickPhotoButton contextMenuOwner;
	/**
	 * Codes start at 1000 and grow by one with each launch, so every pending launch has its own
	 * key in buttons.
	 */
	private static int nextRequestCode = 1000;
	private static SparseArray<PickPhotoButton> buttons = new SparseArray<PickPhotoButton>();
	
	/**
	 * The first button constructed checks for a camera once, and the result is shared by all later
	 * buttons.
	 */
	private static boolean cameraChecked = false;
	private static boolean cameraPresent;
	
	/**
	 * File the camera was told to write to; selectPhoto sets it to null so that processInstance
	 * reads the picked image from the result Intent instead.
	 */
	private Uri cameraURI;
	
	public interface OnChangeListener {
		public void onChange( PickPhotoButton sender );
	}
	
	public PickPhotoButton( ImageView button, boolean recycle ) {
		super();
		
		this.recycle = recycle;
		
		this.button = button;
		// The view's context is cast to Activity, so a button in any other context fails here with
		// ClassCastException.
		activity = (Activity)button.getContext();
		button.setOnClickListener( this );
		
		if (!cameraChecked) {
			cameraChecked = true;
			cameraPresent = button.getContext().getPackageManager().
							hasSystemFeature( PackageManager.FEATURE_CAMERA );
		}
	}
	
	public PickPhotoButton setOnChangeListener( OnChangeListener listener ) {
		this.listener = listener;
		return this;
	}
	
	public Uri getUri() {
		return uri;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public PickPhotoButton setPhoto( Uri uri, Bitmap bitmap ) {
		
		if (recycle && this.bitmap != null) {
			this.bitmap.recycle();
		}

		this.uri = uri;
		this.bitmap = bitmap;

		// A Uri without a bitmap is decoded here; any failure clears uri, so the button never
		// keeps a Uri without an image.
		if (this.uri != null && this.bitmap == null) {
			
			try (InputStream stream = button.getContext().getContentResolver().openInputStream( this.uri )) {
				this.bitmap = BitmapFactory.decodeStream( stream );
				if (this.bitmap == null) {
					this.uri = null;
				}
			} catch (Exception e) {
				this.uri = null;

			} catch (OutOfMemoryError e) {
				ToastProxy.INSTANCE.show( button.getContext(), R.string.msg_out_of_memory );
				this.uri = null;
			}
		}
		
		if (this.bitmap != null) {
			button.setImageBitmap( this.bitmap );
		} else {
			button.setImageResource( R.drawable.photo );
		}
		
		return this;
	}
	
	public void doPhoto() {
		BubbleMenu list = new BubbleMenu( button );
		activity.getMenuInflater().inflate( R.menu.context_photo, list );
		
		// Delete is offered only when a photo is shown, and Take only when the device reports a
		// camera.
		if (bitmap == null) {
			list.findItem( R.id.photo_delete ).setVisible( false );
		}
		if (!cameraPresent) {
			list.findItem( R.id.photo_take ).setVisible( false );
		}
		
		contextMenuOwner = this;
		
		list.show( BubblePopup.From.BOTTOM_RIGHT );
	}
	
	private void takePhoto() {
		File filesDir = new File( Environment.getExternalStorageDirectory(), "grphotos" );
		filesDir.mkdir();
		
		// Named by the current time in milliseconds, so each shot gets a new file.
		File photo = new File( filesDir.getPath(), System.currentTimeMillis() + ".jpg" );
		
		cameraURI = Uri.fromFile( photo );
		
		Intent camera = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		camera.putExtra( MediaStore.EXTRA_OUTPUT, cameraURI );
		
		// Kept on the instance so that processInstance can tell its own result from those of other
		// buttons.
		requestCode = nextRequestCode++;
		
		activity.startActivityForResult( camera, requestCode );
		
		buttons.put( requestCode, this );
	}
	
	private void selectPhoto() {
		
		cameraURI = null;
		
		Intent choose = new Intent( Intent.ACTION_GET_CONTENT );
		choose.setType( "image/*" );
		
		requestCode = nextRequestCode++;
		
		activity.startActivityForResult( choose, requestCode );
		
		buttons.put( requestCode, this );
	}
	
	@Override
	public void onClick( View v ) {
		doPhoto();
	}
	
	public static boolean process( MenuItem item ) {
		
		boolean applicable = true;
		
		if (contextMenuOwner != null) {
			
			switch (item.getItemId()) {
			
			case R.id.photo_take:
				contextMenuOwner.takePhoto();
				break;
				
			case R.id.photo_select:
				contextMenuOwner.selectPhoto();
				break;
				
			case R.id.photo_delete:
				contextMenuOwner.setPhoto( null, null );
				if (contextMenuOwner.listener != null) {
					contextMenuOwner.listener.onChange( contextMenuOwner );
				}
				break;
				
			default:
				applicable = false;
				
			}
			
			// A handled pick is the menu's last use of the button, which is then not held with
			// its activity.
			if (applicable) {
				contextMenuOwner = null;
			}
			
		} else {
			applicable = false;
		}
		
		return applicable;
	}
	
	public static boolean process( int requestCode, int resultCode, Intent data ) {
		
		boolean applicable = false;
		
		// The first matching button is removed and the loop stops at once, since removing a key
		// shifts the positions the loop walks.
		for (int i=0; i < buttons.size(); i++) {
			int key = buttons.keyAt( i );
			PickPhotoButton pickPhoto = buttons.get( key );
			if (pickPhoto.processInstance( requestCode, resultCode, data )) {
				applicable = true;
				buttons.remove( key );
				break;
			}
		}
		
		return applicable;
	}
	
	private boolean processInstance( int requestCode, int resultCode, Intent data ) {
		
		if (requestCode == this.requestCode) {
			
			if (resultCode == Activity.RESULT_OK) {
				// After a camera shot the file given to the camera is loaded instead of the result
				// Intent's data.
				setPhoto( cameraURI != null ? cameraURI : data.getData(), null );
				if (listener != null) {
					listener.onChange( this );
				}
			}

			// A cancelled result also counts as handled, so the button is still removed from
			// buttons.
			return true;
			
		} else {
			
			return false;
			
		}
	}
}
