/*
 * Stand-in for the product's backend server (see Server): an organization as the server keeps it. Its properties
 * (id, name, type, status, group_tags / group_caps / group_settings JSON texts, ...) are what the client receives as
 * the org object; the SSO idps and API client credentials stay on the server.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class Org {
    public final String id;
    final JSONObject props;
    final JSONArray idps = new JSONArray();
    final Map<String, String> clients = new HashMap<>();

    Org(String id, String name) {
        this.id = id;
        props = Server.obj("id", id, "name", name, "type", 0, "status", 0,
                "group_tags", "{}", "group_caps", "{}", "group_settings", "{}");
    }

    public String getName() {
        return props.optString("name");
    }
}
