/*
 * A plain holder for twelve configuration entries, each wrapped in a BooleanElement, LongElement
 * or StringElement. Each field has one getter and one setter, and the class has no other logic.
 */
package com.bravimex.weatherlive.config;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;

/**
 * Every field starts null and stays null until its setter runs, so callers must handle a null
 * getter result.
 */
public class NWConfigsData {

    /**
     * Setters store the reference they are given and getters return that same reference, not a
     * copy.
     */
    private StringElement adsOrderList;
    private LongElement autoUpdateDur;
    private BooleanElement isShowAds;
    private LongElement openScreenAdDur;
    private StringElement openScreenAdList;
    private LongElement blockAdDurAfterClick;
    private BooleanElement isShowACLink;
    private StringElement luckAdText;
    private StringElement luckAdUrl;
    /**
     * This LongElement is separate from the long that ConfigPreferences.setNotificationDur stores;
     * nothing in this class links the two.
     */
    private LongElement notificationDur;
    private BooleanElement adShake;
    private BooleanElement adFastShow;

    public BooleanElement getAdFastShow() {
        return adFastShow;
    }

    public BooleanElement getAdShake() {
        return adShake;
    }

    public StringElement getAdsOrderList() {
        return adsOrderList;
    }


    public LongElement getAutoUpdateDur() {
        return autoUpdateDur;
    }

    public LongElement getBlockAdDurAfterClick() {
        return blockAdDurAfterClick;
    }


    /**
     * The "is" prefix is part of the getter names, so bean introspection sees these getters as
     * properties named isShowACLink and isShowAds.
     */
    public BooleanElement getIsShowACLink() {
        return isShowACLink;
    }

    public BooleanElement getIsShowAds() {
        return isShowAds;
    }

    public StringElement getLuckAdText() {
        return luckAdText;
    }

    public StringElement getLuckAdUrl() {
        return luckAdUrl;
    }

    public LongElement getNotificationDur() {
        return notificationDur;
    }

    public LongElement getOpenScreenAdDur() {
        return openScreenAdDur;
    }

    public StringElement getOpenScreenAdList() {
        return openScreenAdList;
    }


    /**
     * Setters accept null, which puts the entry back to its unset state.
     */
    public void setAdFastShow(BooleanElement adFastShow) {
        this.adFastShow = adFastShow;
    }


    public void setAdShake(BooleanElement adShake) {
        this.adShake = adShake;
    }

    public void setAdsOrderList(StringElement adsOrderList) {
        this.adsOrderList = adsOrderList;
    }

    public void setAutoUpdateDur(LongElement autoUpdateDur) {
        this.autoUpdateDur = autoUpdateDur;
    }

    public void setBlockAdDurAfterClick(LongElement blockAdDurAfterClick) {
        this.blockAdDurAfterClick = blockAdDurAfterClick;
    }

    public void setIsShowACLink(BooleanElement isShowACLink) {
        this.isShowACLink = isShowACLink;
    }

    public void setIsShowAds(BooleanElement isShowAds) {
        this.isShowAds = isShowAds;
    }

    public void setLuckAdText(StringElement luckAdText) {
        this.luckAdText = luckAdText;
    }

    public void setLuckAdUrl(StringElement luckAdUrl) {
        this.luckAdUrl = luckAdUrl;
    }

    public void setNotificationDur(LongElement notificationDur) {
        this.notificationDur = notificationDur;
    }

    public void setOpenScreenAdDur(LongElement openScreenAdDur) {
        this.openScreenAdDur = openScreenAdDur;
    }

    public void setOpenScreenAdList(StringElement openScreenAdList) {
        this.openScreenAdList = openScreenAdList;
    }

}
