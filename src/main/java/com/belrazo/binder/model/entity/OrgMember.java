/*
 * Exposes a user's organization-related fields by reading named keys through the base class
 * getters, so most methods are one lookup. A few derive their value instead: read receipts come
 * from a client property keyed by the org id, the org display name prefers a brand name from
 * OrgConfig, and teams are built from a stored list of ids. The two picture methods start a
 * download only when none is pending for that size. They track this with a random key field that
 * is cleared once the response reports completion.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.core.DownloadCallback;
import com.belrazo.binder.core.store.OrgConfig;
import com.belrazo.binder.core.store.OutOfOffice;
import com.belrazo.isdk.protocol.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * the user entity including organization information.
 */

public class OrgMember extends BaseUser {

    /**
     * The raw member type; isMemberTypeThree compares this same value with 3.
     */
    @Override
    public int getMemberType() { return super.getInt("member_type");}

    /**
     * @return the user's user ID.
     */
    @Override
    public String getUserId(){
        return super.getString("user_id");
    }

    /**
     * @return If the user account is disabled.
     */
    @Override
    public boolean isDisabled(){
        return super.getBoolean("is_disabled");
    }

    /**
     * @return If the user's organization has read receipts.
     */
    public boolean hasReadReceipt(){
        String orgId = getOrgId();
        // Without an org id there is nothing to look the property up under, so the client is not
        // queried and the answer is false.
        if (TextUtils.isEmpty(orgId))
            return false;

        // The flag is read from the client's properties for the organization, not from this user's
        // own fields.
        return client.getBooleanProperty(orgId, "", "has_read_receipt");
    }

    /**
     * @return the user's Initials text.
     */
    public String getInitialsText() {
        return super.getString("initials_text");
    }

    public int getSessionNotificationLevel() { return getInt("session_notification_level"); }

    /**
     * @return the out of office end time
     */
    public long getOutOfOfficeEndTime(){
        return super.getLong("out_of_office_end_time");
    }


    /**
     *
     * @return The out of office message
     */
    public OutOfOffice.Message getOutOfOfficeMessage(){
        // The stored JSON text is parsed again on every call; nothing is cached here.
        String oooJson = super.getString("out_of_office_message");
        return OutOfOffice.Message.parse(oooJson);
    }

    /**
     * @return the out of office start time
     */
    public long getOutOfOfficeStartTime(){
        return super.getLong("out_of_office_start_time");
    }

    /**
     *
     * @return The qr token
     */
    public String getQrToken(){
        return super.getString("qr_token");
    }

    /**
     *
     * @return The SIP configuration
     */
    public String getSipConfiguration(){
        return super.getString("sip_configuration");
    }

    /**
     *
     * @return The AppProxy server time
     */
    public long getAppProxyServerTime(){
        return super.getLong("appproxy_server_time");
    }

    /**
     * @return the signature of this user.
     */
    public String getSignature(){
        return super.getString("signature");
    }


    /**
     *
     * @return the teams.
     */
    public List<Team> getTeams(){
        // Never null: when "teams" is absent the loop is skipped and an empty list comes back.
        List<Team> teamIds = new ArrayList<>();
        List<String> teams = super.getStringList("teams");
        if (teams != null){
            for (String entId : teams){
                Team team = new Team();
                team.setId(entId);
                // Every Team gets the client's user id as its object id, not an id taken from this
                // member's record.
                team.setObjectId(client.getUserId());
                teamIds.add(team);
            }
        }
        return teamIds;
    }

    /**
     * @return the user has initials or not.
     */
    public boolean hasInitials(){
        return super.getBoolean("has_initials");
    }

    /**
     * @return the user has signature or not.
     */
    public boolean hasSignature(){
        return super.getBoolean("has_signature");
    }

    public boolean isMemberTypeThree() { return getMemberType() == 3; }


    @Override
    public void ensurePicture4x(Listener listener) {
        // A non-empty key means a picture4x download is already pending, so a repeat call does
        // nothing and its listener is not passed to any download.
        if (TextUtils.isEmpty(picture4xKey)) {
            // A new random UUID names this request when it is passed to downloadResource.
            picture4xKey = UUID.randomUUID().toString();
            super.downloadResource("picture4x", picture4xKey, new DownloadCallback("picture4x", listener) {
                @Override
                public void onResponse(Response prog, String entID) {
                    super.onResponse(prog, entID);
                    // The key is cleared only on a completed response, so progress responses keep
                    // the guard in place and later calls still skip the download.
                    if (prog.isCompleted()) {
                        picture4xKey = null;
                    }
                }

            });
        }
    }

    @Override
    public String getDepartment(){
        return super.getString("department");
    }

    @Override
    public String getOrgId(){
        return super.getString("org_id");
    }

    @Override
    public String getUniqueId() {
        return super.getString("unique_id");
    }

    @Override
    public String getDivision(){
        return super.getString("division");
    }

    @Override
    public boolean isMyself(){
        return super.getBoolean("is_myself");
    }

    @Override
    public String getInitials(){
        return super.getString("initials");
    }

    @Override
    public String getTitle(){
        return super.getString("title");
    }

    @Override
    public String getOrgDisplayName(){
        // The brand name wins when it is non-empty; otherwise "org_name" is used. The OrgConfig is
        // created for this call and cleaned up before its value is used.
        OrgConfig mOrgConfig = new OrgConfig();
        String orgName = mOrgConfig.getString("OrgConfig_BrandName", (String)null);
        mOrgConfig.cleanup();
        if(!TextUtils.isEmpty(orgName)){
            return orgName;
        }
        return super.getString("org_name");
    }

    @Override
    public String getPicture2x(){
        return super.getString("picture2x");
    }

    @Override
    public String getPicture4x(){
        return super.getString("picture4x");
    }

    @Override
    public String getName() {
        return super.getString("name");
    }

    /**
     * Keys of pending downloads, one per picture size; null or empty means ensurePicture2x or
     * ensurePicture4x may start a new download.
     */
    private String picture2xKey;
    private String picture4xKey;

    @Override
    public void ensurePicture2x(Listener listener) {
        // Same guard as ensurePicture4x, for the picture2x resource with its own key, so the two
        // sizes can download at the same time.
        if (TextUtils.isEmpty(picture2xKey)) {
            picture2xKey = UUID.randomUUID().toString();
            super.downloadResource("picture2x", picture2xKey, new DownloadCallback("picture2x", listener) {
                @Override
                public void onResponse(Response prog, String entID) {
                    super.onResponse(prog, entID);
                    if (prog.isCompleted()) {
                        picture2xKey = null;
                    }
                }

            });
        }
    }
}
