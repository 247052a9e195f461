package com.common.upgrade.bean;

/**
 * The version name in one language: region is the language code, value the name.
 */
public class LanguageVersionInfo {
    /**
     * Has setters only; no getter reads region or value back.
     */
    private String region;
    private String value;

    public void setRegion(String region) {
        this.region = region;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
