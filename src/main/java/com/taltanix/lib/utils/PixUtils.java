/*
 * Converts a dp value to pixels at the screen's density.
 */
package com.taltanix.lib.utils;

import android.content.Context;

/**
 * Description: 尺寸换算 com.taltanix.lib.utils.PixUtils
 */
public class PixUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds the result: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * density + 0.5f);
    }
}
