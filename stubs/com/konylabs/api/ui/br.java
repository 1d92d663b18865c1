// Stand-in for the runtime's radio control, which no registry serves: only what GroupedListView calls.
package com.konylabs.api.ui;

import android.content.Context;
import android.widget.RadioButton;

public class br extends RadioButton {
    public br(Context context) {
	super(context);
	setClickable(false);
    }

    /** Shows the text given. */
    public void c(String text) {
	setText(text);
    }
}
