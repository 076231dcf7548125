/*
 * Presenter contract for profile screens, adding logout and access to the current member.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.framework.mvp.BasePresenter;
import com.belrazo.binder.model.entity.OrgMember;

public interface ProfilePresenter extends BasePresenter<ProfileView, Void> {
    void logout();
    OrgMember getCurrentUser();
}
