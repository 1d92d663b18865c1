/*
 * Declares the skins a list and its rows take, their restyling, margins, padding, visibility and
 * focus, and finishLayout, which callers run once all rows are added.
 */
package ui.grouped;

import android.view.View;

import com.konylabs.api.ui.ds;

/** Skins, margins and padding of the list and its rows. */
public interface SkinnableContainer {
    void setBackgroundSkin(ds skin);

    void setFocusedSkin(ds skin);

    void setNormalSkin(ds skin);

    void setDisabledSkin(ds skin);

    void setSecondarySkin(ds skin);

    void setPressedSkin(ds skin);

    void restyleAll();

    void refreshStyles();

    void setMargins(int[] margins);

    void addPadding(int[] paddingChanges);

    void setVisible(int value);

    void focusWithoutTouch();

    void onLayoutChanged(int layoutDiff);

    void finishLayout();

    View asView();
}
