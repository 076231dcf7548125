/*
 * Profile screen contract: bind a member, reset data after logout, show presence.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.OrgMember;

public interface ProfileView extends PresenceView {
    void bindProfile(OrgMember user);
    void clearData();
}
