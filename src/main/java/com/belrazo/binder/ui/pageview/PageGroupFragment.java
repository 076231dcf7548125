/*
 * Shows the pages of a single binder file in a multi-page container and closes its activity when a
 * page is picked or the close button is hit. In onCreate it rebuilds a file object from the "vo"
 * fragment argument and hands it to a PageListPresenter. In onViewCreated it wires the container
 * and attaches the presenter, which feeds pages back through setListItems. Picking a page posts it
 * on the BinderEventBus before the activity finishes.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.mvp.MvpFragment;
import com.belrazo.binder.common.mvp.ToolbarConfig;
import com.belrazo.binder.common.mvp.ToolbarConfigProvider;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.files.pages.PageItemListener;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.common.framework.R;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends MvpFragment implements ToolbarConfigProvider, PageListView, PageItemListener, View.OnClickListener {
    /**
     * It is created in onCreate, but it only gets this fragment as its view in onViewCreated.
     */
    private PageListPresenter presenter;
    private MultiPagesContainer pagesContainer;
    /**
     * This holds either a SignatureFile or a plain BinderFile built only from the argument's
     * object and item ids, and the toolbar title reads its name.
     */
    private BinderFile signatureFile;

    @Override
    public ToolbarConfig createToolbarConfig(boolean divider) {
        // configure reads signatureFile when it runs, so it relies on onCreate having already
        // built that object.
        return new ToolbarConfig() {

            @Override
            public void configure(ActionBarView abv) {
                abv.setTitle(signatureFile.getName());
                abv.hideLeftButton();
                abv.setRightButtonText(R.string.Close);
            }
        };
    }

    /**
     * Returns null when the fragment has no arguments; otherwise the "vo" parcelable is unwrapped
     * with Parceler.
     */
    private BinderFileVO getVoArgument() {
        if (getArguments() == null) {
            return null;
        }
        return Parcels.unwrap(getArguments().getParcelable("vo"));
    }

    @Override
    public void onClick(View v) {
        ActivityNav.finishActivity(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new PageListPresenterImpl();
        BinderFileVO vo = getVoArgument();
        // The subtype follows the value object's flag, and only the object id and item id are
        // copied into it.
        if (vo.isSignatureFile()) {
            signatureFile = new SignatureFile();
        } else {
            signatureFile = new BinderFile();
        }
        signatureFile.setObjectId(vo.getObjectId());
        signatureFile.setItemId(vo.getItemId());
        presenter.initialize(signatureFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView is inherited from MvpFragment, and the layout is inflated without attaching it
        // to the container, as onCreateView requires.
        mRootView = inflater.inflate(R.layout.fragment_page_group, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        // Preview clicks and the close button both end up in onClick, which finishes the activity
        // whichever view was clicked.
        pagesContainer.setOnPreviewClickListener(this);
        pagesContainer.setPageItemListener(this);
        // Attaching only after pagesContainer is assigned means setListItems from the presenter
        // finds the container ready.
        presenter.attachView(this);
        View closeButton = view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void setListItems(List<Attachment> list) {
        pagesContainer.setListItems(list);
    }

    @Override
    public void openPage(Attachment attachment) {
        // The attachment is posted with event code 169 before the activity is finished, so the
        // event is already on the bus when this screen closes.
        BinderEvent binderEvent = new BinderEvent(attachment, 169);
        BinderEventBus eventBus = BinderEventBus.getInstance();
        eventBus.post(binderEvent);
        ActivityNav.finishActivity(getActivity());
    }

    @Override
    public void onPageSelectionChanged(Attachment file, boolean selected) {

    }
}
