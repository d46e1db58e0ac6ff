package com.mibevel.goodrecipes.entities;

/**
 * One ingredient line of a recipe: a name and its quantity text, such as "200 g". value holds the
 * parsed quantity once eval has run.
 */
public class Ingredient {

    public String name;
    public String quantity;
    public Quantity value;

    public Ingredient( String name, String quantity ) {
        this.name = name;
        this.quantity = quantity;
    }

    /**
     * Parses quantity into value, which the unit conversion and scaling read, and returns it.
     */
    public Quantity eval() {
        value = new Quantity( quantity );
        return value;
    }
}
