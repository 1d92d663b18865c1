// Stand-in for the runtime's skin, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import ui.grouped.RoundedDrawable;

public class ds {
    private final int color, borderWidth, radius;

    /** A skin of one colour, with a dark border of borderWidth pixels and corners of radius pixels. */
    public ds(int color, int borderWidth, int radius) {
	this.color = color;
	this.borderWidth = borderWidth;
	this.radius = radius;
    }

    /** dp to whole pixels at the display's density. */
    public static int r(int dp) {
	return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public int n() {
	return borderWidth;
    }

    public int d() {
	return radius;
    }

    /** Row background. */
    public Drawable b() {
	return b(true);
    }

    /** One item state's look; each call gives a new drawable. */
    public Drawable b(boolean state) {
	RoundedDrawable drawable = new RoundedDrawable(color);
	drawable.setStroke(borderWidth, Color.DKGRAY);
	drawable.setCornerRadius(radius);
	return drawable;
    }

    /** Focused look. */
    public Drawable a() {
	return b(true);
    }

    /** List background. */
    public Drawable p() {
	return b(true);
    }
}
