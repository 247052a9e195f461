package com.bravimex.weatherlive.ads;

/**
 * Ad kinds; AdPrefs.parseAdList matches entry types against these names.
 */
public enum  AdType {
    None,AdMobNativeAdvanced
}
