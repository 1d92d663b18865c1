package ui.grouped;

import android.view.View;

import java.util.LinkedHashMap;

/** Selection of items: mode 1 keeps one selected control per control type, mode 2 toggles each. */
public interface TextSelectable {
    /** A control's tag while it is selected, and while it is not. */
    Boolean TAG_SELECTED = Boolean.TRUE;
    Boolean TAG_UNSELECTED = Boolean.FALSE;

    void setNormalText(String normalText);

    void setSelectedText(String selectedText);

    void setSelectionMode(int mode);

    int getSelectionMode();

    void setSelectedState(boolean state);

    void setSelectedView(View view);

    void selectItemAt(int rowIndex, int itemIndex);

    void selectAndToggle(int rowIndex, int itemIndex);

    int getSelectedIndex();

    void clearSelection();

    void restoreSelection(LinkedHashMap selections);

    void setCallback(SelectionCallback callback);
}
