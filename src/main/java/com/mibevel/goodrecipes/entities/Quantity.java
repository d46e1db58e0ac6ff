/*
 * Splits an amount such as "2 cups" into a Fraction and a units string, then classifies the units
 * through Converter factors, trying weight before volume. The no-arg constructor leaves dim at
 * ERROR.
 */
package com.mibevel.goodrecipes.entities;

import com.mibevel.goodrecipes.Converter;

public class Quantity {

    public enum Dimension {
        NONE,
        WEIGHT,
        VOLUME,
        UNKNOWN,
        ERROR
    }

    public String text;
    public Fraction fraction;
    public String units;

    public float factor;
    public Dimension dim;

    public Quantity() {
        dim = Dimension.ERROR;
    }

    public Quantity( String string ) {

        text = string;

        String[] rest = {""};

        try {
            // Text with no leading number, such as "pinch", throws here after rest[0] is set, so
            // the amount becomes 1 and "pinch" becomes the units.
            fraction = Fraction.parse( string.trim(), rest );
        } catch (NumberFormatException e) {
            fraction = new Fraction( 1 );
        }

        units = rest[0].trim();

        factor = Converter.INSTANCE.getFactor( units, Dimension.WEIGHT );
        // A zero factor counts as no match; unknown units fall back to factor 1.
        if (factor != 0) {
            dim = Dimension.WEIGHT;
        } else {
            factor = Converter.INSTANCE.getFactor( units, Dimension.VOLUME );
            if (factor != 0) {
                dim = Dimension.VOLUME;
            } else {
                dim = Dimension.UNKNOWN;
                factor = 1;
            }
        }
    }
}
