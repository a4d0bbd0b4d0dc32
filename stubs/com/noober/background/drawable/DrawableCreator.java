/* Stand-in for BackgroundLibrary (com.noober.background): builds a GradientDrawable from code. */
package com.noober.background.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableCreator {

    public enum Shape {
        Rectangle
    }

    public static class Builder {
        private float[] radii;
        private Integer solidColor;

        public Builder setCornersRadius(float topLeft, float topRight, float bottomLeft, float bottomRight) {
            radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
            return this;
        }

        /** Rectangle is the only shape. */
        public Builder setShape(Shape shape) {
            // Ignores its argument, so every drawable is a rectangle; the library's builder shapes
            // the drawable from this value.
            return this;
        }

        public Builder setSolidColor(int color) {
            solidColor = color;
            return this;
        }

        public Drawable build() {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.RECTANGLE);
            if (radii != null) d.setCornerRadii(radii);
            if (solidColor != null) d.setColor(solidColor);
            return d;
        }
    }
}
