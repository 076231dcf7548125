package com.belrazo.binder.ui.files;

import java.util.HashSet;
import java.util.Set;

/**
 * The pages of a file as rows; in select mode a tap selects or unselects a row.
 */
public class PageAdapter {
    private final Set<Integer> selected = new HashSet<>();
    private boolean selectMode;

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isItemSelected(int position, long id) {
        return selected.contains(position);
    }

    /** In select mode, toggles the row's selection and answers true; otherwise false (the tap opens it). */
    public boolean handleSelection(SelectableViewHolder holder) {
        if (!selectMode) {
            return false;
        }
        if (!selected.remove(holder.getPosition())) {
            selected.add(holder.getPosition());
        }
        return true;
    }
}
