package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.mvp.BasePresenter;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.BinderObjectVO;

/**
 * The decline-reason screen's presenter: it watches the file being declined.
 */
public interface DeclineReasonContract extends BasePresenter<DeclineReasonView, BinderObjectVO> {

    /**
     * The file being declined, which the presenter watches.
     */
    void setSignatureFile(SignatureFile signatureFile);
}
