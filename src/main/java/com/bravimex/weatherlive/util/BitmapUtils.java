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
     * The result keeps the background size and draws the overlay scaled to the weather icon size
     * and centered on it.
     */
    public static Bitmap overlayDrawable(Context ctx,int overlayResId, int background, int overlayColor) {
        Bitmap bmpBackground = drawableToBitmap(
                ctx.getDrawable(background));
        // start with the same size as the background
        int w = bmpBackground.getWidth();
        int h = bmpBackground.getHeight();
        Bitmap bmpOverlayered = Bitmap.createBitmap(w, h, bmpBackground.getConfig());

        Bitmap bmpOverlay = null;
        Drawable drawable = ctx.getResources().getDrawable(overlayResId);

        if (drawable instanceof VectorDrawable) {
            // -1 stands for "no tint"; the tint only applies to vector drawables.
            if (overlayColor != -1) {
                drawable.setColorFilter(overlayColor, PorterDuff.Mode.SRC_IN);
            }
            bmpOverlay = drawableToBitmap(drawable);
        } else {
            bmpOverlay = BitmapFactory.decodeResource(ctx.getResources(), overlayResId);
        }

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);

        Canvas canvas = new Canvas(bmpOverlayered);
        //draw base bitmap
        canvas.drawBitmap(bmpBackground, 0, 0, p);

        Matrix matrix = new Matrix();
        int vw = bmpOverlay.getWidth();
        int vh = bmpOverlay.getHeight();
        int x = ctx.getResources().getDimensionPixelSize(R.dimen.main_weather_icon_width);
        int y = ctx.getResources().getDimensionPixelSize(R.dimen.main_weather_icon_height);
        // Scales each axis on its own, so the aspect ratio is not kept.
        matrix.postScale(x / (float) vw, y / (float) vh);

        // Centering offsets are clamped to 0 when the icon is bigger than the background, so it
        // pins to the top-left.
        int l = ((w - x) / 2);
        if (l < 0) l = 0;
        int t = ((h - y) / 2);
        if (t < 0) t = 0;
        Bitmap newOverlay = Bitmap.createBitmap(bmpOverlay, 0, 0, vw, vh, matrix, true);

        //draw a mask layer
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        canvas.drawBitmap(newOverlay, l, t, p);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return bmpOverlayered;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables use RGB_565 to save memory; anything with transparency needs ARGB_8888.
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
