/*
 * Tags compare and hash by token alone. Three predefined categories (course, main ingredient and
 * cooking method) are loaded once from resources into static value arrays with parallel label
 * arrays. initPredefined must run before the lookups, which otherwise fail on null arrays once any
 * tag is passed. course, mainIngredient and cookingMethod return the label of the first matching
 * tag, and uncathegorized returns the tags that match none of the categories.
 */
package com.mibevel.goodrecipes.entities;

import android.content.Context;
import android.content.res.Resources;

import com.mibevel.goodrecipes.R;

import java.util.ArrayList;
import java.util.List;

public class Tag {

    public long id;
    public long recID;
    public String token;

    public static String[] valuesCourse;
    public static String[] labelsCourse;
    public static String[] valuesMainIngredient;
    public static String[] labelsMainIngredient;
    public static String[] valuesCookingMethod;
    public static String[] labelsCookingMethod;

    public Tag( String token ) {
        this.token = token;
    }

    @Override
    public boolean equals( Object o ) {
        if (this == o)
            return true;
        else if (!(o instanceof Tag))
            return false;

        Tag other = (Tag)o;
        return other.token.equals( token );
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    /**
     * Loads the arrays only on the first call; later calls return at once, even with another
     * context, so the arrays keep the strings from that first load.
     */
    public static void initPredefined( Context context ) {
        if (initialized)
            return;
        initialized = true;

        Resources res = context.getResources();

        valuesCourse = res.getStringArray( R.array.tagv_courses );
        labelsCourse = res.getStringArray( R.array.tagl_courses );
        valuesMainIngredient = res.getStringArray( R.array.tagv_main_ingredients );
        labelsMainIngredient = res.getStringArray( R.array.tagl_main_ingredients );
        valuesCookingMethod = res.getStringArray( R.array.tagv_cooking_methods );
        labelsCookingMethod = res.getStringArray( R.array.tagl_cooking_methods );
    }

    private static boolean initialized = false;

    /**
     * Scans tags in list order and returns the index in tokens of the first tag found there, so
     * tag order decides: tokens [a, b] with tags [b, a] gives 1.
     */
    private static int indexOf( String[] tokens, List<Tag> tags ) {
        for (Tag tag : tags) {
            String token = tag.token;
            for (int i=0; i < tokens.length; i++) {
                if (tokens[i].equals( token ))
                    return i;
            }
        }
        return -1;
    }

    /**
     * labels must run parallel to tokens, with the same index naming the same entry.
     */
    private static String findLabel( String[] tokens, String[] labels, List<Tag> tags ) {
        int i = indexOf( tokens, tags );
        return i >= 0 ? labels[i] : null;
    }

    public static String findToken( String[] tokens, List<Tag> tags ) {
        int i = indexOf( tokens, tags );
        return i >= 0 ? tokens[i] : null;
    }

    public static String course( List<Tag> tags ) {
        return findLabel( valuesCourse, labelsCourse, tags );
    }

    public static String mainIngredient( List<Tag> tags ) {
        return findLabel( valuesMainIngredient, labelsMainIngredient, tags );
    }

    public static String cookingMethod( List<Tag> tags ) {
        return findLabel( valuesCookingMethod, labelsCookingMethod, tags );
    }

    /**
     * Keeps, in their order, the tags whose token appears in none of the three value arrays; a
     * match in any category moves on to the next tag.
     */
    public static List<Tag> uncathegorized( List<Tag> tags ) {
        ArrayList<Tag> cat = new ArrayList<Tag>();

        for (Tag tag : tags) {
            boolean found = false;
            String token = tag.token;

            for (int i=0; i < valuesCourse.length; i++) {
                if (valuesCourse[i].equals( token )) {
                    found = true;
                    break;
                }
            }
            if (found)
                continue;

            for (int i=0; i < valuesMainIngredient.length; i++) {
                if (valuesMainIngredient[i].equals( token )) {
                    found = true;
                    break;
                }
            }
            if (found)
                continue;

            for (int i=0; i < valuesCookingMethod.length; i++) {
                if (valuesCookingMethod[i].equals( token )) {
                    found = true;
                    break;
                }
            }
            if (found)
                continue;

            cat.add( tag );
        }

        return cat;
    }
}
