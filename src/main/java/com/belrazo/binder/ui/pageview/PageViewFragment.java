/*
 * Sets up the viewer in a fixed order. onCreate unwraps the file, builds a Binder2 that holds only
 * the object id, initializes the presenter with it and joins the binder event bus. onViewCreated
 * binds the three buttons, attaches the presenter, opens the file and, when a page id was passed,
 * makes that page current. The presenter calls back into invalidatePages and showEmptyView to
 * redraw the page list and the "page x of n" label. The buttons share onClick, which tells them
 * apart by view id. The event-bus registration lasts from onCreate to onDestroy, longer than the
 * view.
 */
package com.belrazo.binder.ui.pageview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.mvp.BaseFragment;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.files.pages.PageItemListener;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.common.framework.R;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

import java.util.List;

/**
 * The binder's file viewer (argument "vo": the file; "page_id": the page to show first): the file's pages with the
 * current one named above them, the page picker (PageGroupFragment, whose choice comes back as event 169), the
 * current page or the file handed to an app that views it, and a signature file made of the file, for a member to
 * sign or for its creator. PageViewPresenter drives it.
 */
public class PageViewFragment extends BaseFragment<PageViewPresenter>
        implements PageGroupActions, PageItemListener, View.OnClickListener {
    /**
     * The file from the "vo" argument; its pages are read again on every invalidatePages.
     */
    private BinderFile file;
    /**
     * Holds only the argument's object id; the presenter takes its user binder from it, and
     * signers and signature viewing use it too.
     */
    private Binder2 binder;
    private TextView currentPage;
    /**
     * Set in onViewCreated; invalidatePages writes the page list here.
     */
    private MultiPagesContainer pages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "vo" argument is required: it is unwrapped with no null check.
        BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("vo"));
        file = vo.getBinderFile();
        binder = new Binder2();
        binder.setObjectId(vo.getObjectId());
        presenter = new PageViewPresenter();
        presenter.initialize(binder);
        // Registered in onCreate and unregistered in onDestroy, so page picks keep arriving for
        // the fragment's whole life, not just its view's.
        BinderEventBus.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_page_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(file.getName());
        currentPage = (TextView) view.findViewById(R.id.tv_current_page);
        pages = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pages.setPageItemListener(this);
        view.findViewById(R.id.btn_pages).setOnClickListener(this);
        view.findViewById(R.id.btn_open).setOnClickListener(this);
        View create = view.findViewById(R.id.btn_create_signature_file);
        create.setOnClickListener(this);
        // Making a signature file is not offered when the file already is one.
        create.setVisibility(file.isSignatureFile() ? View.GONE : View.VISIBLE);
        // attachView must come before openFile, since loadPages redraws only through an attached
        // view. In this order the first page becomes current before an optional "page_id" replaces
        // it.
        presenter.attachView(this);
        presenter.openFile(file);
        String pageId = getArguments().getString("page_id");
        if (pageId != null) {
            // Only the id is passed. The presenter makes it current without checking it, so an id
            // that is not one of the file's pages leaves the page label unchanged.
            presenter.openPage(null, pageId, false);
        }
    }

    @Override
    public void onDestroy() {
        BinderEventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /** The page picked in the page picker. */
    @Subscribe
    public void onEvent(BinderEvent event) {
        // Other event types are ignored; a type-169 event's data must be an Attachment.
        if (event.getType() == 169) {
            openPage((Attachment) event.getData());
        }
    }

    @Override
    public void openPage(Attachment page) {
        // The picked page becomes current by its id, as a non-office page.
        presenter.openPage(page, page.getId(), false);
    }

    @Override
    public void onPageSelectionChanged(Attachment page, boolean selected) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_pages) {
            // The picker gets the same file wrapped the same way this fragment received it, so
            // both read "vo" alike.
            BinderFileVO vo = new BinderFileVO();
            vo.setBinderFile(file);
            Bundle args = new Bundle();
            args.putParcelable("vo", Parcels.wrap(vo));
            // Opens PageGroupFragment; its pick comes back as event 169 on the binder event bus,
            // not as a result.
            ActivityNav.navigate(getActivity(), ChatNavigator.getContainerClass(8), PageGroupFragment.class.getName(),
                    args);
        } else if (v.getId() == R.id.btn_open) {
            // The presenter hands over the current page, or the whole file if no page is current.
            presenter.downloadFile(file);
        } else {
            // Any other click is taken as the create-signature-file button.
            chooseSigner();
        }
    }

    /** The signature file goes to the member picked, or to no one yet. */
    private void chooseSigner() {
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getBinderId());
        // The binder's members, looked up by the binder id of this fragment's binder.
        final List<Actor> members = object.getMembers();
        // One extra slot: index 0 is "without signee", so member i sits at index i + 1. With 2
        // members, names has 3 entries and which = 2 picks members.get(1).
        String[] names = new String[members.size() + 1];
        names[0] = getString(R.string.Without_signee);
        for (int i = 0; i < members.size(); i++) {
            names[i + 1] = DisplayNameUtils.getDisplayName(members.get(i));
        }
        new AlertDialog.Builder(getActivity()).setTitle(R.string.Create_Signature_File)
                .setItems(names, (dialog, which) -> presenter.createSignatureFile(file,
                        which == 0 ? null : members.get(which - 1).getId()))
                .show();
    }

    /** The pages again, and which of them is current. */
    @Override
    public void invalidatePages() {
        // Reread from the file each time, so pages added or removed by a binder update show up
        // here.
        List<Attachment> list = file.getPages();
        pages.setListItems(list);
        // The label is 1-based: with 5 pages and the fourth current, it reads page 4 of 5. If no
        // page's id matches, the label keeps its earlier text.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(presenter.getCurrentPageId())) {
                currentPage.setText(getString(R.string.Page_of, i + 1, list.size()));
            }
        }
    }

    @Override
    public void showEmptyView() {
        // The presenter calls this after invalidatePages when the file has no pages, so this text
        // replaces the page label.
        currentPage.setText(R.string.No_pages);
    }

    @Override
    public void onSignatureFileCreated(SignatureFile signatureFile) {
        Toast.makeText(getActivity(), R.string.Signature_file_created, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openSignatureFile(SignatureFile signatureFile) {
        // Opened against the Binder2 this fragment built in onCreate.
        ChatNavigator.openSignature(getActivity(), binder, signatureFile, false);
    }

    @Override
    public void onCreateSignatureFileFailed() {
        Toast.makeText(getActivity(), R.string.Signature_file_not_created, Toast.LENGTH_SHORT).show();
    }

    // Not offered by this viewer: the presenter does not call these.

    public void refreshList() { }
    /**
     * Returns null rather than an entity.
     */
    public BaseEntity getSigneeList() { return null; }
    public void showLoading() { }
    public void openPageDetails(Bundle args) { }
    public void showSignatureFile(SignatureFile signatureFile, boolean editable) { }
    public void onFileExported(BinderFile pdf, String photoURL, String name) { }
    public void shareFile(BinderFile file, String userId, String name, String message) { }
    public void openFlow(BinderFlow flow, Bundle bundle, boolean isWhiteboard) { }
    public void showPageNote(Attachment page, String note) { }
    public void sharePage(Attachment page, String userId, String name, String signature) { }
    public void openBinder(Binder3 binder) { }
    public void openAnnotation(String annotationURL, String title) { }
    public void onCopyFailed(int resCode, String msg) { }
    public void onSignatureFileUpdated(SignatureFile signatureFile) { }
    public void onPageDeleted(Attachment page) { }
    public void onPageRenamed(Attachment page, String name) { }
    public void onBinderSelected(BaseEntity binder) { }
    public void showChatUsers(List<ChatUser> chatUserList) { }
    public void onMoveFailed(int resCode, String errorMsg) { }
    public void onSignatureFileSubmitted(SignatureFile signatureFile) { }
    public void onPageAdded(Attachment attachment) { }
    public void showActors(List<Actor> actorMap) { }
    public void onSigningFinished() { }
    public void onSignatureFileSent(SignatureFile signatureFile) { }
    public void onFileDownloaded(BinderFile file) { }
    public void onRenameFailed(int resCode, String errorMsg) { }
    public void onFileRenamed(BinderFile file) { }
    public void dismissDialog() { }
    public void showBinder(Binder3 binder) { }
    public void closeView() { }
    public void showSignatureCompleted() { }
    public void hideLoading() { }
    public void showNoPermission() { }
    public void onDeleteFailed(int resCode, String errorMsg) { }
    public void showMessage(int resId) { }
    public void onShareFailed(int what, String msg) { }
    public void showBinders(List<BaseEntity> binders) { }
    public void onSaveFailed(int resCode, String errorMsg) { }
    public void setBookmarkActivated(boolean isBookmarkActivated) { }
    public void setTutorialShown(boolean isTutorialShowed) { }
    public void showPdfFiles(List<BinderFile> pdfs) { }
}
