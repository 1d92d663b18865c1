package ui.grouped;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/** A rectangle of one colour with rounded corners; outlined, only its stroke is drawn. */
public class RoundedDrawable extends GradientDrawable {
    private final int color;

    public RoundedDrawable(int color) {
	this.color = color;
	setColor(color);
    }

    public void setOutlined(boolean outlined) {
	setColor(outlined ? Color.TRANSPARENT : color);
    }
}
