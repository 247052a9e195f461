/*
 * Base for one ad unit's load. It holds the context, unit id, outside callback, a width limit and
 * a loaded flag, and subclasses supply the actual loading. An enabled flag is kept in the private
 * "ads_config" preferences, keyed by the runtime subclass's simple name and defaulting to true.
 */
package com.bravimex.weatherlive.ads;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdTask {
    /**
     * Subclasses set this through setLoaded when a request finishes.
     */
    private boolean loaded = false;
    protected AdLoadListener callback;
    protected String unitId;
    protected Context context;
    /**
     * Zero means no limit; AdMobNativeTask uses it only when it is positive.
     */
    protected int maxWidth;

    protected AdTask(Context context, String unitId) {
        this.unitId = unitId;
        this.context = context;
    }

    public abstract AdType getType();

    public String getUnitId() {
        return unitId;
    }

    public boolean getLoaded() {
        return loaded;
    }

    /**
     * Because the key is the class's simple name, every instance of one subclass shares a single
     * flag.
     */
    public boolean isEnabled() {
        return context.getSharedPreferences("ads_config", Context.MODE_PRIVATE).getBoolean(getClass().getSimpleName(), true);
    }

    public void setCallback(AdLoadListener callback) {
        this.callback = callback;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences.Editor edit = context.getSharedPreferences("ads_config",
                Context.MODE_PRIVATE).edit();
        edit.putBoolean(getClass().getSimpleName(), enabled);
        // commit writes synchronously, so the flag is on disk before this returns.
        edit.commit();
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public abstract void load(AdTaskListener listener);

    public abstract boolean isReady();

    public abstract void clearListener();

    public abstract void destroy();
}
