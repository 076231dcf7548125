package com.belrazo.binder.ui.files;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pages of a file as rows (PageViewHolder): a media page (audio or video) is view type 1, another page 2. In
 * select mode a tap selects or unselects a row; otherwise it goes to the listener.
 */
public class PageAdapter extends RecyclerView.Adapter<PageViewHolder> {
    /**
     * Selection is held by adapter position, not by page, and setItems does not touch it.
     */
    private final Set<Integer> selected = new HashSet<>();
    private final List<Attachment> pages = new ArrayList<>();
    private final PageList.OnPageClickListener listener;
    private boolean selectMode;

    public PageAdapter(PageList.OnPageClickListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Attachment> items) {
        // The items are copied into the adapter's own list, so a later change to the caller's list
        // does not show.
        pages.clear();
        pages.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // File type 40 gives view type 1 (a media page); any other type gives 2.
        return pages.get(position).getFileType() == 40 ? 1 : 2;
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_page_item, parent,
                false), this, listener);
    }

    @Override
    public void onBindViewHolder(PageViewHolder holder, int position) {
        holder.bind(pages.get(position));
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isItemSelected(int position, long id) {
        // Only the position counts; the id is not looked at.
        return selected.contains(position);
    }

    /** In select mode, toggles the row's selection and answers true; otherwise false (the tap opens it). */
    public boolean handleSelection(SelectableViewHolder holder) {
        if (!selectMode) {
            return false;
        }
        // remove answers false when the row was not selected, so the same call both selects and
        // unselects.
        if (!selected.remove(holder.getPosition())) {
            selected.add(holder.getPosition());
        }
        return true;
    }
}
