/*
 * Organization entity that turns its stored tag and capability JSON strings into two flag tables
 * and answers branding and feature questions from them, falling back to a default for each key. It
 * can subscribe to server group events under a random token. Both the event and response callbacks
 * pass data to handleEvents, which parses both tables again and notifies listeners, and ERROR
 * responses go to notifyError. subscribeListener and unsubscribeListener manage listeners, and
 * cleanup drops them all and sends the unsubscribe request.
 */
package com.belrazo.binder.model.entity;

import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Organization extends BaseEntity {
    private final static String TAG = Organization.class.getSimpleName();

    /**
     * Because this is a set, adding the same listener twice is rejected rather than duplicated.
     */
    private final Set<SubscriptionListener> listeners = new ArraySet<SubscriptionListener>();

    /**
     * A GROUP_SUBSCRIBED event sets this and nothing here clears it. subscribeListener uses it to
     * tell late listeners at once.
     */
    private boolean subscribed;
    /**
     * The random request id of the live subscription, also used as the key of the registered
     * handler. It is null or empty when no subscription is active.
     */
    private String subscriptionToken;

    /**
     * Brand flags come from group_tags and accept 1/0 as well as true/false. Feature flags come
     * from group_caps and accept only true/false.
     */
    private final FlagSettings brandSettings = new FlagSettings();
    private final PlainSettings featureSettings = new PlainSettings();

    public Organization(NetworkDefs networkDefs, String uid) {
        this(networkDefs, uid, false);
    }

    public Organization(NetworkDefs networkDefs, String uid, boolean shouldSubscribe) {
        super(networkDefs, uid, null);

        // Both tables are parsed before any subscription, so the flag getters work from the start;
        // handleEvents parses them again when the group changes.
        brandSettings.parse(getTags());
        featureSettings.parse(getCaps());

        if (shouldSubscribe) {
            subscribe();
        }
    }

    public void subscribeListener(SubscriptionListener listener) {
        if (listener == null) {
            return;
        }

        if (!listeners.add(listener)) {
            Log.w(TAG, "subscribe failed, add listener error!");
            return;
        }

        // Only the first listener, added when there is no token yet, starts a subscription; later
        // ones share it. Once GROUP_SUBSCRIBED has arrived they get onGroupSubscribed at once,
        // because handleEvents notified only the listeners present at that time.
        if (TextUtils.isEmpty(subscriptionToken)) {
            subscribe();
        } else {
            Log.d(TAG, "subscribe(), count={}", listeners.size());

            // org was already subscribed
            if (subscribed) {
                listener.onGroupSubscribed();
            }
        }
    }

    public void unsubscribeListener(SubscriptionListener listener) {
        if (listener == null) {
            return;
        }

        // Removing the last listener does not unsubscribe; only cleanup sends the unsubscribe
        // request.
        listeners.remove(listener);

        if (!listeners.isEmpty()) {
            Log.d(TAG, "unsubscribe(), count={}", listeners.size());
        }
    }

    private void subscribe() {
        // Each call makes a new token and registers the handler under it before posting the
        // request, which carries the same id.
        subscriptionToken = UUID.randomUUID().toString();
        networkDefs.registerHandler(subscriptionToken, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onEvent(Response resp, String requestId) {
                // Events and the direct response are handled the same way. Successful data goes to
                // handleEvents, an ERROR type goes to the listeners, and any other type is
                // ignored.
                if (resp.isSuccess()) {
                    DataNode dataObj = resp.getData();
                    if (dataObj != null) {
                        handleEvents(dataObj);
                    }
                } else if (resp.getType() == Response.Type.ERROR) {
                    notifyError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }

            @Override
            public void onResponse(Response resp, String requestId) {
                Log.d(TAG, "subscribe(), resp={}", resp);
                if (resp.isSuccess()) {
                    DataNode dataObj = resp.getData();
                    if (dataObj != null) {
                        handleEvents(dataObj);
                    }
                } else if (resp.getType() == Response.Type.ERROR) {
                    notifyError(resp.getErrorCode(), resp.getErrorMessage());
                }
            }
        });

        Request req = new Request("SUBSCRIBE_GROUP");
        req.setRequestId(subscriptionToken);
        req.setSubscribe(true);
        req.setObjectId(objectId);

        Log.d(TAG, "subscribe(), request={}", req);
        networkDefs.postRequest(req);
    }

    private void unsubscribe() {
        if (!TextUtils.isEmpty(subscriptionToken)) {
            Request req = new Request("UNSUBSCRIBE_GROUP");
            req.setRequestId(subscriptionToken);
            req.setObjectId(objectId);

            Log.d(TAG, "unsubscribe(), request={}", req);
            // The request is sent with no response handler. The local handler and the token are
            // dropped right after, whatever the server answers.
            networkDefs.sendRequest(req, null);

            networkDefs.unregisterHandler(subscriptionToken);
            subscriptionToken = null;
        }
    }

    /**
     * Call this when the organization is no longer used. Because the token is then null, the next
     * subscribeListener starts a fresh subscription.
     */
    public void cleanup() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }

        if (!TextUtils.isEmpty(subscriptionToken)) {
            unsubscribe();
        }
    }

    public String getName() {
        return super.getStringProperty("name");
    }

    public String getOrgId() {
        String orgId = super.getStringProperty("id");
        // This is the fallback for anonymous objects. With no stored id and an objectId such as
        // AN_123, the id is the text after the three-character prefix, here 123.
        if (TextUtils.isEmpty(orgId) && hasAnonymousId()) {
            return this.objectId.substring(3);
        }
        return orgId;
    }

    private boolean hasAnonymousId() {
        return this.objectId != null && this.objectId.startsWith("AN_");
    }

    public int getSubscriptionStatus() {
        return super.getIntProperty("subscription_status");
    }

    /** The signed-in user owns the organization. */
    public boolean isOwner() {
        return TextUtils.equals(super.getStringProperty("owner"), client.getUserId());
    }

    public boolean isPrivateMeetEnabled() {
        return super.getBooleanProperty("enable_private_meet");
    }

    public boolean hasContentEditableInterval() {
        return super.getBooleanProperty("has_content_editable_interval");
    }

    public long getContentEditableInterval() {
        // Returns -1 when the group has no interval, so callers can tell that case apart from a
        // stored value.
        return hasContentEditableInterval() ? super.getLongProperty("content_editable_interval") : -1;
    }

    public boolean isStartWithRecording() {
        // A brand flag returns its default when the key is missing or holds neither a true nor a
        // false form. Show_Todo is the only brand flag here whose default is false.
        return brandSettings.getBoolean("START_WITH_RECORDING", true);
    }

    public boolean isAttendeeAnnotateEnabled() {
        return brandSettings.getBoolean("Enable_Attendee_Annotate_In_Meet", true);
    }

    public boolean isAttendeeChatEnabled() {
        return brandSettings.getBoolean("Enable_Attendee_Chat_In_Meet", true);
    }

    public boolean isBinderEmailAddressShown() {
        return brandSettings.getBoolean("Show_Binder_Email_Address", true);
    }

    public boolean isDeletedUserNameShown() {
        return brandSettings.getBoolean("Show_Deleted_User_Name", true);
    }

    public boolean isMeetLinkShown() {
        return brandSettings.getBoolean("SHOW_MEET_LINK", true);
    }

    public boolean isMeetVideoShown() {
        return brandSettings.getBoolean("Show_Meet_Video", true);
    }

    public boolean isMeetShareScreenShown() {
        return brandSettings.getBoolean("Show_Meet_Share_Screen", true);
    }

    public boolean isAddFileShown() {
        return brandSettings.getBoolean("Show_Add_File", true);
    }

    // What a meet allows, under the meet screen's names.
    public boolean isScreenShareAllowed() {
        return isMeetShareScreenShown();
    }

    public boolean isPageShareAllowed() {
        return isAddFileShown();
    }

    public boolean isMeetLinkAllowed() {
        return isMeetLinkShown();
    }

    public boolean isUserCreationDisabled() {
        // Feature flags default to false. Only the text true, in any letter case, turns one on, so
        // a capability value of 1 keeps the default.
        return featureSettings.getBoolean("disable_user_creation", false);
    }

    public boolean isDirectInvitationEnabled() {
        return featureSettings.getBoolean("enable_direct_invitation", false);
    }

    public boolean isPhoneSignUpEnabled() {
        return featureSettings.getBoolean("enable_phone_number_sign_up", false);
    }

    public boolean isPrimarySignUpPhone() {
        return featureSettings.getBoolean("primary_sign_up_phone_number", false);
    }

    public boolean isCallEnabled() {
        return brandSettings.getBoolean("Enable_Call", true);
    }

    public boolean isQrCodeEnabled() {
        return brandSettings.getBoolean("Enable_QRCode", true);
    }

    public boolean isChannelSubscriptionEnabled() {
        return featureSettings.getBoolean("enable_channel_subscription", false);
    }

    public boolean isSecureTokenUrlEnabled() {
        return brandSettings.getBoolean("Enable_Secure_Token_Url", true);
    }

    public boolean isVcfEnabled() {
        return brandSettings.getBoolean("Enable_VCF", true);
    }

    public boolean isCommentEnabled() {
        return brandSettings.getBoolean("Enable_Comment", true);
    }

    public boolean isVoiceMessageEnabled() {
        return brandSettings.getBoolean("Enable_Voice_Message", true);
    }

    public boolean isTodoShown() {
        return brandSettings.getBoolean("Show_Todo", false);
    }

    public boolean isMeetRecordingSharingEnabled() {
        // Reads a separate JSON property rather than either flag table. Sharing stays enabled when
        // the property is empty, cannot be parsed, or lacks disable_meet_recording_sharing, and is
        // off only when that key is true.
        String groupSettings = getStringProperty("group_settings");
        if (!TextUtils.isEmpty(groupSettings)) {
            try {
                JSONObject json = new JSONObject(groupSettings);
                return !json.optBoolean("disable_meet_recording_sharing", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return true;
        }
    }

    public String getBrandName() {
        // optString gives an empty string for a missing key, which getDisplayName treats as having
        // no brand name.
        return brandSettings.getString("OrgConfig_BrandName");
    }

    /**
     * Return group name if group doesn't define brand name.
     *
     * @return The display name of the group.
     */
    public String getDisplayName() {
        String brandName = getBrandName();
        return TextUtils.isEmpty(brandName) ? getName() : brandName;
    }

    public String getCaps() {
        return super.getStringProperty("group_caps");
    }

    public String getDefaultRm() {
        return brandSettings.getString("OrgConfig_Default_RM");
    }

    public String getMainColorRectangleLogo() {
        return brandSettings.getString("Main_Color_Rectangle_Logo");
    }

    public String getMainColorRectangleLogoLeft() {
        return brandSettings.getString("Main_Color_Rectangle_Logo_Left");
    }

    public String getMainWhiteRectangleLogo() {
        return brandSettings.getString("Main_White_Rectangle_Logo");
    }

    public String getBelrazoLogoUrl() {
        return brandSettings.getString("Belrazo_Logo_Url");
    }

    public String getSupportEmail() {
        return super.getStringProperty("support_email");
    }

    public boolean isServiceRequestEnabled() {
        return featureSettings.getBoolean("enable_service_request", false);
    }

    public boolean isOnlineBilling() {
        return featureSettings.getBoolean("is_online_billing", false);
    }

    public String getTags() {
        return super.getStringProperty("group_tags");
    }

    public boolean hasWhatsappIntegration() {
        return super.getBooleanProperty("has_whatsapp_integration");
    }

    public boolean hasLineIntegration() {
        return super.getBooleanProperty("has_line_integration");
    }

    public boolean hasWechatIntegration() {
        return super.getBooleanProperty("has_wechat_integration");
    }

    public boolean hasMessagingIntegration() {
        return hasWechatIntegration() || hasWhatsappIntegration() || hasLineIntegration();
    }

    public boolean isPhoneSignUpPrimary() {
        // Primary phone sign-up needs both the enable capability and the primary capability.
        return isPhoneSignUpEnabled() && isPrimarySignUpPhone();
    }

    public boolean isAcdEnabled() {
        return featureSettings.getBoolean("enable_acd", false);
    }

    private void handleEvents(DataNode dataNode) {
        // Flags are collected over all events first, so a batch with several events parses the
        // tables and notifies listeners only once.
        boolean isUpdated = false;
        boolean isSubscribed = false;
        for (DataNode childNode : dataNode.getChildren("event")) {
            String eventName = childNode.getString("name");
            Log.d(TAG, "handleEvents(), eventName={}", eventName);

            if ("GROUP_UPDATED".equals(eventName)) {
                isUpdated = true;
            } else if ("GROUP_SUBSCRIBED".equals(eventName)) {
                // Also sets the shared field, which subscribeListener checks for late listeners.
                isSubscribed = subscribed = true;
            } else {
                Log.i(TAG, "handleEvents(), unsupported event={}", eventName);
            }
        }

        // group info was updated or subscribed
        if (isUpdated || isSubscribed) {
            brandSettings.parse(getTags());
            featureSettings.parse(getCaps());

            // Listeners are notified from a copy, so a callback may add or remove listeners
            // without disturbing the loop. Each listener gets onGroupSubscribed before
            // onGroupUpdated.
            List<SubscriptionListener> copiedList = new ArrayList<SubscriptionListener>(listeners);
            for (SubscriptionListener l : copiedList) {
                if (isSubscribed) {
                    l.onGroupSubscribed();
                }
                if (isUpdated) {
                    l.onGroupUpdated();
                }
            }
        }
    }

    private void notifyError(int err, String errMessage) {
        List<SubscriptionListener> copiedList = new ArrayList<SubscriptionListener>(listeners);
        for (SubscriptionListener l : copiedList) {
            l.onError(err, errMessage);
        }
    }

    private static abstract class BaseSettings {
        /**
         * The table starts empty, so every getter returns its default before a successful parse.
         */
        JSONObject values = new JSONObject();

        void parse(String json) {

            try {
                // On failure the previous values are kept, so a bad update does not wipe flags
                // parsed earlier.
                values = new JSONObject(json);
            } catch (Exception ex) {
                Log.w(TAG, "Invalid tags[{}]", json);
            }

        }

        boolean isTrue(String value) {
            // The match ignores case, so TRUE and True both count.
            return Boolean.TRUE.toString().equalsIgnoreCase(value);
        }

        boolean isFalse(String value) {
            return Boolean.FALSE.toString().equalsIgnoreCase(value);
        }

        String getString(String key) {
            return values.optString(key);
        }

        boolean getBoolean(String key, boolean def) {
            // Worked case: a stored value of yes is neither true nor false, so the default is
            // returned, just as for a missing key.
            if (values.has(key)) {
                String value = values.optString(key);
                if (isTrue(value)) {
                    return true;
                } else if (isFalse(value)) {
                    return false;
                }
            }
            return def;
        }
    }

    private static class PlainSettings extends BaseSettings {

        private PlainSettings() {
            super();
        }
    }

    private static class FlagSettings extends BaseSettings {
        private FlagSettings() {
            super();
        }

        @Override
        boolean isTrue(String value) {
            // Also accepts 1 here, and 0 in isFalse below, so a brand tag of 1 reads as true and 0
            // as false.
            return super.isTrue(value) || "1".equalsIgnoreCase(value);
        }

        @Override
        boolean isFalse(String value) {
            return super.isFalse(value) || "0".equalsIgnoreCase(value);
        }
    }

    /**
     * onGroupSubscribed also fires directly from subscribeListener for listeners added after the
     * subscription completed.
     */
    public interface SubscriptionListener {
        void onGroupUpdated();

        void onGroupSubscribed();

        void onError(int error, String errorMsg);
    }
}
