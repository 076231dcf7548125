/*
 * Stand-in for the product's backend server (see Server): an account as the server keeps it. An account belongs to
 * one organization, is found by its email or phone number, and has a state that decides whether it may sign in.
 * Change it through the Server's methods.
 */
package standin.server;

import org.json.JSONObject;

import java.util.UUID;

public final class Account {
    /** Signed up; may sign in. */
    public static final String ACTIVE = "ACTIVE";
    /** Invited or created by an admin, not signed up yet (no password). */
    public static final String PENDING = "PENDING";
    /** Deactivated: login answers 2000. */
    public static final String INACTIVE = "INACTIVE";
    /** Locked: login answers 2080; a password reset unlocks it. */
    public static final String LOCKED = "LOCKED";

    public final String id;
    public final Org org;
    /** The token of this user's QR code: scanning it lets a new user register into this user's organization. */
    public final String qrToken = UUID.randomUUID().toString();
    volatile String email;
    volatile String phone;
    volatile String password;
    volatile String firstName;
    volatile String lastName;
    volatile String state = ACTIVE;
    volatile String invitationToken;
    final JSONObject props = new JSONObject();

    Account(String id, Org org) {
        this.id = id;
        this.org = org;
    }

    public String getLastName() {
        return lastName;
    }

    public String getState() {
        return state;
    }

    public boolean hasPassword(String candidate) {
        return password != null && password.equals(candidate);
    }
}
