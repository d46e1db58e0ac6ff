/*
 * Edits a recipe's servings, time and tags. Three fixed categories (course, main ingredient and
 * cooking method) each use a SelectWidget over predefined label and value arrays from Tag, and any
 * other tags go through a TagInput on a multi-token text field. Reading merges the chosen category
 * values and the typed tags into one list of strings. Writing picks each category's value out of
 * the given tags and passes the whole list to the tag input.
 */
package com.mibevel.goodrecipes.editpages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.mibevel.goodrecipes.EditActivity;
import com.mibevel.goodrecipes.FontLoader;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.entities.Tag;
import com.mibevel.goodrecipes.widgets.SelectWidget;
import com.mibevel.goodrecipes.widgets.TagInput;

import java.util.ArrayList;
import java.util.List;

public class Tags extends EditActivity.Step implements View.OnFocusChangeListener {

	private EditText txtServings;
	private EditText txtTime;
	
	private SelectWidget<String> course;
	private SelectWidget<String> mainIngredient;
	private SelectWidget<String> cookingMethod;
	
	private TagInput tagInput;
	
	public Tags( EditActivity activity ) {
		super( activity );

		view = activity.getLayoutInflater().inflate( R.layout.edit_tags, null );

		txtServings = (EditText)view.findViewById( R.id.servings );
		txtServings.setOnFocusChangeListener( this );
		txtTime = (EditText)view.findViewById( R.id.time );
		txtTime.setOnFocusChangeListener( this );
		
		// The predefined tag arrays have to be set up before the select widgets below read them.
		Tag.initPredefined( activity );
		
		TextView txtCourse = (TextView)view.findViewById( R.id.course );
		course = new SelectWidget<String>( view.findViewById( R.id.course_block ),
				txtCourse, Tag.labelsCourse, Tag.valuesCourse );
		
		TextView txtIngredient = (TextView)view.findViewById( R.id.main_ingredient );
		mainIngredient = new SelectWidget<String>( view.findViewById( R.id.main_ingredient_block ),
				txtIngredient, Tag.labelsMainIngredient, Tag.valuesMainIngredient );
		
		TextView txtMethod = (TextView)view.findViewById( R.id.cooking_method );
		cookingMethod = new SelectWidget<String>( view.findViewById( R.id.cooking_method_block ),
				txtMethod, Tag.labelsCookingMethod, Tag.valuesCookingMethod );
		
		tagInput = new TagInput( (MultiAutoCompleteTextView)view.findViewById( R.id.tags ) );
		
		FontLoader.setTypeface( (ViewGroup)view, FontLoader.NARROW );
	}

	/**
	 * Clears the hint while the field has focus and restores the not_set text when focus leaves.
	 * The hint is only visible while the field is empty.
	 */
	@Override
	public void onFocusChange( View view, boolean hasFocus ) {
		((EditText)view).setHint( hasFocus ? "" : activity.getString( R.string.not_set ) );
	}

	public String servings() {
		return txtServings.getText().toString();
	}

	public void servings( String value ) {
		txtServings.setText( value );
	}

	public String time() {
		return txtTime.getText().toString();
	}

	public void time( String value ) {
		txtTime.setText( value );
	}
	
	/**
	 * Category values come first, in the order course, main ingredient, cooking method, and a
	 * category with no value (null) is left out. The list is then passed to tagInput.get for the
	 * typed tags.
	 */
	public List<String> tags() {
		
		List<String> result = new ArrayList<String>();
		
		if (course.value() != null) {
			result.add( course.value() );
		}
		if (mainIngredient.value() != null) {
			result.add( mainIngredient.value() );
		}
		if (cookingMethod.value() != null) {
			result.add( cookingMethod.value() );
		}
		
		tagInput.get( result );
		
		return result;
	}
	
	/**
	 * Each category is set to the token findToken picks from the given tags for that category's
	 * values. The full list, category tags included, is then passed to the tag input.
	 */
	public void tags( List<Tag> values ) {
		
		course.value( Tag.findToken( Tag.valuesCourse, values ) );
		mainIngredient.value( Tag.findToken( Tag.valuesMainIngredient, values ) );
		cookingMethod.value( Tag.findToken( Tag.valuesCookingMethod, values ) );
		
		tagInput.set( values );
	}

	@Override
	public String getTitle() {
		return activity.getString( R.string.title_recipe_info );
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_action_tags;
	}
}
