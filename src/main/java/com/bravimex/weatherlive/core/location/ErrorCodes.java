/*
 * Integer status codes used in location callbacks, with a switch that maps most of them back to
 * their constant names for logging. Failures are negative and OK is 1000. CONNECTION_ERROR (4102)
 * is different: LocationFinder passes it as the first argument of every onInfo call rather than as
 * an outcome.
 */
package com.bravimex.weatherlive.core.location;

public class ErrorCodes {

    private static final String EMPTY_LATITUDE = String.valueOf(Double.MIN_VALUE);
    private static final String EMPTY_LONGITUDE = String.valueOf(Double.MIN_VALUE);

    public static final int OK = 1000;
    public static final int CANCEL = -1001;
    public static final int UNKNOWN = -1000;
    public static final int LOCATION_UNAVAILABLE = -1003;
    public static final int ILLEGAL_ARGUMENT = -2000;
    public static final int ENCODING_ERROR = -2001;
    public static final int NETWORK_ON_MAIN_THREAD = -2002;
    public static final int PARSER_YAHOO_ERROR = -2003;
    public static final int NETWORK_ERROR = -2006;

    public static final int CONNECTION_ERROR = 4102;


    /**
     * A switch returns the constant's name, so getErrorName(-1003) gives "LOCATION_UNAVAILABLE".
     * Codes without a case leave result null, including CONNECTION_ERROR, so getErrorName(4102)
     * returns null and callers must handle a null name.
     */
    public static String getErrorName(int code) {
        String result = null;
        switch (code) {
            case OK:
                result = "OK";
                break;
            case CANCEL:
                result = "CANCEL";
                break;
            case NETWORK_ERROR:
                result = "NETWORK_ERROR";
                break;
            case LOCATION_UNAVAILABLE:
                result = "LOCATION_UNAVAILABLE";
                break;
            case UNKNOWN:
                result = "UNKNOWN";
                break;
            case ILLEGAL_ARGUMENT:
                result = "ILLEGAL_ARGUMENT";
                break;
            case NETWORK_ON_MAIN_THREAD:
                result = "NETWORK_ON_MAIN_THREAD";
                break;
            case PARSER_YAHOO_ERROR:
                result = "PARSER_YAHOO_ERROR";
                break;
            case ENCODING_ERROR:
                result = "ENCODING_ERROR";
                break;
        }
        return result;
    }

}
