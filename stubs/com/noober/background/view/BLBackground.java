/* Stand-in for BackgroundLibrary (com.noober.background): turns a view's bl_ attributes (solid,
   corner radius, stroke, pressed/unpressed colours) into its background. */
package com.noober.background.view;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.lj.fjw.R;

/**
 * Reads only the corner radius, the stroke width and colour, and the solid, pressed and unpressed
 * colours. The library also handles other bl_ attributes, such as gradients and per-corner radii,
 * and this code ignores them.
 */
final class BLBackground {

    private BLBackground() {
    }

    static void apply(View view, AttributeSet attrs) {
        if (attrs == null) return;
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.BackgroundLibrary);
        try {
            if (a.getIndexCount() == 0) return;
            float radius = a.getDimension(R.styleable.BackgroundLibrary_bl_corners_radius, 0f);
            int strokeWidth = a.getDimensionPixelSize(R.styleable.BackgroundLibrary_bl_stroke_width, 0);
            int strokeColor = a.getColor(R.styleable.BackgroundLibrary_bl_stroke_color, Color.TRANSPARENT);
            int solid = a.getColor(R.styleable.BackgroundLibrary_bl_solid_color, Color.TRANSPARENT);
            int normal = a.getColor(R.styleable.BackgroundLibrary_bl_unPressed_solid_color, solid);
            GradientDrawable normalShape = shape(normal, radius, strokeWidth, strokeColor);
            if (a.hasValue(R.styleable.BackgroundLibrary_bl_pressed_solid_color)) {
                int pressed = a.getColor(R.styleable.BackgroundLibrary_bl_pressed_solid_color, normal);
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, shape(pressed, radius, strokeWidth, strokeColor));
                states.addState(new int[]{}, normalShape);
                view.setBackground(states);
            } else {
                view.setBackground(normalShape);
            }
        } finally {
            a.recycle();
        }
    }

    private static GradientDrawable shape(int color, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(color);
        d.setCornerRadius(radius);
        if (strokeWidth > 0) d.setStroke(strokeWidth, strokeColor);
        return d;
    }
}
