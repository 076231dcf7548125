package com.belrazo.binder.ui.annotation.model;

import com.belrazo.binder.model.entity.BaseUser;

/**
 * The annotation state of the file being viewed: the annotation selected and the signer that new signature fields
 * are for.
 */
public final class AnnotationManager {
    /**
     * The single instance is shared by every screen, so a selection outlives the screen that made
     * it.
     */
    private static final AnnotationManager instance = new AnnotationManager();
    private String selectedAnnotation;
    private BaseUser signer;

    private AnnotationManager() {
    }

    public static AnnotationManager getInstance() {
        return instance;
    }

    /**
     * Replaces the earlier selection. A null id leaves nothing selected.
     */
    public void selectAnnotation(String annotationId) {
        selectedAnnotation = annotationId;
    }

    public void setSigner(BaseUser signer) {
        this.signer = signer;
    }
}
