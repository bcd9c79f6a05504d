package com.lanbevio.util;

/**
 * Utility class for operations relating to Modulus 11 check 
 * digit calculation (eg ISBN)
 */
public class Modulus11Utils {

    /**
     * Calculates a Modulus 11 check digit for a given identifier (eg. ISBN)
     *
     * @param identifier  An identifier without a check digit.
     * @return                 The modulus 11 check digit.
     */
    public static char calculateCheckDigit( String identifier) {
        identifier = identifier.toUpperCase();
        int weight = 0;
        
        // get rid of any non-numeric characters
        identifier = StringUtils.filter( identifier, "0123456789");
        
        try {
            int total = 0;
            for ( int i = 0; i < identifier.length(); i++) {
                // Only digits are weighted, because any X, hyphen or space was filtered out.
                // Weights run from length+1 down to 2, so a 9-digit body gets 10..2: "030640615"
                // sums to 130, 130 % 11 = 9, and 11 - 9 gives check digit '2'.
                weight = identifier.length() - i + 1;
                char ch = identifier.charAt( i);
                total += (ch - '0') * weight;
            }
            
            int modulus = total % 11;
            // A remainder of 0 gives '0' rather than 11, and a remainder of 1 gives 10, written
            // 'X'. Input with no digits sums to 0 and yields '0'.
            if ( modulus == 0) {
                return '0';
            }
            
            modulus = 11 - modulus;
            if ( modulus == 10) {
                return 'X';
            }
            else {
                return (char)( modulus + '0');
            }
        }
        catch ( NumberFormatException e) {
            throw new ImpossibleException( e);
        }
    }
    
    /**
     * Returns whether or not the check digit for the specified identifier (eg. ISBN) 
     * is correct
     *
     * @param identifier  The identifier to validate.
     * @return                 true iff the check digit on the number is correct
     */
    public static boolean isCheckDigitCorrect( String identifier) {
        identifier = identifier.toUpperCase();
        
        // get rid of any characters other than digits and X
        identifier = StringUtils.filter( identifier, "0123456789X");
        
        // The last kept character is the check digit. If nothing is left after filtering,
        // charAt(-1) throws StringIndexOutOfBoundsException.
        char actualCheckDigit = identifier.charAt( identifier.length() - 1);
        char calculatedCheckDigit = calculateCheckDigit( StringUtils.truncate( identifier, identifier.length() - 1));
        return ( actualCheckDigit == calculatedCheckDigit);
    }

    /**
     * Determines if the specified string is an ISBN.
     *
     * @param isbn an identifier to validate.
     * @return     true if the specified string is an ISBN
     */
    public static boolean isISBN( String isbn) {
        isbn = isbn.toUpperCase();
        if ( isbn.startsWith( "ISBN")) {
            isbn = isbn.substring( "ISBN".length());
        }
        // Upper-casing makes the prefix match case-insensitive. This checks only the characters
        // and a count of ten digits or X, not the check digit or where an X sits.
        return ( StringUtils.containsOnly( isbn, "0123456789- X", false) && ( StringUtils.filter( isbn, "0123456789X").length() == 10));
    }

}
