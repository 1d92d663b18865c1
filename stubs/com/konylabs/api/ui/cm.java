// Stand-in for the runtime's context menu entry, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.graphics.drawable.Drawable;

public class cm {
    private final Object id;
    private final CharSequence title;
    private final Drawable icon;

    public cm(Object id, CharSequence title, Drawable icon) {
	this.id = id;
	this.title = title;
	this.icon = icon;
    }

    public Object a() {
	return id;
    }

    public CharSequence b() {
	return title;
    }

    public Drawable d() {
	return icon;
    }
}
