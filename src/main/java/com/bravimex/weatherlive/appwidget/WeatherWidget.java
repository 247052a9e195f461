/*
 * Renders a home-screen widget that shows the date and the current city's temperature and weather
 * icon, and keeps it current. Platform broadcasts arrive in onUpdate or onReceive, and both lead
 * to updateWidgets. That method builds the date layout with buildRemoteViews, fills in the weather
 * from the WeatherDatabase singleton in updateWeatherViews, attaches the click intents, and pushes
 * one RemoteViews to every placed instance. Icons become bitmaps here, and drawableToBitmap adds a
 * blurred drop shadow through createShadowBitmap. Instance lookups use getClass(), and getLayoutId
 * can be overridden, so a subclass draws its own layout and updates only its own widgets.
 */
package com.bravimex.weatherlive.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.bravimex.weatherlive.DetailActivity;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.util.BitmapUtils;
import com.bravimex.weatherlive.util.ProcessUtils;

import java.util.List;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * Returns a width×height ARGB bitmap with the source scaled into the top-left
     * (width-dx)×(height-dy) area, aspect ratio kept and centred there, over a blurred shadowColor
     * silhouette shifted by (dx, dy). Height comes before width in the parameters. Example: a
     * 48×48 source with dx=dy=2 is scaled to 46×46 at the origin, and its shadow is drawn from
     * (2,2), so the 2 px margin keeps the offset inside the bitmap.
     */
    private static Bitmap createShadowBitmap(Bitmap source, int height, int width, int shadowColor, int blurRadius, float dx, float dy) {
        // The mask only needs alpha, because the shadow takes its color from the paint when the
        // mask is drawn later.
        Bitmap mask = Bitmap.createBitmap(width, height, Config.ALPHA_8);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0.0F, 0.0F, source.getWidth(), source.getHeight()), new RectF(0.0F, 0.0F, width - dx, height - dy), ScaleToFit.CENTER);
        Matrix shadowMatrix = new Matrix(matrix);
        shadowMatrix.postTranslate(dx, dy);
        Canvas canvas = new Canvas(mask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(source, matrix, paint);
        // With SRC_OUT the shifted draw keeps its pixels only where the mask is still empty and
        // erases the unshifted draw that it covers, so the mask ends up mostly as the offset edge
        // of the silhouette.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_OUT));
        canvas.drawBitmap(source, shadowMatrix, paint);
        BlurMaskFilter blurFilter = new BlurMaskFilter(blurRadius, Blur.NORMAL);
        // The paint is rebuilt without the xfermode so the alpha-only mask is painted in
        // shadowColor and blurred by blurRadius, because an ALPHA_8 bitmap takes its color from
        // the paint.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(shadowColor);
        paint.setMaskFilter(blurFilter);
        paint.setFilterBitmap(true);
        Bitmap result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0.0F, 0.0F, paint);
        // The icon is drawn last with the unshifted matrix so it sits on top of its own shadow.
        canvas.drawBitmap(source, matrix, null);
        // Only the temporary mask is recycled; source is left untouched and the result belongs to
        // the caller.
        mask.recycle();
        return result;
    }

    /**
     * Sends taps on the date to the device calendar app, and falls back to the detail screen when
     * no activity handles MAIN with APP_CALENDAR.
     */
    private PendingIntent createCalendarPendingIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.APP_CALENDAR");
        PendingIntent pendingIntent;
        if (canResolveIntent(context, intent)) {
            // Activities started from a widget have no task of their own, so this flag is needed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);
        } else {
            pendingIntent = this.createDetailPendingIntent(context);
        }

        return pendingIntent;
    }

    /**
     * Both PendingIntents use request code 0, but they stay separate because their intents differ
     * in action and component.
     */
    private PendingIntent createDetailPendingIntent(Context context) {
        Intent intent = new Intent(context, DetailActivity.class);
        intent.setAction("com.bravimex.weatherlive.widget");
        intent.putExtra("app_launch_from", "widget");
        return PendingIntent.getActivity(context, 0, intent, ProcessUtils.PENDING_INTENT_FLAGS_MUTABLE);
    }

    /**
     * Puts the drawable into the view as a bitmap, and tints it to colorRes only when it is a
     * VectorDrawable; other drawables keep their own colors. The bitmap comes from BitmapUtils, so
     * unlike this class's drawableToBitmap, no drop shadow is added.
     */
    private void setTintedImage(Context context, RemoteViews remoteViews, int viewId, int drawableRes, int colorRes) {
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(drawableRes, null);
        if (drawable instanceof VectorDrawable) {
            // SRC_IN gives every opaque pixel the tint color while keeping the vector's alpha
            // shape.
            drawable.setColorFilter(res.getColor(colorRes), Mode.SRC_IN);
        }

        Bitmap bitmap = BitmapUtils.drawableToBitmap(drawable);
        remoteViews.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * Null stays null, and a BitmapDrawable returns its own bitmap, unchanged and without a
     * shadow. Any other drawable is rendered at its intrinsic size and wrapped with a black drop
     * shadow (blur 10, offset 2,2).
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable == null) {
            bitmap = null;
        } else if (drawable instanceof BitmapDrawable && ((BitmapDrawable)drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Config.ARGB_8888);
            } else {
                // Drawables with no intrinsic size, such as color drawables, report -1; a 1×1
                // bitmap keeps createBitmap from rejecting a zero or negative size.
                bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            // Height is passed before width to match createShadowBitmap's parameter order, so the
            // shadowed result has the same size as the rendered bitmap.
            bitmap = createShadowBitmap(bitmap, bitmap.getHeight(), bitmap.getWidth(), Color.BLACK, 10, 2.0F, 2.0F);
        }

        return bitmap;
    }

    /**
     * True when at least one installed activity matches; a null or empty list counts as
     * unresolvable.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean resolvable = false;
        // MATCH_ALL, so activities that are not default handlers also count.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
        if (activities != null && activities.size() > 0) {
            resolvable = true;
        }

        return resolvable;
    }

    /** The layout this provider draws into; WeatherTransparentWidget gives its own. */
    protected int getLayoutId() {
        return R.layout.widget_focus_2x2;
    }

    /**
     * Sets clock_dark to a localized weekday-month-day pattern for both the 12-hour and 24-hour
     * modes, so it shows the date whatever the user's time format is, and hides the city label.
     */
    public static RemoteViews buildRemoteViews(Context context, int layoutId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        String pattern;
        // From Android N the configuration holds a locale list whose first entry is the primary
        // locale; older versions have only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            pattern = DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().getLocales().get(0), "EEE, MMM d");
        } else {
            pattern = DateFormat.getBestDateTimePattern(context.getResources().getConfiguration().locale, "EEE, MMM d");
        }

        views.setCharSequence(R.id.clock_dark, "setFormat24Hour", pattern);
        views.setCharSequence(R.id.clock_dark, "setFormat12Hour", pattern);
        views.setViewVisibility(R.id.date_dark, View.VISIBLE);
        views.setViewVisibility(R.id.weather_city, View.GONE);
        return views;
    }

    /**
     * Fills the temperature and icon views from the stored weather of the current city. With no
     * current city or no stored weather, weatherCode stays 0 and the text reads "--°".
     */
    private void updateWeatherViews(Context context, RemoteViews remoteViews) {
        Resources res = context.getResources();
        WeatherResources weatherResources = WeatherResources.getInstance();
        WeatherDatabase weatherDatabase = WeatherDatabase.getInstance();
        PageInfo currentCity = weatherDatabase.getCurrentCity();
        WeatherInfo weatherInfo;
        if (currentCity != null) {
            weatherInfo = weatherDatabase.getWeatherInfo(currentCity.getCityId());
        } else {
            weatherInfo = null;
        }

        AppLog.info("MyWeatherWidget", "[updateWeatherViews], weatherInfo:" + weatherInfo);
        int weatherCode = 0;
        String temperatureText = "--\u00b0";
        if (weatherInfo != null) {
            String temperature = AppSettings.convertTemperatureString(weatherInfo.getTemperature(), context);
            // An empty converted string keeps the "--°" placeholder instead of showing a bare
            // degree sign.
            if (!TextUtils.isEmpty(temperature)) {
                temperatureText = AppSettings.formatIntegerWithUnit(temperature, "\u00b0");
            }

            weatherCode = Integer.valueOf(weatherInfo.getCondition().accCode);
        }

        remoteViews.setTextViewText(R.id.temperature_dark, temperatureText);
        remoteViews.setViewVisibility(R.id.temperature_dark, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.weather_layout, View.VISIBLE);
        int iconRes = weatherResources.getIconRes(weatherCode);
        // Code 0 means no data here, so the placeholder icon replaces whatever getIconRes returns
        // for 0.
        if (weatherCode == 0) {
            iconRes = R.drawable.ic_weather_background_init;
        }

        int color = weatherResources.getTemperatureColor(weatherCode, true);
        remoteViews.setViewVisibility(R.id.icon_bg, View.VISIBLE);
        // The main icon gets the drop-shadowed bitmap, while weather_icon_shadow gets a separate
        // copy tinted in the temperature color.
        Bitmap iconBitmap = drawableToBitmap(context.getDrawable(iconRes));
        this.setTintedImage(context, remoteViews, R.id.weather_icon_shadow, iconRes, color);
        remoteViews.setImageViewBitmap(R.id.weather_icon, iconBitmap);
    }

    /**
     * Counts instances of the concrete provider class only; a null id array counts as none.
     */
    private boolean hasWidgetInstances(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        int count;
        if (widgetIds == null) {
            count = 0;
        } else {
            count = widgetIds.length;
        }

        AppLog.debug("MyWeatherWidget", "widgetExists------>length = " + count);
        return count > 0;
    }

    /**
     * Rebuilds the whole widget state on every call, so callers need not say what changed. A tap
     * on the date opens the calendar, and a tap on the weather area opens the detail screen.
     */
    public void updateWidgets(Context context) {
        RemoteViews views = buildRemoteViews(context, this.getLayoutId());
        this.updateWeatherViews(context, views);
        views.setOnClickPendingIntent(R.id.date_dark, this.createCalendarPendingIntent(context));
        views.setOnClickPendingIntent(R.id.weather_layout, this.createDetailPendingIntent(context));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, this.getClass()));
        // One RemoteViews goes to every instance id at once, so all instances of this provider
        // look the same.
        manager.updateAppWidget(widgetIds, views);
        AppLog.debug("MyWeatherWidget", "[setUpWidgetAppViews], widgetId.length:" + widgetIds.length);
    }

    /**
     * Enabling and disabling need no setup or teardown here; these handlers only log after the
     * default handling.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        AppLog.debug("MyWeatherWidget", "[onDisabled]");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLog.debug("MyWeatherWidget", "[onEnabled]");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, so APPWIDGET_UPDATE already reaches
        // onUpdate here, and the filter below then drops it instead of rebuilding a second time.
        super.onReceive(context, intent);
        String action = intent.getAction();
        AppLog.debug("MyWeatherWidget", "[onReceive], action:" + action + "\n this:" + this + ", context:" + context + ", application:" + context.getApplicationContext());
        // Nothing is built when no widget of this class is placed.
        if (!this.hasWidgetInstances(context)) {
            return;
        }

        // A rebuild happens only for clock, date, timezone or locale changes, which the date text
        // depends on, or for the current-city-changed, user-present and weather-update actions;
        // every other action returns.
        if (!("android.intent.action.TIME_SET".equals(action) || "android.intent.action.DATE_CHANGED".equals(action) || "android.intent.action.TIMEZONE_CHANGED".equals(action) || "android.intent.action.LOCALE_CHANGED".equals(action))) {
            if (!("com.bravimex.weather.current.changed".equals(action) || Intent.ACTION_USER_PRESENT.equals(action) || "android.ape.weather.update".equals(action))) {
                return;
            }
        }

        this.updateWidgets(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        // Refreshes all instances of this provider, not only the appWidgetIds passed in.
        super.onUpdate(context, manager, appWidgetIds);
        AppLog.debug("MyWeatherWidget", "[onUpdate]");
        this.updateWidgets(context);
    }
}
