/*
 * Wraps a MultiAutoCompleteTextView as a comma-separated tag field. Suggestions are all tags from
 * Cookbook, shown in the narrow font, and get and set convert between the text and lists of tags.
 */
package com.mibevel.goodrecipes.widgets;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.mibevel.goodrecipes.Cookbook;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.entities.Tag;

import java.util.List;

public class TagInput {

	private static class TagsAdapter extends ArrayAdapter<String> {

		private static final int LAYOUT	= R.layout.dropdown_item;
		private static final int TEXT	= R.id.text;

		public TagsAdapter( Context context ) {
			super( context, LAYOUT, TEXT, 
				   Cookbook.INSTANCE.getTags(null).toArray( new String[0] ) );
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View v = super.getView( position, convertView, parent );
			FontLoader.setTypeface( (TextView)v.findViewById( TEXT ), FontLoader.NARROW );

			return v;
		}
	}

	/**
	 * Shared by all instances; get and set use this same tokenizer, so text written by set splits
	 * back into the same tags in get.
	 */
	private static final MultiAutoCompleteTextView.Tokenizer tokenizer	= new MultiAutoCompleteTextView.CommaTokenizer();

	private MultiAutoCompleteTextView view;

	public TagInput( MultiAutoCompleteTextView view ) {
		this.view = view;

		view.setAdapter( new TagsAdapter( view.getContext() ) );
		view.setTokenizer( tokenizer );
	}

	public void addTextChangedListener(TextWatcher watcher) {
		view.addTextChangedListener( watcher );
	}

	/**
	 * Appends to value without clearing it. For "Soup, Quick ,," tokens end at 4, 12 and 13, which
	 * adds "soup" and "quick"; the empty third token is skipped, and pos = end + 1 steps past each
	 * comma.
	 */
	public void get( List<String> value ) {
		String text = view.getText().toString();
		int pos = 0, end;
		while (pos < text.length()) {
			end = tokenizer.findTokenEnd( text, pos );
			String tag = text.substring( pos, end ).trim();
			if (tag.length() > 0) {
				value.add( tag.toLowerCase() );
			}
			pos = end + 1;
		}
	}

	/**
	 * Every token except the last is terminated by the comma tokenizer, so the text has no
	 * trailing separator.
	 */
	public void set( List<Tag> value ) {
		List<Tag> flat = Tag.uncathegorized( value );
		StringBuilder text = new StringBuilder();
		CharSequence token;
		for (int i=0; i < flat.size(); i++) {
			token = flat.get( i ).token;
			if (i < flat.size() - 1) {
				token = tokenizer.terminateToken( token );
			}
			text.append( token );
		}
		view.setText( text );
	}
}
