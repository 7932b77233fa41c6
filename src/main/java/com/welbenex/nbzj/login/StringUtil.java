package com.welbenex.nbzj.login;

import java.math.BigDecimal;

public class StringUtil {

    /**
     * The whole number of a number given as text: "12345.0" gives "12345".
     */
    public static String doubleToLString(String value) {
        return new BigDecimal(value).toBigInteger().toString();
    }
}
