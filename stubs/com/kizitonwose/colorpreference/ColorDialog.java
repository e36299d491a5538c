// Stand-in for the ColorPreference colour picker: a dialog of colour swatches; a tap reports the colour and closes it.
package com.kizitonwose.colorpreference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import app.shapes.dispatch.ShapeType;

public class ColorDialog extends DialogFragment {

    /** Hears the chosen colour, with this dialog's tag. */
    public OnColorSelectedListener colorSelectedListener;

    public static ColorDialog newInstance(int numColumns, ShapeType shape, int[] colors, int selectedColor) {
        ColorDialog dialog = new ColorDialog();
        Bundle args = new Bundle();
        args.putInt("columns", numColumns);
        args.putString("shape", shape.name());
        args.putIntArray("colors", colors);
        args.putInt("selected", selectedColor);
        dialog.setArguments(args);
        return dialog;
    }

    /** Keeps the dialog, and so its listener, across configuration changes. */
    public void b() {
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int columns = Math.max(1, args.getInt("columns", 5));
        boolean circle = ShapeType.CIRCLE.name().equals(args.getString("shape"));
        int[] colors = args.getIntArray("colors");
        int selected = args.getInt("selected");
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        int margin = (int) (6 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(columns);
        grid.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
        if (colors != null) {
            for (final int color : colors) {
                View swatch = new View(getActivity());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(circle ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
                shape.setColor(color);
                if (color == selected) {
                    // a ring that stands out from the swatch's own colour
                    boolean light = Color.luminance(color) > 0.5f;
                    shape.setStroke((int) (4 * density), light ? Color.BLACK : Color.WHITE);
                }
                swatch.setBackground(shape);
                swatch.setContentDescription(String.format("#%06X", 0xFFFFFF & color));
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (colorSelectedListener != null) colorSelectedListener.onColorSelected(color, getTag());
                        dismiss();
                    }
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(margin, margin, margin, margin);
                grid.addView(swatch, params);
            }
        }
        return new AlertDialog.Builder(getActivity()).setView(grid).create();
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, String tag);
    }
}
