package com.belrazo.binder.core.store;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Organization;
import com.belrazo.core.CoreSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current organization's sign-in settings.
 */
public class OrgConfig {
    /**
     * Read once when built, so this instance does not see a later change of organization.
     */
    private final Organization org = CoreSession.getInstance().getOrgManager().getOrganization();

    /** Email is offered unless the organization makes the phone number the primary way in. */
    public boolean isEmailLoginEnabled() {
        // Does not depend on isPhoneLoginEnabled, so both can be true.
        return !org.isPhoneSignUpPrimary();
    }

    public boolean isPhoneLoginEnabled() {
        return org.isPhoneSignUpEnabled();
    }

    /** A brand setting of the organization ("group_tags"), or def when it is not set. */
    public String getString(String key, String def) {
        try {
            String tags = org.getTags();
            // No tags, malformed JSON or a missing key all give def.
            return TextUtils.isEmpty(tags) ? def : new JSONObject(tags).optString(key, def);
        } catch (JSONException e) {
            return def;
        }
    }

    /** Nothing is held beyond the organization, which stays with the session. */
    public void cleanup() {
    }
}
