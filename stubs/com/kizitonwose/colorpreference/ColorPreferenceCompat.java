// Stand-in for the ColorPreference colour picker: an androidx preference that opens ColorDialog and saves the picked colour as an int.
package com.kizitonwose.colorpreference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

import app.shapes.dispatch.ContextActivityResolver;
import app.shapes.dispatch.ShapeType;

/**
 * The row shows no swatch of the saved colour here, unlike the library's preference, which binds a
 * colour preview widget.
 */
public class ColorPreferenceCompat extends Preference implements ColorDialog.OnColorSelectedListener {
    private int colorChoices;
    private int numColumns = 5;
    private ShapeType shape = ShapeType.CIRCLE;

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("colorChoices".equals(name)) colorChoices = attrs.getAttributeResourceValue(i, 0);
            else if ("numColumns".equals(name)) numColumns = attrs.getAttributeIntValue(i, numColumns);
            else if ("colorShape".equals(name) && attrs.getAttributeIntValue(i, 1) == 2) shape = ShapeType.SQUARE;
        }
    }

    @Override
    protected void onClick() {
        int[] colors = colorChoices == 0 ? new int[0] : ColorUtils.extractColorArray(colorChoices, getContext());
        ColorDialog dialog = ColorDialog.newInstance(numColumns, shape, colors, getPersistedInt(0));
        dialog.colorSelectedListener = this;
        dialog.show(ContextActivityResolver.resolveActivity(getContext()).getFragmentManager(), getKey());
    }

    @Override
    public void onColorSelected(int color, String tag) {
        if (callChangeListener(color)) {
            persistInt(color);
            notifyChanged();
        }
    }
}
