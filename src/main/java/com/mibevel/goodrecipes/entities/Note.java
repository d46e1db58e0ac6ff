/*
 * Holds one note's text with its id and recID, all public and settable.
 */
package com.mibevel.goodrecipes.entities;

public class Note {

    public long id;
    public long recID;
    public String text;

    public Note( long id, long recID, String text ) {
        this.id = id;
        this.recID = recID;
        this.text = text;
    }
}
