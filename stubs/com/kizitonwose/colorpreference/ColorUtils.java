// Stand-in for the ColorPreference colour picker: reads a colour array resource.
package com.kizitonwose.colorpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colours of an array resource, whose items are colour values or "#rrggbb" strings. */
    public static int[] extractColorArray(int arrayResId, Context context) {
        TypedArray array = context.getResources().obtainTypedArray(arrayResId);
        try {
            int[] colors = new int[array.length()];
            for (int i = 0; i < colors.length; i++) {
                String value = array.getString(i);
                colors[i] = value != null && value.startsWith("#") ? Color.parseColor(value) : array.getColor(i, Color.BLACK);
            }
            return colors;
        } finally {
            array.recycle();
        }
    }
}
