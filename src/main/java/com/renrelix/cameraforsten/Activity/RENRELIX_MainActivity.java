/*
 * Converts sizes from a 1080 x 1920 design into real screen pixels and applies them to a view as
 * LinearLayout params.
 */
package com.renrelix.cameraforsten.Activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The part of the main screen that the preview screen uses: sizing views drawn for a 1080 x 1920
 * design to the real screen.
 */
public class RENRELIX_MainActivity {

    /**
     * Gives the view LinearLayout params of width x height design pixels, with a margin of as many
     * design pixels on each side, all scaled from 1080 x 1920 to the screen.
     */
    public static void SetUILinear(Context context, View view, int width, int height, int margin) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Multiplying before dividing keeps precision, and integer division then truncates: 169 x
        // 199 on a 540 x 960 screen gives 84 x 99.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                metrics.widthPixels * width / 1080, metrics.heightPixels * height / 1920);
        // The margin scales by width alone and is the same on all four sides.
        int scaledMargin = metrics.widthPixels * margin / 1080;
        params.setMargins(scaledMargin, scaledMargin, scaledMargin, scaledMargin);
        view.setLayoutParams(params);
    }
}
