package com.belrazo.mepsdk.invite;

import com.belrazo.binder.model.entity.Profile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSO options (the client and employee identity providers) to and from the text kept in the
 * preferences. Text that is empty or unreadable gives options with no provider.
 */
public final class SsoOptionsSerializer {

    private SsoOptionsSerializer() {
    }

    public static String serialize(Profile options) {
        JSONObject json = new JSONObject();
        try {
            // A null value leaves its key out of the text; deserialize then reads that key back as
            // null.
            json.put("client_idp_id", options.clientIdpId);
            json.put("employee_idp_id", options.employeeIdpId);
        } catch (JSONException e) {
            // put only fails for non-finite numbers
        }
        return json.toString();
    }

    public static Profile deserialize(String text) {
        Profile options = new Profile();
        try {
            // Empty or unreadable text throws here, so the options keep no provider.
            JSONObject json = new JSONObject(text);
            // A missing key reads as null, the same as a null id that was serialized.
            options.clientIdpId = json.optString("client_idp_id", null);
            options.employeeIdpId = json.optString("employee_idp_id", null);
        } catch (JSONException e) {
            // no stored options
        }
        return options;
    }
}
