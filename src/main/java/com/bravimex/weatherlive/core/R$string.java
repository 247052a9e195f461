package com.bravimex.weatherlive.core;

/**
 * Holds the generated resource id for the app name string; ids are assigned by the resource build,
 * so the number is not edited by hand.
 */
public final class R$string {
    public static final int app_name = 2131558430;

    private R$string() {
    }
}
