/*
 * Holds one recipe's fields and moves them between an XML element, shareable plain text and a
 * styled tag summary. setXML fills the fields from the element's attributes and its directions,
 * ingredient and tags children. getXML writes them back and also adds note children. The no-arg
 * constructor sets the defaults both rely on. splitText derives steps from the directions text.
 * getTagsString, which getTextToShare also uses, turns tags into category labels through Tag's
 * predefined arrays, with clickable spans for the rest.
 */
package com.mibevel.goodrecipes.entities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mibevel.goodrecipes.Cookbook;
import com.mibevel.goodrecipes.CookingTime;
import com.mibevel.goodrecipes.IndexActivity;
import com.mibevel.goodrecipes.R;
import com.mibevel.goodrecipes.RecipeListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Recipe {

    /**
     * In XML, ZERO marks an unset yield or time; NOT_SET is the in-memory empty value and also the
     * empty image attribute.
     */
    public static String ZERO = "0";
    public static String NOT_SET = "";

    // XML tags
    private static String TAG_DIRECTIONS = "directions";
    private static String TAG_INGREDIENT = "ingredient";
    private static String TAG_TAGS = "tags";
    private static String TAG_NOTE = "note";

    private static String ATR_NAME = "name";
    private static String ATR_IMAGE = "image";
    private static String ATR_YIELD = "serves";
    private static String ATR_TIME = "time";
    private static String ATR_RATING = "rating";
    private static String ATR_QUANTITY = "quantity";

    public long id;
    public String name;
    public Bitmap image;
    public Uri imageURI;
    public int rating;
    public String yield;
    public String time;
    public List<Ingredient> ingredients;
    public List<Note> notes;
    public List<Tag> tags;
    public String text;
    public List<String> steps;
    public Fraction scale;

    /**
     * Lists start empty and scale starts at 1, so setXML can append to the lists directly.
     */
    public Recipe() {
        id = -1;
        name = "";
        imageURI = null;
        rating = 0;
        yield = "";
        time = "";
        ingredients = new ArrayList<Ingredient>();
        notes = new ArrayList<Note>();
        tags = new ArrayList<Tag>();
        text = "";
        scale = new Fraction( 1 );
    }

    public Recipe( Element element ) {
        this();
        setXML( element );
    }

    /**
     * The element must contain directions and tags children; if either is missing, item(0) is null
     * and getTextContent throws NullPointerException. A missing or non-integer rating makes
     * parseInt throw NumberFormatException, because getAttribute yields "" for an absent
     * attribute.
     */
    public void setXML( Element element ) {

        name = element.getAttribute( ATR_NAME );
        rating = Integer.parseInt( element.getAttribute( ATR_RATING ) );
        yield = element.getAttribute( ATR_YIELD );

        if (yield.equals( ZERO ))
            yield = NOT_SET;

        String tmpTime = element.getAttribute( ATR_TIME );
        if (tmpTime.equals( ZERO )) {
            time = NOT_SET;
        } else {
            // An integer is formatted as a cooking time with the shared Cookbook context; any
            // other text is kept as it is.
            try {
                time = CookingTime.toString( Cookbook.INSTANCE.context, Integer.valueOf( tmpTime ) );
            } catch (NumberFormatException e) {
                time = tmpTime;
            }
        }

        String tmpURI = element.getAttribute( ATR_IMAGE );
        if (tmpURI.equals( NOT_SET )) {
            imageURI = null;
        } else
        if (tmpURI.charAt( 0 ) == '@') {
            imageURI = Uri.parse( "file://" + Environment.getExternalStorageDirectory() +
                    "/" + tmpURI.substring( 1 ) );
        } else {
            imageURI = Uri.parse( tmpURI );
        }

        // getElementsByTagName searches all descendants, and only the first match is used.
        Element directionsNode = (Element)element.getElementsByTagName( TAG_DIRECTIONS ).item( 0 );
        text = directionsNode.getTextContent();

        NodeList ingredientList = element.getElementsByTagName( TAG_INGREDIENT );
        for (int i=0; i < ingredientList.getLength(); i++) {
            Element node = (Element)ingredientList.item( i );
            ingredients.add(
                    new Ingredient( node.getAttribute( ATR_NAME ), node.getAttribute( ATR_QUANTITY ) ) );
        }

        String tagsData = ((Element)element.getElementsByTagName( TAG_TAGS ).item( 0 )).getTextContent();
        // Splitting empty text yields one empty string, so this check leaves tags empty. Tokens
        // are not trimmed, so "a, b" gives "a" and " b".
        String[] tagsStr = tagsData.split( "," );
        if (!tagsStr[0].equals( NOT_SET )) {
            for (int i=0; i < tagsStr.length; i++) {
                tags.add( new Tag( tagsStr[i] ) );
            }
        }
    }

    /**
     * Children are appended to whatever the element already holds. Time is written as its stored
     * display string, and an unset yield as "" rather than ZERO.
     */
    public void getXML( Element element ) {

        Document doc = element.getOwnerDocument();

        element.setAttribute( ATR_NAME, name );
        element.setAttribute( ATR_IMAGE, imageURI != null ? imageURI.toString() : NOT_SET );
        element.setAttribute( ATR_YIELD, yield );
        element.setAttribute( ATR_TIME, time );
        element.setAttribute( ATR_RATING, Integer.toString( rating ) );

        Element directionsNode = (Element)element.appendChild( doc.createElement( TAG_DIRECTIONS ) );
        directionsNode.setTextContent( text );

        for (int i=0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get( i );
            Element ingredientNode = (Element)element.appendChild( doc.createElement( TAG_INGREDIENT ) );
            ingredientNode.setAttribute( ATR_NAME, ingredient.name );
            ingredientNode.setAttribute( ATR_QUANTITY, ingredient.quantity );
        }

        for (int i=0; i < notes.size(); i++) {
            Note note = notes.get( i );
            Element noteNode = (Element)element.appendChild( doc.createElement( TAG_NOTE ) );
            noteNode.setTextContent( note.text );
        }

        // Tokens are joined with bare commas, the form that setXML splits.
        StringBuilder builder = new StringBuilder();
        for (int i=0; i < tags.size(); i++) {
            builder.append( (i > 0 ? "," : "") + tags.get( i ).token );
        }
        Element tagsNode = (Element)element.appendChild( doc.createElement( TAG_TAGS ) );
        tagsNode.setTextContent( builder.toString() );
    }

    /**
     * Splits the directions on runs of two or more newlines, so "a\n\nb\n\n\nc" gives three steps.
     * Arrays.asList returns a fixed-size list backed by the array, and steps stays null until this
     * runs.
     */
    public void splitText() {
        String[] tmp = text.split( "\n\n+" );
        steps = Arrays.asList( tmp );
    }

    /**
     * The text runs in this order: the upper-cased name, yield and time lines, the tag summary,
     * bulleted ingredients with " — quantity" when set, the directions, and finally the notes
     * after a dashed separator. Each optional block is followed by a blank line only when it
     * appears.
     */
    public String getTextToShare( Context context ) {

        final String LN = "\n";
        final String SEP = "---------------------------";
        final String TAB = "• ";
        final String DASH = " — ";

        StringBuilder builder = new StringBuilder();

        builder.append( name.toUpperCase() + LN );
        builder.append( LN );

        if (yield.length() > 0 || time.length() > 0) {

            if (yield.length() > 0)
                builder.append( context.getString( R.string.yield ) + " " + yield + LN );

            if (time.length() > 0)
                builder.append( context.getString( R.string.cook_time ) + " " + time + LN );

            builder.append( LN );
        }

        // Calling toString keeps the text and drops the clickable spans.
        String tagString = getTagsString( context, tags ).toString();

        if (!tagString.equals( "" )) {
            builder.append( tagString + LN );
            builder.append( LN );
        }

        if (ingredients.size() > 0) {
            builder.append( context.getString( R.string.title_ingredients ) + LN );
            for (int i=0; i < ingredients.size(); i++) {
                Ingredient ingredient = ingredients.get( i );
                builder.append( TAB + ingredient.name );
                if (!ingredient.quantity.equals( "" ))
                    builder.append( DASH + ingredient.quantity );
                builder.append( LN );
            }
            builder.append( LN );
        }

        builder.append( text + LN );

        if (notes.size() > 0) {
            builder.append( LN + SEP + LN );
            for (int i=0; i < notes.size(); i++) {
                builder.append( LN + notes.get( i ).text + LN );
            }
        }

        return builder.toString();
    }


    /**
     * Builds "<label> VALUE" for the course, main ingredient and cooking method found in tags,
     * joins these with ", " and capitalises the first character. After "; " it appends the
     * uncategorized label, then each remaining token upper-cased inside a brown TagSpan. It loads
     * Tag's arrays first because every lookup reads them.
     */
    public static Spannable getTagsString( Context context, List<Tag> tags ) {

        Tag.initPredefined( context );

        ArrayList<String> labels = new ArrayList<String>();
        String tmp;

        tmp = Tag.course( tags );
        if (tmp != null)
            labels.add( context.getString( R.string.tag_course ) + " " + tmp.toUpperCase() );

        tmp = Tag.mainIngredient( tags );
        if (tmp != null)
            labels.add( context.getString( R.string.tag_main_ingredient ) + " " + tmp.toUpperCase() );

        tmp = Tag.cookingMethod( tags );
        if (tmp != null)
            labels.add( context.getString( R.string.tag_cooking_method ) + " " + tmp.toUpperCase() );

        SpannableStringBuilder builder = new SpannableStringBuilder( TextUtils.join( ", ", labels ) );

        if (builder.length() > 0) {
            String firstCharacter = String.valueOf( builder.charAt( 0 ) ).toUpperCase( );
            builder.replace( 0, 1, firstCharacter );
        }

        List<Tag> uncathegorized = Tag.uncathegorized( tags );
        String token;
        if (uncathegorized.size() > 0) {
            if (builder.length() > 0)
                builder.append( "; " );
            builder.append( context.getString( R.string.tag_uncathegorized ) + " " );
            int spanColor = context.getResources().getColor( R.color.brown );

            for (int i=0; i < uncathegorized.size(); i++) {
                int prevLength;
                if (i > 0)
                    builder.append( ", " );
                token = uncathegorized.get( i ).token;
                // The span runs from the token's start offset to the new end, so it excludes the
                // separating comma.
                prevLength = builder.length();
                builder.append( token.toUpperCase() );
                builder.setSpan( new TagSpan( token, spanColor ), prevLength, builder.length(), 0 );
            }
        }

        return builder;
    }

    /**
     * The span keeps the token as stored, not the upper-cased text it covers.
     */
    private static class TagSpan extends ClickableSpan {

        private String tag;
        private int color;

        public TagSpan( String tag, int color ) {
            this.tag = tag;
            this.color = color;
        }

        @Override
        public void updateDrawState( TextPaint tp ) {
            tp.setColor( color );
        }

        @Override
        public void onClick( View v ) {
            Context context = v.getContext();
            Intent intent = new Intent( context, IndexActivity.class );
            intent.putExtra( RecipeListActivity.TAGS, new String[] { this.tag } );
            intent.putExtra( RecipeListActivity.CONTAINS, "" );
            context.startActivity( intent );
        }
    }
}
