/*
 * Builds a grouped number pattern with the requested count of fixed fraction digits.
 */
package com.teltevo.tallerbike.config;

public class CurrencyFormatConstant {
    public static String getDecimalFormatNumber(int decimal_point_number){
        String fminimum = "";

        if(decimal_point_number==0){
            fminimum="###,##0";
        }else{
            fminimum="###,##0.0";
        }

        // Adds the digits after the first, so 3 gives ###,##0.000; a negative count skips the loop
        // and keeps one digit.
        for(int i = 1; i<decimal_point_number ; i++){
            fminimum = fminimum+"0";
        }

        return fminimum;
    }
}
