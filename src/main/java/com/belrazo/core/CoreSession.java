package com.belrazo.core;

import android.text.TextUtils;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.store.OrgConfig;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.isdk.protocol.ApiData;
import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;

import java.util.List;

/**
 * The session with the server: the connection state, the organization of the site (or of the signed-in user) and
 * the signed-in account.
 */
public class CoreSession {
    /**
     * Created eagerly, so every caller shares one set of managers.
     */
    private static final CoreSession instance = new CoreSession();

    /** Told on the main thread after each connection attempt and when the connection drops. */
    public interface ConnectionListener extends NetworkDefs.ConnectionListener {
    }

    private final OrgManager orgManager = new OrgManager();
    private final AccountManager accountManager = new AccountManager();
    private final UnreadManager unreadManager = new UnreadManager();
    private final ConversationFilter conversationFilter = new ConversationFilter();
    private final PresenceManager presenceManager = new PresenceManager();
    private final GroupManager groupManager = new GroupManager();

    public static CoreSession getInstance() {
        return instance;
    }

    public boolean isConnected() {
        return BinderClient.getSdk().isConnected();
    }

    public void addConnectionListener(ConnectionListener listener) {
        BinderClient.getSdk().addConnectionListener(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        BinderClient.getSdk().removeConnectionListener(listener);
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public AccountManager getAccountManager() {
        return accountManager;
    }

    public UnreadManager getUnreadManager() {
        return unreadManager;
    }

    public ConversationFilter getConversationFilter() {
        return conversationFilter;
    }

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    /** The signed-in user's own settings (e.g. isAutoRecordEnabled). */
    public OrgMember getUserConfig() {
        return SessionImpl.getInstance().getCurrentUser();
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    /** The accounts under the meet screen's name. */
    public AccountManager getUserManager() {
        // Returns the same object as getAccountManager.
        return accountManager;
    }

    /** What the signed-in user's organization allows in meets. */
    public com.belrazo.binder.model.entity.Organization getOrgSettings() {
        // Same as getOrgManager().getOrganization(), so it follows changes of the org id.
        return orgManager.getOrganization();
    }

    public static class OrgManager {
        private final SsoConfig ssoConfig = new SsoConfig();
        private final MessageManager messageManager = new MessageManager();
        private Organization organization;
        private String fetchedOrgId;

        /** Reads the organization (the signed-in user's, else the site's) from the server into the store. */
        public void fetchOrganization(final ResultCallback<Organization> callback) {
            BinderClient.getSdk().sendRequest(new ApiRequest("READ_ORG"), (ApiResponse response, String requestId) -> {
                if (response.isSuccess()) {
                    ApiData org = response.getData() == null ? null : response.getData().getData("org");
                    // Used only when the SDK has no org id of its own; getOrganization prefers the
                    // SDK's id.
                    fetchedOrgId = org == null ? null : org.getString("id");
                    // Dropping the cached object makes the next getOrganization build a fresh one
                    // from the store.
                    organization = null; // read its settings again
                    if (callback != null) {
                        callback.onCompleted(getOrganization());
                    }
                } else if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            });
        }

        /** The current organization; before any is known, one whose properties all read as unset. */
        public Organization getOrganization() {
            String orgId = BinderClient.getSdk().getOrgId();
            // The SDK's id wins; the fetched id fills in only when the SDK has none.
            if (orgId == null) {
                orgId = fetchedOrgId;
            }
            // Rebuilt whenever the org id changes, so a switch of user or site never returns the
            // previous organization.
            if (organization == null || !TextUtils.equals(organization.getObjectId(), orgId)) {
                organization = new Organization(BinderClient.getSdk(), orgId);
            }
            return organization;
        }

        /**
         * getOrg and getOrgInfo both return getOrganization().
         */
        public Organization getOrg() {
            return getOrganization();
        }

        public Organization getOrgInfo() {
            return getOrganization();
        }

        public OrgConfig getOrgConfig() {
            // Returns a new OrgConfig on every call; nothing is cached here.
            return new OrgConfig();
        }

        public SsoConfig getSsoConfig() {
            return ssoConfig;
        }

        public MessageManager getMessageManager() {
            return messageManager;
        }
    }

    /** The organization's SSO provider for employees, as last read from the server; null when it has none. */
    public static class SsoConfig {
        public String idpId;
    }

    public static class MessageManager {

        /** The name users know the service by: the organization's display name, else the app's name. */
        public String getServiceName() {
            String name = getInstance().getOrgManager().getOrganization().getDisplayName();
            // Both a null and an empty display name fall back to the app's name.
            return TextUtils.isEmpty(name) ? AppResources.getAppName() : name;
        }
    }

    /** The binders in the local store. */
    public static class UnreadManager {

        /** The 1:1 conversation of the signed-in user with this user: a binder whose members are the two. */
        public Binder3 findBinderByUserId(String userId) {
            ObjectStore store = BinderClient.getSdk().getStore();
            String me = BinderClient.getSdk().getUserId();
            // Every object in the store is scanned on each call, and the first match wins.
            for (String id : store.getObjectIds()) {
                List<String> members = store.getStringList(id, "", "members");
                if (members != null && members.size() == 2 && members.contains(me) && members.contains(userId)
                        && !me.equals(userId)) {
                    Binder3 binder = new Binder3();
                    binder.setObjectId(id);
                    return binder;
                }
            }
            return null;
        }
    }

    public static class AccountManager {

        /** The signed-in user; when nobody is signed in, a user whose properties all read as unset. */
        public UserSummary getCurrentUser() {
            // Returns a new object on every call, built from the SDK's user id, which is null when
            // nobody is signed in.
            return new UserSummary(BinderClient.getSdk().getUserId(), "");
        }

        public boolean isLoggedIn() {
            // Signed in means the SDK holds a user id.
            return BinderClient.getSdk().getUserId() != null;
        }
    }
}
