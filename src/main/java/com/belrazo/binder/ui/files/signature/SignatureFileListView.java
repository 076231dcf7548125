package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.mvp.BasePresenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.ChatItemVo;

/**
 * Despite the name this is the presenter contract for the signature file list;
 * SignatureFileListScreen is the view it drives.
 */
public interface SignatureFileListView extends BasePresenter<SignatureFileListScreen, ChatItemVo> {

    /**
     * Return the binder.
     */
    Binder2 getBinder();

    /**
     * Decline the signature file.
     *
     * @param file   the signature file
     * @param reason the decline reason
     */
    void declineFile(SignatureFile file, String reason);

    /**
     * Open sign activity to complete signature.
     *
     * @param file the signature file
     */
    void signFile(SignatureFile file);

    /**
     * Discard the signature file.
     *
     * @param file the signature file
     */
    void discardFile(SignatureFile file);

    /**
     * View the file content.
     * @param file the Signature file
     */
    void viewFile(SignatureFile file);
}
