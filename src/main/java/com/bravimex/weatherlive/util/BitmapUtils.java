/*
 * Builds a composite icon by rasterizing a background drawable, then scaling an overlay to the
 * configured weather icon size and drawing it centered on top. drawableToBitmap rasterizes the
 * background and any vector overlay.
 */
package com.bravimex.weatherlive.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

import com.bravimex.weatherlive.R;

public class BitmapUtils {

    /**
     * overlayColor -1 means no tint; as an ARGB int, -1 is also opaque white, so white cannot be
     * passed as a tint. The result has the background's size and config.
     */
    public static Bitmap overlayDrawable(Context ctx,int overlayResId, int backgroundResId, int overlayColor) {
        Bitmap bmpBackground = drawableToBitmap(
                ctx.getDrawable(backgroundResId));
        // start with the same size as the background
        int w = bmpBackground.getWidth();
        int h = bmpBackground.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, bmpBackground.getConfig());

        Bitmap bmpOverlay = null;
        Drawable drawable = ctx.getResources().getDrawable(overlayResId);

        if (drawable instanceof VectorDrawable) {
            if (overlayColor != -1) {
                drawable.setColorFilter(overlayColor, PorterDuff.Mode.SRC_IN);
            }
            bmpOverlay = drawableToBitmap(drawable);
        } else {
            // Non-vector overlays are decoded directly, so no tint reaches them.
            bmpOverlay = BitmapFactory.decodeResource(ctx.getResources(), overlayResId);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(result);
        //draw base bitmap
        canvas.drawBitmap(bmpBackground, 0, 0, paint);

        Matrix matrix = new Matrix();
        int vw = bmpOverlay.getWidth();
        int vh = bmpOverlay.getHeight();
        int iconWidth = ctx.getResources().getDimensionPixelSize(R.dimen.main_weather_icon_width);
        int iconHeight = ctx.getResources().getDimensionPixelSize(R.dimen.main_weather_icon_height);
        // Scales to the icon dimensions regardless of source size, e.g. a 48-pixel source and a
        // 120-pixel icon scale by 2.5.
        matrix.postScale(iconWidth / (float) vw, iconHeight / (float) vh);

        // Centers the icon and clamps to 0 when it is larger than the background, e.g. a 300x200
        // background with a 120x120 icon gives left 90 and top 40.
        int left = ((w - iconWidth) / 2);
        if (left < 0) left = 0;
        int top = ((h - iconHeight) / 2);
        if (top < 0) top = 0;
        Bitmap newOverlay = Bitmap.createBitmap(bmpOverlay, 0, 0, vw, vh, matrix, true);

        //draw a mask layer
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SRC_ATOP keeps overlay pixels only where the background already has pixels, so
        // transparent background areas stay transparent.
        canvas.drawBitmap(newOverlay, left, top, paint);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable needs positive intrinsic width and height, since createBitmap rejects other
        // sizes; non-opaque drawables get ARGB_8888 to keep alpha, opaque ones RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
