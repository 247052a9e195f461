/*
 * Fields keep the server's text: version and originVersion are version codes as strings, and
 * mustUpdate is a boolean as a string, so callers parse them. Several fields have setters only and
 * are written by the parser without being read here.
 */
package com.common.upgrade.bean;

import java.util.List;

/**
 * A newer version the upgrade server offers (see UpgradeInfoParser for the JSON fields), and the version it
 * replaces.
 */
public class UpgradeInfo {
    private String url;
    /**
     * UpgradeManager reads this with Long.parseLong as the check's flag, so it must be numeric
     * text.
     */
    private String version;
    private String result;
    private String versionName;
    /**
     * Read with Boolean.parseBoolean: only "true" in any case makes the update forced; null or
     * other text leaves it optional.
     */
    private String mustUpdate;
    private String md5;
    private String key;
    private String gpKey;
    private boolean jumpGp;
    /**
     * Not a JSON field; UpgradeRequest.execute sets it to the version code it sent.
     */
    private String originVersion;
    private List<LanguageVersionInfo> languagesVersionInfos;
    /**
     * May be null, in which case the dialog shows no text. When no entry matches the user's
     * language, the first entry is used, so a non-null list needs at least one entry.
     */
    private List<LanguageDescriptionInfo> languagesDescriptionInfos;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    // "true" when the app must not be used without the new version
    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    // The package the new version installs as.
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGpKey(String gpKey) {
        this.gpKey = gpKey;
    }

    public void setJumpGp(boolean jumpGp) {
        this.jumpGp = jumpGp;
    }

    // The version code the app runs now.
    public String getOriginVersion() {
        return originVersion;
    }

    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    public void setLanguagesVersionInfos(List<LanguageVersionInfo> languagesVersionInfos) {
        this.languagesVersionInfos = languagesVersionInfos;
    }

    public List<LanguageDescriptionInfo> getLanguagesDescriptionInfos() {
        return languagesDescriptionInfos;
    }

    public void setLanguagesDescriptionInfos(List<LanguageDescriptionInfo> languagesDescriptionInfos) {
        this.languagesDescriptionInfos = languagesDescriptionInfos;
    }
}
