/*
 * Stores a rational number as numerator n and denominator d, reduced by their greatest common
 * divisor on construction. Values come from floats through a continued-fraction approximation with
 * small denominators, or from text through a pattern that accepts integers, decimals, plain or
 * mixed fractions and the ¼ ½ ¾ glyphs. They leave through toFloat, or through toString, which
 * prints small denominators as mixed fractions with glyphs and larger ones as rounded decimals.
 * Multiplication returns new reduced instances, and the fields are final.
 */
package com.mibevel.goodrecipes.entities;

import java.text.DecimalFormatSymbols;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Fraction {

    /**
     * The cap bounds the float approximation's denominator and is also the point above which
     * toString prints decimals; its inverse is the relative-error tolerance.
     */
    private static final int MAX_DENUMENATOR = 12;
    private static final float INV_MAX_DENUMENATOR = 1f / MAX_DENUMENATOR;

    public final int n;
    public final int d;

    /**
     * The locale's separator is swapped for '.' before parsing, so input typed with a comma still
     * matches the pattern.
     */
    private static char decimal = new DecimalFormatSymbols().getDecimalSeparator();

    /**
     * Rounds the value, then expands it as a continued fraction, taking each quotient from the
     * reciprocal of the fractional part. It stops when the relative error is within 1/12 or the
     * denominator reaches 12. For 0.5, rounding gives 1 with error 0.5, so z becomes 2 and d
     * becomes 2; n is then 1 with error 0, and the result is 1/2.
     */
    public static Fraction valueOf(float value) {

        if (value == 0)
            return new Fraction( 0);

        int prevD = 0;
        int lastD = 1;
        float z = value;

        int d = 1;
        int n = Math.round( value );
        float epsilon = Math.abs( (float)n/d - value );

        // Continued fraction expansion until the relative error is small enough
        while ((epsilon/value) > INV_MAX_DENUMENATOR) {

            z = 1 / (z % 1);
            lastD = Math.round( z ) * d + prevD;
            int tmp = (int)z * d + prevD;
            prevD = d;
            d = tmp;

            if (d >= MAX_DENUMENATOR)
                break;

            n = Math.round( value * d );
            epsilon = Math.abs( (float)n / d - value );
        }

        // The numerator is recomputed for the returned denominator: for 0.333, lastD is 3 and
        // round(0.999) gives 1/3.
        n = Math.round( value * lastD );

        return new Fraction( n, lastD );
    }

    /**
     * Any text left after the number throws NumberFormatException, so "2 cups" fails while "2 1/2"
     * gives 5/2.
     */
    public static Fraction valueOf( String string ) {
        String[] rest = {""};

        Fraction f = parse( string, rest );

        if (rest[0].equals( "" ))
            return f;
        else
            throw new NumberFormatException();
    }

    public Fraction( int value ) {
        this( value, 1 );
    }

    /**
     * Because gcd returns 1 when either argument is 0, a zero numerator keeps its denominator.
     */
    public Fraction( int numerator, int denumenator ) {
        int gcd = gcd( numerator, denumenator );
        n = numerator / gcd;
        d = denumenator / gcd;
    }

    public Fraction( int integer, int numerator, int denumenator ) {
        this( integer * denumenator + numerator, denumenator );
    }

    @Override
    public boolean equals( Object val ) {
        if (this == val)
            return true;
        else if (val instanceof Integer)
            return n == (Integer)val && d == 1;
        else if (val instanceof Fraction) {
            Fraction f = (Fraction)val;
            return n == f.n && d == f.d;
        } else
            return false;
    }

    public Fraction mult( int i ) {
        return new Fraction( n * i, d );
    }

    public Fraction mult ( float f ) {
        return mult( valueOf( f ) );
    }

    public Fraction mult( Fraction val ) {
        return new Fraction( n * val.n, d * val.d );
    }

    @Override
    public String toString() {
        if (n == 0)
            return "0";
        else if (d == 1)
            return "" + n;
        else if (d > MAX_DENUMENATOR) {
            int i = n / d;
            if (i == 0)
                return String.format( "%.3f", toFloat() );
            else if (i < 10)
                return String.format( "%.2f", toFloat() );
            else if (i < 100)
                return String.format( "%.1f", toFloat() );
            else
                return String.format( "%.0f", toFloat() );
        } else {
            int i = n / d;
            String f = slashToSymbol( n % d + "/" + d );
            return (i > 0 ? Integer.toString( i ) + " " : "") + f;
        }
    }

    public float toFloat() {
        return (float)n / d;
    }

    /**
     * Reads a number from the start of the string and stores the unconsumed tail in rest[0]. Every
     * part of the pattern is optional, so find matches at least the empty prefix. When no group is
     * set, Integer.valueOf(null) throws NumberFormatException, and by then rest[0] already holds
     * the whole string.
     */
    public static Fraction parse( String string, String[] rest ) {

        // Supported formats:
        //
        // Integer (1, 2, 3...)
        // Decimal (1.1, 1.25, .5 etc.)
        // Fraction with optional integer part (1/2, 1/8, 3 1/4 etc.)
        //
        // Unicode fractions are expanded to 1/4, 1/2 and 3/4

        string = symbolToSlash( string.replace( decimal, '.' ) );

        // Group 1 is an integer not followed by a slash, so the "1" in "1/2" goes to group 2. Its
        // digits are taken whole, so "12/3" is not split into 1 and 2/3. Groups 2 and 3 hold a
        // fraction and group 4 holds decimal digits.
        Matcher matcher = Pattern.compile(

                "(\\d++(?! */))?(?: *(?:(\\d+) */ *(\\d+))" +
                "|" +
                "\\.(\\d+))?"
                
        ).matcher( string );

        if (matcher.find()) {
            rest[0] = string.substring( matcher.end() );
        } else
            throw new NumberFormatException();

        String integer = matcher.group( 1 );

        String decimalStr = matcher.group( 4 );
        // Decimal digits become a numerator over 10 to the digit count: "1.25" gives 1, 25, 100,
        // reduced to 5/4, and ".5" gives 1/2.
        if (decimalStr != null) {
            // Dot separated value
            int numerator = Integer.valueOf( decimalStr );
            int denumenator = 1;
            for (int i=0; i < decimalStr.length(); i++) {
                denumenator *= 10;
            }
            return new Fraction( integer != null ? Integer.valueOf( integer ) : 0, numerator, denumenator );
        }

        String numerator = matcher.group( 2 );
        String denumenator = matcher.group( 3 );
        
        if (numerator == null) {
            return new Fraction( Integer.valueOf( integer ) );
        } else {
            return new Fraction(
                    integer != null ? Integer.valueOf( integer ) : 0,
                    Integer.valueOf( numerator ),
                    Integer.valueOf( denumenator) );
        }
    }

    private static String slashToSymbol( String str ) {
        return str.replace( "1/4", "¼" )
                .replace( "1/2", "½" )
                .replace( "3/4", "¾" );
    }

    private static String symbolToSlash( String str ) {
        // The leading space keeps "2½" as the mixed 2 1/2 rather than 21/2.
        return str.replace( "¼", " 1/4" )
                .replace( "½", " 1/2" )
                .replace( "¾", " 3/4" );
    }

    /**
     * Binary GCD, which strips shared factors of two and halves odd differences: gcd(6,4) =
     * 2*gcd(3,2) = 2*gcd(3,1) = 2*gcd(1,1) = 2.
     */
    private static int gcd( int u, int v ) {
        if (u == 0 || v == 0)
            return 1;

        if (u == v)
            return u;

        if (u % 2 == 0)
            return (v % 2 == 0) ? 2 * gcd( u / 2, v / 2 ) : gcd( u / 2, v );
        else
        if (v % 2 == 0)
            return gcd( u, v / 2 );
        else
        if (u >= v)
            return gcd( (u - v) / 2, v );
        else
            return gcd( (v - u) / 2, u );
    }
}
