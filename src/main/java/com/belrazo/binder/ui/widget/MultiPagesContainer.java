package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.ui.files.PageAdapter;
import com.belrazo.binder.ui.files.PageList;
import com.belrazo.binder.ui.files.pages.PageItemListener;

import java.util.List;

/**
 * A file's pages, one row each (PageAdapter); a tap on a page goes to the page item listener, a tap beside the
 * pages to the preview click listener.
 */
public class MultiPagesContainer extends RecyclerView implements PageList.OnPageClickListener {
    /**
     * The adapter reports page clicks and checks back to this view, which passes them on to the
     * listener.
     */
    private final PageAdapter adapter = new PageAdapter(this);
    private PageItemListener listener;

    public MultiPagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
    }

    public void setListItems(List<Attachment> pages) {
        adapter.setItems(pages);
    }

    public void setOnPreviewClickListener(OnClickListener l) {
        // Set on the list itself; page rows report through onPageClick instead.
        setOnClickListener(l);
    }

    public void setPageItemListener(PageItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageChecked(Attachment page, boolean checked) {
        // Until a listener is set, page checks and clicks are dropped.
        if (listener != null) {
            listener.onPageSelectionChanged(page, checked);
        }
    }

    @Override
    public void onPageClick(Attachment page) {
        if (listener != null) {
            listener.openPage(page);
        }
    }
}
