package com.common.upgrade.bean;

/**
 * What is new, in one language: region is the language code, value the text.
 */
public class LanguageDescriptionInfo {
    /**
     * UpgradeManager.description compares this with Locale.getDefault().getLanguage(), so it must
     * be a bare language code such as "fr".
     */
    private String region;
    private String value;

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
