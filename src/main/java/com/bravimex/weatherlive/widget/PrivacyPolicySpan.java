/*
 * Clickable text span that opens the privacy policy page with a VIEW intent when tapped, and draws
 * its text underlined, optionally in a given colour resource.
 */
package com.bravimex.weatherlive.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class PrivacyPolicySpan extends ClickableSpan {

    private int colorRes;
    private Context context;

    public PrivacyPolicySpan(Context context, int colorId) {
        super();
        this.context = context;
        colorRes = colorId;

    }

    @Override
    public void onClick(View widget) {
        try {

            Intent intent = new Intent();
            intent.setData(Uri.parse("https://policy.example/weatherPrivacyPolicy.html"));
            intent.setAction("android.intent.action.VIEW");
            context.startActivity(intent);

        } catch (Exception error) {
            error.printStackTrace();
        }

    }

    @Override
    public void updateDrawState(TextPaint paint) {
        super.updateDrawState(paint);
        // -1 keeps the colour set by the base span.
        if (colorRes != -1) {
            paint.setColor(context.getResources().getColor(colorRes));
        }
        paint.setUnderlineText(true);
    }
}
