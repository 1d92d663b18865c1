package ui.grouped;

import com.konylabs.api.ui.cm;

/** Told which context menu entry was picked. */
public interface ContextMenuListener {
    void onItemSelected(cm menuItem);
}
