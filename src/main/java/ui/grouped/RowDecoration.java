package ui.grouped;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.konylabs.api.ui.B;
import com.konylabs.api.ui.ds;

/** A row's header: a label, or a widget with its own skin. */
final class RowDecoration {
    LabelView label;
    B widget;
    ds skin;
    boolean spaced;
    private Drawable background;
    private float radius;

    RowDecoration(GroupedListView owner) {
    }

    private View view() {
	return label != null ? label : widget;
    }

    /** In a spaced row the header's corners follow the row's rounded outline. */
    void applySpacing() {
	radius = spaced ? ds.r(10) : 0;
    }

    /** The header takes its own skin, else the one given. */
    void applySkin(ds secondary) {
	ds applied = skin != null ? skin : secondary;
	background = applied != null ? applied.b() : null;
	view().setBackgroundDrawable(background);
    }

    /** Items follow the header: it is rounded on top only. */
    void attachToItems() {
	if (background instanceof RoundedDrawable) {
	    ((RoundedDrawable) background).setCornerRadii(new float[] { radius,
		    radius, radius, radius, 0.0F, 0.0F, 0.0F, 0.0F });
	}
    }

    Drawable getDrawable() {
	return background;
    }

    void release() {
	if (label != null) {
	    label.setBackgroundDrawable(null);
	}
	if (widget != null) {
	    widget.f();
	}
	background = null;
	label = null;
	widget = null;
    }
}
