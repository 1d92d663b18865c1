// Stand-in for the runtime's divider, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class bH extends View {
    private int width, height;

    public bH(Context context) {
	super(context);
    }

    /** Line style; 1 is a plain line. */
    public void b(int style) {
	setBackgroundColor(style == 1 ? Color.LTGRAY : Color.TRANSPARENT);
    }

    public void a(int height) {
	this.height = height;
    }

    public void d(int width) {
	this.width = width;
    }

    public void a(boolean shown) {
	setVisibility(shown ? VISIBLE : GONE);
    }

    /** Builds the divider: it takes the size given. */
    public void b() {
	requestLayout();
    }

    public View c() {
	return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	setMeasuredDimension(width, height);
    }
}
