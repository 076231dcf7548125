package com.belrazo.meetsdk.share;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.framework.pager.image.ImagePageHolder;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.pageview.PageViewFragment;
import com.belrazo.binder.ui.util.FragmentUtil;

/**
 * Shows what is shared in the meet: the shared screen, as the engine captures it, or, given the file viewer's
 * arguments (a shared file), the file's pages as the binder's file viewer shows them (PageViewFragment, inside this
 * one). A screen is no page of a binder: there is no shared object nor page, and the page holder is the screen's
 * picture.
 */
public class ShareFragment extends Fragment {
    private ImagePageHolder holder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments pick the mode: present means a shared file's pages, absent means the
        // screen's picture.
        if (getArguments() != null) {
            FrameLayout pages = new FrameLayout(getActivity());
            // A generated id, so onViewCreated can add the page viewer into this container.
            pages.setId(View.generateViewId());
            pages.setBackgroundColor(Color.WHITE); // the viewer's dark text, below the meet's bar and the sharing bar
            // 80dp of top padding: e.g. at density 2.0, 80 × 2.0 = 160 px, rounded to whole
            // pixels.
            pages.setPadding(0, Math.round(80 * getResources().getDisplayMetrics().density), 0, 0);
            return pages;
        }
        // The picture is taken once, when the view is made; nothing in this class refreshes it.
        holder = new ImagePageHolder(MeetManager.getInstance().getScreenSnapshot());
        ImageView screen = new ImageView(getActivity());
        screen.setImageBitmap(holder.getBitmap());
        return screen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The child fragment manager ties the page viewer to this fragment's lifecycle, and
            // the container exists by now.
            FragmentUtil.addFragment(getChildFragmentManager(), new PageViewFragment(), getArguments(), view.getId());
        }
    }

    public Attachment getSharedObject() {
        return null;
    }

    public BinderPage getCurrentPage() {
        return null;
    }

    public ShareFragment getPageContainer() {
        return this;
    }

    /**
     * null in file mode, where no holder is made.
     */
    public Object getCurrentPageHolder() {
        return holder;
    }
}
