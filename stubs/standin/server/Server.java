/*
 * Stand-in for the product's backend server: a small real server the app's client core talks to over one TCP socket
 * with newline-delimited JSON (requests {"id","name","args",...}, replies {"kind":"response",...} and pushes
 * {"kind":"push",...}). It keeps accounts (email or phone, password, state), organizations (settings, SSO idps, API
 * client credentials), the verification codes and reset links it "sent" (a test reads them the way a
 * user reads a mail or an SMS), contact-us messages, the password rules it enforces, and a generic object store keyed by (object_id, item_id)
 * whose changes it pushes to the signed-in clients that can see them. Every reply is computed from what it stored.
 *
 * Tests and the app's start command run it in-process: new Server().start(0) binds a free loopback port.
 * Run alone (the classpath needs an org.json implementation; the android-all jar works):
 *   java -cp <classes>:<android-all.jar> standin.server.Server <port> [<org name> [<email-or-phone> <password>]...]
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class Server {

    /** A message sent through the contact form. */
    public static final class ContactMessage {
        public final String email;
        public final String name;
        public final String message;

        ContactMessage(String email, String name, String message) {
            this.email = email;
            this.name = name;
            this.message = message;
        }
    }

    /** A request that fails with an error code. */
    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private ServerSocket serverSocket;
    private Thread acceptor;
    private final List<Connection> connections = new ArrayList<>();
    private final List<Org> orgs = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>(); // address -> {code, sent time}
    private final Map<String, String> sent = new HashMap<>(); // "<kind>|<address>" -> last code or link sent
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final List<ContactMessage> contactMessages = new ArrayList<>();
    private final Map<String, Map<String, JSONObject>> objects = new LinkedHashMap<>(); // object_id -> item_id -> props
    private final Map<String, byte[]> resources = new HashMap<>(); // resource name -> content
    private final SecureRandom random = new SecureRandom();
    private long codeTtlMillis = 10 * 60 * 1000L;
    private int minLength = 8, minLower = 1, minUpper = 1, minDigit = 1, minSpecial = 0;
    private String specialCharacters = "";
    /** Ids are unique across the servers of a process, as a real server's are across sites. */
    private static final AtomicLong SEQUENCE = new AtomicLong();

    // ---------------------------------------------------------------- lifecycle

    /** Listens on the loopback address; port 0 picks a free port. */
    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, "server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** "host:port", the value the app's base-domain setting takes. */
    public synchronized String getAddress() {
        return InetAddress.getLoopbackAddress().getHostAddress() + ":" + serverSocket.getLocalPort();
    }

    /**
     * Stops listening and ends each connection as a server shutting down cleanly does: it stops sending and waits
     * (at most 5 s) for the client to hang up, so that the client has taken in the end before stop returns.
     */
    public void stop() {
        List<Connection> open;
        synchronized (this) {
            try {
                serverSocket.close();
            } catch (IOException ignored) {
            }
            open = new ArrayList<>(connections);
            connections.clear();
        }
        for (Connection c : open) {
            try {
                c.socket.shutdownOutput();
                c.ended.await(5, TimeUnit.SECONDS);
            } catch (IOException | InterruptedException ignored) {
            }
            c.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Connection c = new Connection(serverSocket.accept());
                synchronized (this) {
                    if (serverSocket.isClosed()) {
                        // accepted while stop() ran: a stopped server serves nobody
                        c.close();
                        break;
                    }
                    connections.add(c);
                }
                Thread t = new Thread(c, "server-connection");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop(), or a failed accept: the loop condition decides
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server();
        if (args.length > 1) {
            Org org = server.addOrg(args[1]);
            for (int i = 2; i + 1 < args.length; i += 2) {
                boolean email = args[i].indexOf('@') >= 0;
                server.addAccount(org, email ? args[i] : null, email ? null : args[i], args[i + 1], null, null);
            }
        }
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Server listening on " + server.getAddress());
        server.acceptor.join();
    }

    // ---------------------------------------------------------------- seeding (tests, start command)

    /** Adds an organization. The first one is the organization this server hosts for clients not signed in. */
    public synchronized Org addOrg(String name) {
        Org org = new Org(newId("O"), name);
        orgs.add(org);
        return org;
    }

    /** Sets an org property (e.g. "group_caps" to a JSON text, "type", "status"); clients that see it are told. */
    public synchronized void setOrgProperty(Org org, String key, Object value) {
        put(org.props, key, value);
        for (Connection c : connections) {
            if ((c.account != null && c.account.org == org) || c.subscribedTo(org.id)) {
                pushObjects(c, new JSONArray().put(entry(org.id, "", copy(org.props), false)));
                c.notifySubscribers(org.id);
            }
        }
    }

    /** Adds an SSO identity provider; roles are "ROLE_TYPE_NORMAL" (employees) and/or "ROLE_TYPE_LOCAL" (clients). */
    public synchronized void addSsoIdp(Org org, String name, String idpId, String... roles) {
        JSONArray list = new JSONArray();
        for (String role : roles) {
            list.put(role);
        }
        org.idps.put(obj("idp_name", name, "idp_id", idpId, "idp_roles", list));
    }

    /** Registers API client credentials for LOGIN type "client". */
    public synchronized void addClient(Org org, String clientId, String secret) {
        org.clients.put(clientId, secret);
    }

    /** Adds an active account (email or phone may be null). Seeding does not check the password rules. */
    public synchronized Account addAccount(Org org, String email, String phone, String password, String firstName,
                                           String lastName) {
        Account a = newAccount(org, email, phone);
        a.password = password;
        a.firstName = firstName;
        a.lastName = lastName;
        return a;
    }

    public synchronized void setAccountState(Account a, String state) {
        a.state = state;
        accountChanged(a);
    }

    /** Ends the account's sessions (as a server does after a timeout or an admin's sign-out): its clients are told. */
    public synchronized void expireSession(Account a) {
        for (Connection c : connections) {
            if (c.account == a) {
                c.account = null;
                c.subscriptions.clear();
                c.send(push("SESSION_EXPIRED", null, new JSONObject()));
            }
        }
    }

    /** Sets a property of the account's user object (e.g. "member_type"). */
    public synchronized void setAccountProperty(Account a, String key, Object value) {
        put(a.props, key, value);
        accountChanged(a);
    }

    /** Invites an email or phone into the org (a pending account); returns the invitation token it "mails". */
    public synchronized String invite(Org org, String emailOrPhone) {
        Account a = find(emailOrPhone);
        if (a == null) {
            boolean email = emailOrPhone.indexOf('@') >= 0;
            a = newAccount(org, email ? emailOrPhone : null, email ? null : emailOrPhone);
            a.state = Account.PENDING;
        }
        a.invitationToken = UUID.randomUUID().toString();
        return a.invitationToken;
    }

    /** Issues an access token for LOGIN type "token" (what an SSO sign-in hands the app). */
    public synchronized String issueToken(Account a) {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, a);
        return token;
    }

    /** Ends the access tokens issued to the account, as an identity provider's tokens expire. */
    public synchronized void expireTokens(Account a) {
        accessTokens.values().removeIf(a::equals);
    }

    public synchronized void setPasswordRule(int character, int lowercase, int uppercase, int digit, int special,
                                             String specialChars) {
        minLength = character;
        minLower = lowercase;
        minUpper = uppercase;
        minDigit = digit;
        minSpecial = special;
        specialCharacters = specialChars == null ? "" : specialChars;
    }

    /** How long a verification code stays valid (default 10 minutes). */
    public synchronized void setCodeTtlMillis(long ttl) {
        codeTtlMillis = ttl;
    }

    // ---------------------------------------------------------------- reading (tests)

    /** The last verification code sent to this email or phone, or null. */
    public synchronized String lastCodeSentTo(String emailOrPhone) {
        return sent.get("code|" + norm(emailOrPhone));
    }

    /** The last password reset link mailed to this email, or null. */
    public synchronized String lastResetLinkSentTo(String email) {
        return sent.get("link|" + norm(email));
    }

    public synchronized List<ContactMessage> getContactMessages() {
        return new ArrayList<>(contactMessages);
    }

    public synchronized Account findAccount(String emailOrPhone) {
        return find(emailOrPhone);
    }

    /**
     * Adds a binder of the members' organization (the first member's): the object holds the name and the member
     * ids; each member is also an item (binder id, user id) with the user's details. Members' clients are told.
     */
    public synchronized String addBinder(String name, Account... members) {
        String id = newId("B");
        JSONArray ids = new JSONArray();
        Map<String, JSONObject> items = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        items.put("", obj("id", id, "name", name, "org_id", members[0].org.id, "members", ids, "created_time", now,
                "updated_time", now));
        for (Account m : members) {
            ids.put(m.id);
            items.put(m.id, userProps(m, null));
        }
        Set<Connection> before = seers(id);
        objects.put(id, items);
        publish(id, addAll(new JSONArray(), id, false), before);
        return id;
    }

    /**
     * Sets an item of a stored object (a feed, file, page, todo, signature file or signee of a binder: any
     * properties, "parent" and "list" placing it in a list of another item), merged into what is there. A new
     * object's item "" with an "org_id" and no "members" makes an object its whole organization sees (e.g. the folder
     * a desktop agent shares, named by the agent's "folder").
     */
    public synchronized void putItem(String objectId, String itemId, JSONObject props) {
        Set<Connection> before = seers(objectId);
        JSONObject p = objects.computeIfAbsent(objectId, k -> new LinkedHashMap<>()).get(itemId);
        if (p == null) {
            objects.get(objectId).put(itemId, p = obj("id", itemId));
        }
        merge(p, props);
        publish(objectId, new JSONArray().put(entry(objectId, itemId, copy(p), false)), before);
    }

    /** Stores the content of a resource; an item's property holding the name makes it downloadable. */
    public synchronized void addResource(String name, byte[] content) {
        resources.put(name, content);
    }

    /** A copy of a stored object's properties, or null. */
    public synchronized JSONObject getObject(String objectId, String itemId) {
        Map<String, JSONObject> items = objects.get(objectId);
        JSONObject props = items == null ? null : items.get(itemId == null ? "" : itemId);
        return props == null ? null : copy(props);
    }

    /** Copies of an object's items (not the object itself) in the list named (e.g. "files"). */
    public synchronized List<JSONObject> getItems(String objectId, String list) {
        List<JSONObject> items = new ArrayList<>();
        for (Map.Entry<String, JSONObject> item : objects.get(objectId).entrySet()) {
            if (!item.getKey().isEmpty() && list.equals(item.getValue().optString("list"))) {
                items.add(put(copy(item.getValue()), "id", item.getKey()));
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- requests

    private void handle(Connection c, String line) {
        String id = null;
        JSONObject reply;
        try {
            JSONObject req = new JSONObject(line);
            id = str(req, "id");
            JSONObject data;
            synchronized (this) {
                data = dispatch(c, req, req.optString("name"), req.optJSONObject("args") == null
                        ? new JSONObject() : req.optJSONObject("args"));
            }
            reply = obj("kind", "response", "id", id, "status", "SUCCESS", "code", 200, "message", "OK",
                    "data", data);
        } catch (Fail f) {
            reply = obj("kind", "response", "id", id, "status", "ERROR", "code", f.code, "message", f.getMessage());
        } catch (JSONException | RuntimeException e) {
            reply = obj("kind", "response", "id", id, "status", "ERROR", "code", 400, "message", String.valueOf(e));
        }
        c.send(reply);
    }

    private JSONObject dispatch(Connection c, JSONObject req, String name, JSONObject args) {
        switch (name) {
            case "LOGIN":
                return login(c, args);
            case "LOGOUT":
                c.account = null;
                c.subscriptions.clear();
                return new JSONObject();
            case "READ_ORG":
                return readOrg(c);
            case "GET_PASSWORD_RULE":
                return obj("rule", obj("character", minLength, "lowercase", minLower, "uppercase", minUpper,
                        "digit", minDigit, "special", minSpecial, "special_characters", specialCharacters));
            case "READ_SSO_OPTIONS":
                return copy(obj("idps", hostOrg(c).idps));
            case "CONTACT_US":
                contactMessages.add(new ContactMessage(str(args, "email"), str(args, "name"), need(args, "message")));
                return new JSONObject();
            case "RESEND_LOCAL_VERIFICATION_CODE_EMAIL":
                sendCode(need(args, "email"));
                return new JSONObject();
            case "RESEND_LOCAL_VERIFICATION_CODE_SMS":
                sendCode(need(args, "phone_number"));
                return new JSONObject();
            case "VERIFY_LOCAL_EMAIL_CODE":
                return verify(c, need(args, "email"), str(args, "verification_code"));
            case "VERIFY_LOCAL_SMS_CODE":
                return verify(c, need(args, "phone_number"), str(args, "verification_code"));
            case "RESEND_INVITATION_EMAIL":
                return resendInvitation(need(args, "email"));
            case "RESET_PASSWORD":
                return resetPassword(args);
            case "REGISTER_LOCAL_USER_WITH_QR_TOKEN":
                return registerWithQrToken(args);
            case "REGISTER":
                return registerWithInvitation(args);
            case "RETRIEVE_MEMBER_BY_TOKEN":
                return memberByToken(c, need(args, "token"));
            case "JOIN_BY_TOKEN":
                return joinByToken(c, need(args, "token"));
            case "CREATE_OBJECT":
                return createObject(c, req, args);
            case "UPDATE_OBJECT":
                return updateObject(c, req, args);
            case "DELETE_OBJECT":
                return deleteObject(c, req);
            case "RETRIEVE_LIST":
                return retrieveList(c, req, args);
            case "RETRIEVE_BY_SEQUENCE":
                return bySequence(c, req, args);
            case "UPLOAD_RESOURCE":
                return uploadResource(c, args);
            case "INVITE_MEMBERS":
                return inviteMembers(c, req, args);
            case "SCHEDULE_MEET":
            case "UPDATE_MEET":
            case "DELETE_MEET":
            case "REMOVE_MEMBER":
            case "START_MEET":
                return meets(c, name, req, args);
            case "JOIN_MEET":
            case "LEAVE_MEET":
            case "END_MEET":
            case "SET_MEET_STATE":
            case "SET_PARTICIPANT":
                return liveMeet(c, name, req, args);
            case "DOWNLOAD_RESOURCE":
                return download(c, req, args);
            case "SUBSCRIBE_BOARD":
            case "SUBSCRIBE_GROUP":
                return subscribe(c, name.substring(10), str(req, "id"), need(req, "object_id"));
            case "UNSUBSCRIBE_BOARD":
            case "UNSUBSCRIBE_GROUP":
                c.unsubscribe(str(req, "id"), name.substring(12), str(req, "object_id"));
                return new JSONObject();
            case "CREATE_FEED":
                return createFeed(c, req, args);
            case "TYPING":
            case "READ_FEEDS":
                return memberState(c, req, name, args);
            case "CREATE_SIGNATURE_FILE":
            case "CREATE_SIGNEE":
            case "SIGN_SIGNATURE_FILE":
            case "DECLINE_SIGNATURE_FILE":
                return signatureFiles(c, name, req, args);
            case "READ_BINDER_EMAIL":
                return obj("email", existing(c, req)[0].toLowerCase(Locale.ROOT) + "@"
                        + signedIn(c).org.getName().toLowerCase(Locale.ROOT).replaceAll("\\W", "") + ".example");
            case "QUERY_PRESENCE":
            case "SET_PRESENCE":
            case "UPDATE_USER":
            case "CHANGE_PASSWORD":
            case "SUBSCRIBE_USER":
            case "UNSUBSCRIBE_USER":
                return ownAccount(c, name, str(req, "id"), args);
            default:
                throw new Fail(501, "Unknown request " + name);
        }
    }

    // ---------------------------------------------------------------- accounts and organizations

    private JSONObject login(Connection c, JSONObject args) {
        String type = need(args, "type");
        Account a;
        if ("local_user".equals(type)) {
            String address = str(args, "email") != null ? str(args, "email") : need(args, "phone_number");
            a = find(address);
            if (a == null) {
                throw new Fail(404, "No account for " + address);
            }
            checkState(a);
            if (!a.hasPassword(str(args, "password"))) {
                throw new Fail(401, "Incorrect password");
            }
        } else if ("token".equals(type)) {
            a = accessTokens.get(need(args, "token"));
            if (a == null) {
                throw new Fail(401, "Invalid token");
            }
            checkState(a);
        } else if ("client".equals(type)) {
            Org org = str(args, "org_id") != null ? findOrg(str(args, "org_id")) : hostOrg(c);
            if (org == null) {
                throw new Fail(404, "No such organization");
            }
            String secret = org.clients.get(need(args, "client_id"));
            if (secret == null || !secret.equals(str(args, "secret"))) {
                throw new Fail(401, "Invalid client credentials");
            }
            String uniqueId = need(args, "unique_id");
            a = null;
            for (Account x : accounts) {
                if (x.org == org && uniqueId.equals(x.props.optString("unique_id"))) {
                    a = x;
                }
            }
            if (a == null) {
                throw new Fail(404, "No account with unique id " + uniqueId);
            }
            checkState(a);
        } else {
            throw new Fail(400, "Unknown login type " + type);
        }
        c.account = a;
        c.subscriptions.clear();
        JSONArray entries = new JSONArray()
                .put(entry(a.org.id, "", copy(a.org.props), false))
                .put(entry(a.id, "", userProps(a, a), false))
                .put(entry(a.org.id, a.id, userProps(a, a), false));
        for (Account x : accounts) { // the contacts' user objects
            if (a.props.optJSONArray("contacts") != null
                    && a.props.optJSONArray("contacts").toString().contains(JSONObject.quote(x.id))) {
                entries.put(entry(x.id, "", userProps(x, a), false));
            }
        }
        for (String objectId : objects.keySet()) {
            if (canSee(a, objectId)) {
                addAll(entries, objectId, false);
            }
        }
        pushObjects(c, entries);
        return obj("user_id", a.id, "org_id", a.org.id, "access_token", issueToken(a));
    }

    private static void checkState(Account a) {
        if (Account.INACTIVE.equals(a.state)) {
            throw new Fail(2000, "The account is no longer active");
        }
        if (Account.LOCKED.equals(a.state)) {
            throw new Fail(2080, "The account is locked");
        }
    }

    /** The org the client is signed in to, else the one this server hosts. */
    private JSONObject readOrg(Connection c) {
        Org org = hostOrg(c);
        pushObjects(c, new JSONArray().put(entry(org.id, "", copy(org.props), false)));
        return obj("org", copy(org.props));
    }

    private void sendCode(String address) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(norm(address), new String[]{code, String.valueOf(System.currentTimeMillis())});
        sent.put("code|" + norm(address), code);
    }

    private void checkCode(String address, String code) {
        String[] stored = codes.get(norm(address));
        if (stored == null || !stored[0].equals(code)) {
            throw new Fail(400, "Incorrect verification code");
        }
        if (System.currentTimeMillis() - Long.parseLong(stored[1]) > codeTtlMillis) {
            throw new Fail(2070, "The verification code has expired");
        }
    }

    /** A right code names the account's member object (pushed to the client), or gives {} when none exists. */
    private JSONObject verify(Connection c, String address, String code) {
        checkCode(address, code);
        Account a = find(address);
        if (a == null) {
            return new JSONObject();
        }
        pushObjects(c, new JSONArray().put(entry(a.org.id, a.id, userProps(a, null), false)));
        return obj("group_id", a.org.id, "group_user_id", a.id);
    }

    private JSONObject resendInvitation(String email) {
        Account a = find(email);
        if (a == null) {
            throw new Fail(404, "No account for " + email);
        }
        if (!Account.PENDING.equals(a.state) || a.invitationToken == null) {
            throw new Fail(409, "The account has already signed up");
        }
        return new JSONObject();
    }

    /** email alone mails a reset link; an address with verification_code and password sets a new password. */
    private JSONObject resetPassword(JSONObject args) {
        String email = str(args, "email"), phone = str(args, "phone_number");
        if (phone != null && phone.indexOf('@') >= 0 && email == null) {
            email = phone;
            phone = null;
        }
        String code = str(args, "verification_code"), password = str(args, "password");
        if (code == null && password == null) {
            if (email == null) {
                throw new Fail(400, "email required");
            }
            Account a = find(email);
            if (a == null) {
                throw new Fail(404, "No account for " + email);
            }
            if (Account.INACTIVE.equals(a.state)) {
                throw new Fail(2000, "The account is no longer active");
            }
            sent.put("link|" + norm(email), "http://" + getAddress() + "/reset_password?token=" + UUID.randomUUID());
            return new JSONObject();
        }
        String address = phone != null ? phone : email;
        if (address == null) {
            throw new Fail(400, "email or phone_number required");
        }
        checkCode(address, code);
        checkRule(password);
        Account a = find(address);
        if (a == null) {
            throw new Fail(404, "No account for " + address);
        }
        if (Account.INACTIVE.equals(a.state)) {
            throw new Fail(2000, "The account is no longer active");
        }
        codes.remove(norm(address));
        setPassword(a, password);
        return obj("user_id", a.id, "org_id", a.org.id);
    }

    /** A verified address signs up: an invited (pending) account is finished, else one joins the QR token's org. */
    private JSONObject registerWithQrToken(JSONObject args) {
        String email = str(args, "email"), phone = str(args, "phone_number");
        String address = email != null ? email : phone;
        if (address == null) {
            throw new Fail(400, "email or phone_number required");
        }
        Account a = find(address), inviter = byQrToken(str(args, "qr_token"));
        if (a == null && inviter == null) {
            throw new Fail(404, "Unknown QR token");
        }
        if (a != null && !Account.PENDING.equals(a.state)) {
            throw new Fail(409, "An account exists for " + address);
        }
        checkCode(address, str(args, "verification_code"));
        String first = need(args, "first_name"), last = need(args, "last_name"), password = str(args, "passcode");
        checkRule(password);
        codes.remove(norm(address));
        if (a == null) {
            a = newAccount(inviter.org, email, phone);
        }
        a.firstName = first;
        a.lastName = last;
        a.invitationToken = null;
        setPassword(a, password);
        return obj("user_id", a.id, "org_id", a.org.id);
    }

    private JSONObject registerWithInvitation(JSONObject args) {
        String token = need(args, "invitation_token");
        Account a = null;
        for (Account x : accounts) {
            if (token.equals(x.invitationToken)) {
                a = x;
            }
        }
        if (a == null) {
            throw new Fail(404, "Unknown invitation");
        }
        if (!Account.PENDING.equals(a.state)) {
            throw new Fail(409, "The account has already signed up");
        }
        String first = need(args, "first_name"), last = need(args, "last_name"), password = str(args, "passcode");
        checkRule(password);
        for (String address : new String[]{str(args, "email"), str(args, "phone_number")}) {
            Account other = find(address);
            if (other != null && other != a) {
                throw new Fail(409, "An account exists for " + address);
            }
            if (address != null && address.indexOf('@') >= 0 && a.email == null) {
                a.email = address;
            } else if (address != null && address.indexOf('@') < 0 && a.phone == null) {
                a.phone = address;
            }
        }
        a.firstName = first;
        a.lastName = last;
        put(a.props, "timezone", str(args, "timezone"));
        a.invitationToken = null;
        setPassword(a, password);
        return obj("user_id", a.id, "org_id", a.org.id);
    }

    private void checkRule(String password) {
        if (password == null) {
            throw new Fail(400, "password required");
        }
        int lower = 0, upper = 0, digit = 0, special = 0;
        for (char ch : password.toCharArray()) {
            if (Character.isLowerCase(ch)) {
                lower++;
            } else if (Character.isUpperCase(ch)) {
                upper++;
            } else if (Character.isDigit(ch)) {
                digit++;
            } else if (specialCharacters.isEmpty() || specialCharacters.indexOf(ch) >= 0) {
                special++;
            }
        }
        if (password.length() < minLength || lower < minLower || upper < minUpper || digit < minDigit
                || special < minSpecial) {
            throw new Fail(422, "The password does not follow the password rules");
        }
    }

    /** Sets a password: a pending account becomes active and a locked one is unlocked. */
    private void setPassword(Account a, String password) {
        a.password = password;
        if (!Account.INACTIVE.equals(a.state)) {
            a.state = Account.ACTIVE;
        }
        accountChanged(a);
    }

    private Account newAccount(Org org, String email, String phone) {
        Account a = new Account(newId("U"), org);
        a.email = email;
        a.phone = phone;
        accounts.add(a);
        return a;
    }

    private Account find(String address) {
        String key = norm(address);
        for (Account a : accounts) {
            if (!key.isEmpty() && (key.equals(norm(a.email)) || key.equals(norm(a.phone)))) {
                return a;
            }
        }
        return null;
    }

    /** The account a QR or invitation token names. */
    private Account byToken(String token) {
        for (Account a : accounts) {
            if (token.equals(a.qrToken) || token.equals(a.invitationToken)) {
                return a;
            }
        }
        throw new Fail(404, "Unknown token");
    }

    /** Pushes the user object of the token's account to the asking client and names the user. */
    private JSONObject memberByToken(Connection c, String token) {
        Account a = byToken(token);
        pushObjects(c, new JSONArray().put(entry(a.id, "", userProps(a, c.account), false)));
        return obj("user_id", a.id);
    }

    /**
     * Connects the signed-in user with the token's account: each lands in the other's "contacts", and their 1:1
     * conversation (a binder whose members are the two, each with its member item) is found or created.
     */
    private JSONObject joinByToken(Connection c, String token) {
        Account me = signedIn(c), other = byToken(token);
        if (other == me) {
            throw new Fail(400, "The token is the user's own");
        }
        addContact(me, other);
        addContact(other, me);
        for (Map.Entry<String, Map<String, JSONObject>> o : objects.entrySet()) {
            JSONObject root = o.getValue().get("");
            JSONArray m = root == null ? null : root.optJSONArray("members");
            if (m != null && m.length() == 2 && m.toString().contains(JSONObject.quote(me.id))
                    && m.toString().contains(JSONObject.quote(other.id))) {
                return obj("user_id", other.id, "binder_id", o.getKey());
            }
        }
        String binderId = newId("B");
        long now = System.currentTimeMillis();
        JSONObject props = obj("id", binderId, "creator", me.id, "created_time", now, "updated_time", now,
                "org_id", me.org.id, "members", new JSONArray().put(other.id).put(me.id));
        Set<Connection> before = seers(binderId);
        objects.put(binderId, new LinkedHashMap<>());
        objects.get(binderId).put("", props);
        objects.get(binderId).put(other.id, userProps(other, null));
        objects.get(binderId).put(me.id, userProps(me, null));
        publish(binderId, new JSONArray().put(entry(binderId, "", copy(props), false)), before);
        return obj("user_id", other.id, "binder_id", binderId);
    }

    /** Adds the contact to the account's "contacts" and pushes both user objects to the account's clients. */
    private void addContact(Account a, Account contact) {
        JSONArray list = a.props.optJSONArray("contacts");
        if (list == null) {
            put(a.props, "contacts", list = new JSONArray());
        }
        if (!list.toString().contains(JSONObject.quote(contact.id))) {
            list.put(contact.id);
        }
        accountChanged(a);
        for (Connection x : connections) {
            if (x.account == a) {
                pushObjects(x, new JSONArray().put(entry(contact.id, "", userProps(contact, a), false)));
            }
        }
    }

    // ---------------------------------------------------------------- the signed-in user's own account

    /** Per account: the presence status its user chose (100 available, 200 busy, 300 invisible) and message. */
    private final Map<Account, JSONObject> presence = new HashMap<>();

    /**
     * Presence, profile and password of the signed-in user. A user's out-of-office times are user properties
     * (out_of_office_start_time, out_of_office_end_time; 0 = none), so every client of the org sees them; the
     * status and message are told only through QUERY_PRESENCE. Changes are pushed, then each SUBSCRIBE_USER
     * subscription of the user gets USER_UPDATED.
     */
    private JSONObject ownAccount(Connection c, String name, String requestId, JSONObject args) {
        Account me = signedIn(c);
        switch (name) {
            case "QUERY_PRESENCE":
                return presenceOf(findById(need(args, "user_id")), me);
            case "SET_PRESENCE":
                JSONObject p = presence.computeIfAbsent(me, a -> obj("status", 100));
                if (args.has("status")) {
                    int status = args.optInt("status");
                    if (status != 100 && status != 200 && status != 300) {
                        throw new Fail(400, "Unknown presence status " + status);
                    }
                    put(p, "status", status);
                }
                if (args.has("message")) {
                    put(p, "message", str(args, "message"));
                }
                if (args.has("out_of_office_start_time")) {
                    long start = args.optLong("out_of_office_start_time"), end = args.optLong("out_of_office_end_time");
                    if (start <= 0 ? end > 0 : end > 0 && end <= start) {
                        throw new Fail(400, "The out-of-office end must follow its start");
                    }
                    put(me.props, "out_of_office_start_time", start);
                    put(me.props, "out_of_office_end_time", end);
                }
                break;
            case "UPDATE_USER":
                JSONObject props = args.optJSONObject("props") == null ? new JSONObject() : args.optJSONObject("props");
                for (Iterator<String> it = props.keys(); it.hasNext(); ) {
                    String key = it.next();
                    if (key.equals("first_name")) {
                        me.firstName = str(props, key);
                    } else if (key.equals("last_name")) {
                        me.lastName = str(props, key);
                    } else if (key.equals("title") || key.equals("invitation_message")) {
                        put(me.props, key, str(props, key));
                    } else {
                        throw new Fail(403, key + " cannot be changed");
                    }
                }
                break;
            case "CHANGE_PASSWORD":
                if (!me.hasPassword(str(args, "old_password"))) {
                    throw new Fail(403, "Incorrect password");
                }
                checkRule(str(args, "password"));
                setPassword(me, str(args, "password"));
                return new JSONObject();
            case "SUBSCRIBE_USER":
                c.subscriptions.put(requestId == null ? "" : requestId, new String[]{"USER", me.id});
                return obj("event", new JSONArray().put(obj("name", "USER_SUBSCRIBED")));
            default: // UNSUBSCRIBE_USER
                c.unsubscribe(requestId, "USER", me.id);
                return new JSONObject();
        }
        accountChanged(me);
        for (Connection x : connections) {
            x.notifySubscribers(me.id);
        }
        return new JSONObject();
    }

    /**
     * A user's presence as the viewer sees it: others see an invisible user, or one with no client signed in, as
     * offline (0) and without a message. out_of_office tells whether now lies in the user's out-of-office time.
     */
    private JSONObject presenceOf(Account a, Account viewer) {
        JSONObject p = presence.getOrDefault(a, obj("status", 100));
        boolean online = false;
        for (Connection x : connections) {
            online |= x.account == a;
        }
        boolean shown = a == viewer || (online && p.optInt("status") != 300);
        long now = System.currentTimeMillis(), start = a.props.optLong("out_of_office_start_time"),
                end = a.props.optLong("out_of_office_end_time");
        return obj("status", shown ? p.optInt("status") : 0, "message", shown ? str(p, "message") : null,
                "out_of_office", start > 0 && start <= now && (end == 0 || end > now), "out_of_office_end_time", end);
    }

    private Account findById(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        throw new Fail(404, "No user " + id);
    }

    private Account byQrToken(String token) {
        for (Account a : accounts) {
            if (a.qrToken.equals(token)) {
                return a;
            }
        }
        return null;
    }

    private Org findOrg(String id) {
        for (Org org : orgs) {
            if (org.id.equals(id)) {
                return org;
            }
        }
        return null;
    }

    /** The signed-in user's org, else the org this server hosts. */
    private Org hostOrg(Connection c) {
        if (c.account != null) {
            return c.account.org;
        }
        if (orgs.isEmpty()) {
            throw new Fail(404, "No organization");
        }
        return orgs.get(0);
    }

    private static JSONObject userProps(Account a, Account viewer) {
        JSONObject p = copy(a.props);
        String name = ((a.firstName == null ? "" : a.firstName) + " " + (a.lastName == null ? "" : a.lastName)).trim();
        return obj2(p, "id", a.id, "user_id", a.id, "org_id", a.org.id, "org_name", a.org.getName(),
                "email", a.email, "phone_number", a.phone, "first_name", a.firstName, "last_name", a.lastName,
                "name", name, "status", a.state, "is_disabled", Account.INACTIVE.equals(a.state),
                "is_myself", a == viewer, "qr_token", a == viewer ? a.qrToken : null);
    }

    /** Pushes the account's user object to its own clients and its member object to its org's clients. */
    private void accountChanged(Account a) {
        for (Connection c : connections) {
            if (c.account == a) {
                pushObjects(c, new JSONArray().put(entry(a.id, "", userProps(a, a), false)));
            }
            if (c.account != null && c.account.org == a.org) {
                pushObjects(c, new JSONArray().put(entry(a.org.id, a.id, userProps(a, c.account), false)));
            }
        }
    }

    // ---------------------------------------------------------------- generic object store

    /** (object_id, item_id) of a request; binder_id names the container when the entity's own id is in object_id. */
    private static String[] key(JSONObject req) {
        String binder = str(req, "binder_id"), objectId = str(req, "object_id"), itemId = str(req, "item_id");
        if (binder != null && itemId == null && !binder.equals(objectId)) {
            itemId = objectId;
            objectId = binder;
        }
        return new String[]{objectId, itemId};
    }

    private JSONObject createObject(Connection c, JSONObject req, JSONObject args) {
        Account a = signedIn(c);
        String[] key = key(req);
        String objectId = key[0], itemId = key[1];
        if (objectId == null) {
            objectId = newId("B");
            itemId = "";
        } else if (itemId == null) {
            itemId = objects.containsKey(objectId) ? newId("I") : "";
        }
        Map<String, JSONObject> items = objects.get(objectId);
        if (itemId.isEmpty() ? items != null : items == null) {
            throw new Fail(itemId.isEmpty() ? 409 : 404, (itemId.isEmpty() ? "Exists: " : "No object ") + objectId);
        }
        if (!itemId.isEmpty() && !canSee(a, objectId)) {
            throw new Fail(403, "No access to " + objectId);
        }
        if (items != null && items.containsKey(itemId)) {
            throw new Fail(409, "Exists: " + objectId + "/" + itemId);
        }
        Set<Connection> before = seers(objectId);
        JSONObject props = new JSONObject();
        merge(props, args.optJSONObject("props"));
        long now = System.currentTimeMillis();
        obj2(props, "id", itemId.isEmpty() ? objectId : itemId, "creator", a.id, "created_time", now,
                "updated_time", now);
        if (!itemId.isEmpty()) {
            put(props, "sequence", lastSequence(items) + 1);
        }
        if (itemId.isEmpty()) {
            put(props, "org_id", a.org.id);
            JSONArray members = props.optJSONArray("members");
            if (members == null) {
                put(props, "members", members = new JSONArray());
            }
            if (!members.toString().contains(JSONObject.quote(a.id))) {
                members.put(a.id);
            }
            items = new LinkedHashMap<>();
            for (int i = 0; i < members.length(); i++) {
                items.put(members.optString(i), userProps(findById(members.optString(i)), null));
            }
            objects.put(objectId, items);
        }
        items.put(itemId, props);
        publish(objectId, new JSONArray().put(entry(objectId, itemId, copy(props), false)), before);
        return obj("object_id", objectId, "item_id", itemId, "props", copy(props));
    }

    // ---- changing and deleting items (messages, flows, todos, comments, transactions and their steps, the binder)

    /** Properties only the server sets. */
    private static final String[] SERVER_KEYS = {"id", "creator", "actor", "created_time", "updated_time", "sequence",
            "feed_sequence", "org_id", "members"};

    /**
     * Changes properties of an item (a null value removes one). The server's own keys stay. An "assignee" must be a
     * member of the object. The "state" of an item with an assignee is the assignee's to change, and only once each
     * earlier item of its list (same parent) has that state: the steps of a transaction are taken in order.
     */
    private JSONObject updateObject(Connection c, JSONObject req, JSONObject args) {
        String[] key = mayChange(c, req);
        Map<String, JSONObject> items = objects.get(key[0]);
        JSONObject item = items.get(key[1]), changes = args.optJSONObject("props");
        changes = changes == null ? new JSONObject() : copy(changes);
        for (String k : SERVER_KEYS) {
            changes.remove(k);
        }
        if (item.optString("list").equals("signature_files") || item.optString("list").equals("signee")) {
            changes.remove("status"); // signing and declining move them (signatureFiles)
            changes.remove("is_signed");
        }
        String assignee = str(changes, "assignee");
        if (assignee != null && !items.get("").optJSONArray("members").toString().contains(JSONObject.quote(assignee))) {
            throw new Fail(400, assignee + " is not a member of " + key[0]);
        }
        if (changes.has("state") && item.has("assignee")) {
            if (!signedIn(c).id.equals(item.optString("assignee"))) {
                throw new Fail(403, "Only the assignee changes the state of " + key[1]);
            }
            for (JSONObject other : items.values()) {
                if (other.optLong("sequence") < item.optLong("sequence")
                        && other.optString("list").equals(item.optString("list"))
                        && other.optString("parent").equals(item.optString("parent"))
                        && other.optInt("state") < changes.optInt("state")) {
                    throw new Fail(409, "An earlier item of the list is not at that state yet");
                }
            }
        }
        Set<Connection> before = seers(key[0]);
        merge(item, changes);
        long now = System.currentTimeMillis();
        obj2(item, "updated_time", now, "timestamp", now);
        publish(key[0], new JSONArray().put(entry(key[0], key[1], copy(item), false)), before);
        return obj("props", copy(item));
    }

    /** Deletes an item with the items listed under it, and theirs. */
    private JSONObject deleteObject(Connection c, JSONObject req) {
        String[] key = mayChange(c, req);
        if (key[1].isEmpty()) {
            throw new Fail(400, "item_id required");
        }
        Map<String, JSONObject> items = objects.get(key[0]);
        List<String> gone = new ArrayList<>();
        gone.add(key[1]);
        for (int i = 0; i < gone.size(); i++) {
            for (Map.Entry<String, JSONObject> item : items.entrySet()) {
                if (gone.get(i).equals(item.getValue().optString("parent")) && !gone.contains(item.getKey())) {
                    gone.add(item.getKey());
                }
            }
        }
        Set<Connection> before = seers(key[0]);
        JSONArray entries = new JSONArray();
        for (String id : gone) {
            items.remove(id);
            entries.put(entry(key[0], id, new JSONObject(), true));
        }
        publish(key[0], entries, before);
        return obj("deleted", new JSONArray(gone));
    }

    /**
     * The item the request names, when the signed-in user may change or delete it: a message or comment (an item
     * listed under "feeds" or "comments"), a signature file and the binder's own item are their creator's alone;
     * the other items (flows, todos, transactions and their steps, members' items) any member's, within
     * updateObject's rules.
     */
    private String[] mayChange(Connection c, JSONObject req) {
        String[] key = existing(c, req);
        JSONObject item = objects.get(key[0]).get(key[1]);
        String creator = item.optString("creator", null), list = item.optString("list");
        if ((key[1].isEmpty() || list.equals("feeds") || list.equals("comments") || list.equals("signature_files"))
                && creator != null
                && !creator.equals(signedIn(c).id)) {
            throw new Fail(403, "Only its creator changes " + key[0] + "/" + key[1]);
        }
        return key;
    }

    /**
     * The list named by "property" of an object: its own array property of that name (ids or objects), else its
     * children: the items of the same object whose "parent" is this item id and whose "list" is the property.
     */
    private JSONObject retrieveList(Connection c, JSONObject req, JSONObject args) {
        String[] key = existing(c, req);
        String property = need(args, "property");
        Map<String, JSONObject> items = objects.get(key[0]);
        JSONArray own = items.get(key[1]).optJSONArray(property);
        JSONArray list = new JSONArray();
        if (own != null) {
            for (int i = 0; i < own.length(); i++) {
                Object v = own.opt(i);
                list.put(v instanceof JSONObject ? v : obj("id", String.valueOf(v)));
            }
        } else {
            for (Map.Entry<String, JSONObject> item : items.entrySet()) {
                JSONObject p = item.getValue();
                if (!item.getKey().isEmpty() && key[1].equals(p.optString("parent"))
                        && property.equals(p.optString("list"))) {
                    list.put(put(copy(p), "id", item.getKey()));
                }
            }
        }
        return obj(property, list);
    }

    /** The item of an object that has this sequence number: {"item_id", "props"}. */
    private JSONObject bySequence(Connection c, JSONObject req, JSONObject args) {
        String[] key = existing(c, req);
        long sequence = Long.parseLong(need(args, "sequence"));
        for (Map.Entry<String, JSONObject> item : objects.get(key[0]).entrySet()) {
            if (!item.getKey().isEmpty() && item.getValue().optLong("sequence") == sequence) {
                return obj("item_id", item.getKey(), "props", copy(item.getValue()));
            }
        }
        throw new Fail(404, "No item " + sequence + " in " + key[0]);
    }

    /**
     * Stores uploaded content (base64) under a new resource name, which an item's property can then hold; content sent
     * with the "resource" an earlier part got is added to its end.
     */
    private JSONObject uploadResource(Connection c, JSONObject args) {
        signedIn(c);
        String name = str(args, "resource");
        byte[] before = name == null ? new byte[0] : resources.get(name);
        byte[] part = java.util.Base64.getDecoder().decode(need(args, "content"));
        if (before == null) {
            throw new Fail(404, "No resource " + name);
        }
        name = name == null ? newId("R") + "_" + need(args, "name") : name;
        byte[] content = java.util.Arrays.copyOf(before, before.length + part.length);
        System.arraycopy(part, 0, content, before.length, part.length);
        resources.put(name, content);
        return obj("name", name);
    }

    /**
     * Adds the accounts named by "emails", "unique_ids" or "user_ids" to a binder's members, each with its member
     * item; a name that is no account fails (404), as does passing the org's "board_users_max" (413; for a meet,
     * "session_users_max" of its "group_settings").
     */
    private JSONObject inviteMembers(Connection c, JSONObject req, JSONObject args) {
        String[] key = existing(c, req);
        JSONObject root = objects.get(key[0]).get("");
        JSONArray members = root.optJSONArray("members");
        List<Account> invited = new ArrayList<>();
        hostOnly(c, root);
        for (String list : new String[]{"emails", "unique_ids", "user_ids", "phone_numbers"}) {
            JSONArray names = args.optJSONArray(list);
            for (int i = 0; names != null && i < names.length(); i++) {
                Account a = null;
                for (Account x : accounts) {
                    String id = list.equals("emails") ? x.email : list.equals("user_ids") ? x.id
                            : list.equals("phone_numbers") ? x.phone : x.props.optString("unique_id", null);
                    if (names.optString(i).equalsIgnoreCase(id)) {
                        a = x;
                    }
                }
                if (a == null) {
                    throw new Fail(404, "No account " + names.optString(i));
                }
                if (!members.toString().contains(JSONObject.quote(a.id)) && !invited.contains(a)) {
                    invited.add(a);
                }
            }
        }
        JSONObject limits = findOrg(root.optString("org_id")).props; // a meet's size: the org's meet setting
        long max = root.optBoolean("is_meet") ? parse(limits.optString("group_settings", "{}"))
                .optLong("session_users_max") : limits.optLong("board_users_max");
        if (max > 0 && members.length() + invited.size() > max) {
            throw new Fail(413, "The binder may have " + max + " members");
        }
        Set<Connection> before = seers(key[0]);
        for (Account a : invited) {
            members.put(a.id);
            objects.get(key[0]).put(a.id, userProps(a, null));
        }
        put(root, "updated_time", System.currentTimeMillis());
        publish(key[0], addAll(new JSONArray(), key[0], false), before);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- meets

    /**
     * Scheduled meets: a meet is a binder of its own ("is_meet") whose host (the user who scheduled it) alone changes
     * it, invites into it (INVITE_MEMBERS), takes members out and deletes it. Its properties: name, agenda, location,
     * start_time and end_time (ms; the end after the start, the length within the org's "meet_duration_max"),
     * timezone, recurrence (an RRULE), auto_record. SCHEDULE_MEET makes one (or schedules the host's meet of
     * object_id anew) and answers its meet_id; UPDATE_MEET changes the properties given; a started meet is no longer
     * changed. A new meet gets its flow, an item listed under "flows" about the meet (object_type "meet"), which the
     * meet names as its "flow" and a feed of its chat names (as a flow posted in a binder). START_MEET: the host
     * starts it (started_time). A member may leave (REMOVE_MEMBER of oneself). Every change reaches the members'
     * clients.
     */
    private JSONObject meets(Connection c, String name, JSONObject req, JSONObject args) {
        Account a = signedIn(c);
        String meetId = str(req, "object_id");
        if (name.equals("SCHEDULE_MEET") && meetId == null) {
            meetId = newId("B");
            long now = System.currentTimeMillis();
            Map<String, JSONObject> items = new LinkedHashMap<>();
            String flowId = newId("I");
            items.put("", obj("id", meetId, "is_meet", true, "host", a.id, "creator", a.id, "org_id", a.org.id,
                    "members", new JSONArray().put(a.id), "created_time", now, "flow", flowId));
            items.put(a.id, userProps(a, null));
            items.put(flowId, obj("id", flowId, "list", "flows", "parent", "", "object_type", "meet", "flow_object",
                    meetId, "creator", a.id, "created_time", now, "sequence", 1));
            putFeed(items, newId("I"), obj("flow", flowId), a, now);
            checkMeet(a, args, new JSONObject());
            Set<Connection> before = seers(meetId);
            objects.put(meetId, items);
            return changeMeet(meetId, args, before);
        }
        String[] key = existing(c, req);
        JSONObject root = objects.get(key[0]).get("");
        if (!root.optBoolean("is_meet")) {
            throw new Fail(400, key[0] + " is no meet");
        }
        if (!(name.equals("REMOVE_MEMBER") && key[1].equals(a.id))) {
            hostOnly(c, root);
        }
        Set<Connection> before = seers(key[0]);
        switch (name) {
            case "START_MEET":
                if (root.optLong("started_time") > 0) {
                    throw new Fail(409, "The meet has started");
                }
                put(root, "started_time", System.currentTimeMillis());
                publish(key[0], new JSONArray().put(entry(key[0], "", copy(root), false)), before);
                return obj("meet_id", key[0]);
            case "DELETE_MEET":
                Map<String, JSONObject> gone = objects.remove(key[0]);
                JSONArray entries = new JSONArray();
                for (String item : gone.keySet()) {
                    entries.put(entry(key[0], item, new JSONObject(), true));
                }
                publish(key[0], entries, before);
                return obj("meet_id", key[0]);
            case "REMOVE_MEMBER":
                if (key[1].isEmpty() || key[1].equals(root.optString("host"))) {
                    throw new Fail(400, "The host stays in the meet");
                }
                JSONArray members = root.optJSONArray("members"), kept = new JSONArray();
                for (int i = 0; i < members.length(); i++) {
                    if (!key[1].equals(members.optString(i))) {
                        kept.put(members.optString(i));
                    }
                }
                put(root, "members", kept);
                objects.get(key[0]).remove(key[1]);
                publish(key[0], new JSONArray().put(entry(key[0], key[1], new JSONObject(), true))
                        .put(entry(key[0], "", copy(root), false)), before);
                return obj("meet_id", key[0]);
            default: // SCHEDULE_MEET of an existing meet, UPDATE_MEET
                if (root.optLong("started_time") > 0) {
                    throw new Fail(409, "The meet has started");
                }
                checkMeet(a, args, root);
                return changeMeet(key[0], args, before);
        }
    }

    /** The meet's times after the change: the end after the start, the length within the org's limit. */
    private static void checkMeet(Account a, JSONObject args, JSONObject meet) {
        long start = args.optLong("start_time", meet.optLong("start_time"));
        long end = args.optLong("end_time", meet.optLong("end_time"));
        if (end <= start) {
            throw new Fail(400, "The meet must end after it starts");
        }
        long max = a.org.props.optLong("meet_duration_max");
        if (max > 0 && end - start > max) {
            throw new Fail(413, "A meet may last " + max + " ms");
        }
    }

    private JSONObject changeMeet(String meetId, JSONObject args, Set<Connection> before) {
        JSONObject root = objects.get(meetId).get("");
        for (String key : new String[]{"name", "agenda", "location", "start_time", "end_time", "timezone",
                "recurrence", "auto_record"}) {
            if (args.has(key)) {
                put(root, key, args.opt(key));
            } else if (key.equals("agenda") || key.equals("location") || key.equals("recurrence")) {
                root.remove(key);
            }
        }
        put(root, "updated_time", System.currentTimeMillis());
        JSONArray entries = new JSONArray().put(entry(meetId, "", copy(root), false));
        JSONObject flow = objects.get(meetId).get(root.optString("flow", null)); // named by the meet's topic
        if (flow != null && args.has("name")) {
            entries.put(entry(meetId, flow.optString("id"), copy(put(flow, "name", args.opt("name"))), false));
        }
        publish(meetId, entries, before);
        return obj("meet_id", meetId);
    }

    // ---------------------------------------------------------------- live meets

    /**
     * A live meet runs in its meet's binder. JOIN_MEET: the host starts it (is_meet_in_progress, started_time; the
     * host presents), then anyone joins it while it goes on, unless it is locked (the host always may); a user who
     * is no member (joining by the link) becomes one. Each participant is a "roster" item R&lt;user id&gt; with audio,
     * muted, video and video_width/height (SET_PARTICIPANT: one's own; the host may mute another). SET_MEET_STATE:
     * the host sets host, presenter, locked, recording (0 none, 1 started, 2 paused, 3 resumed; each one started is
     * kept as an item listed under "resources", its url where it plays) and spotlight (a participant, "" none); a
     * participant may take the presenter role to share ("sharing": "screen", or a file of the binder, "" stops).
     * LEAVE_MEET: one leaves; END_MEET (the host) ends it for all. Changes reach the members' clients, then the meet events (MEET_HOST_CHANGED, ...) reach the meet's
     * SUBSCRIBE_BOARD subscriptions.
     */
    private JSONObject liveMeet(Connection c, String name, JSONObject req, JSONObject args) {
        Account a = signedIn(c);
        String meetId = str(req, "object_id"), me = "R" + a.id;
        Map<String, JSONObject> items = meetId == null ? null : objects.get(meetId);
        JSONObject root = items == null ? null : items.get("");
        if (root == null || !root.optBoolean("is_meet")) {
            throw new Fail(404, "No meet " + meetId);
        }
        boolean live = root.optBoolean("is_meet_in_progress"), host = a.id.equals(root.optString("host"));
        Set<Connection> before = seers(meetId);
        JSONArray entries = new JSONArray(), events = new JSONArray();
        if (name.equals("JOIN_MEET")) {
            if (root.optLong("ended_time") > 0) {
                throw new Fail(410, "The meet has ended");
            } else if (!live && !host) {
                throw new Fail(409, "The meet has not started");
            } else if (root.optBoolean("locked") && !host) {
                throw new Fail(423, "The meet is locked");
            } else if (!live) {
                obj2(root, "is_meet_in_progress", true, "meet_id", meetId, "presenter", a.id, "started_time",
                        root.optLong("started_time") > 0 ? root.optLong("started_time") : System.currentTimeMillis());
            }
            if (!canSee(a, meetId)) {
                root.optJSONArray("members").put(a.id);
                items.put(a.id, userProps(a, null));
                entries.put(entry(meetId, a.id, userProps(a, null), false));
            }
            items.put(me, obj2(userProps(a, null), "list", "roster", "parent", "", "audio", false, "muted", false,
                    "video", false));
            entries.put(entry(meetId, me, copy(items.get(me)), false));
        } else if (!live || !items.containsKey(me)) {
            throw new Fail(409, "Not in the meet");
        } else if (name.equals("SET_PARTICIPANT")) {
            String item = str(req, "item_id") == null ? me : str(req, "item_id");
            if (!items.containsKey(item) || !"roster".equals(items.get(item).optString("list"))) {
                throw new Fail(404, "No participant " + item);
            } else if (!item.equals(me) && !(host && args.length() == 1 && args.optBoolean("muted"))) {
                throw new Fail(403, "Only the host mutes others");
            }
            merge(items.get(item), args);
            entries.put(entry(meetId, item, copy(items.get(item)), false));
            events.put(obj("name", item.equals(me) ? "MEET_AUDIO_CONF_UPDATED" : "MEET_AUDIO_MUTED_BY_HOST"));
        } else if (name.equals("SET_MEET_STATE")) {
            for (Iterator<String> it = args.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = args.opt(key);
                boolean own = (key.equals("presenter") && a.id.equals(value)) || key.equals("sharing");
                boolean file = key.equals("sharing") && !"screen".equals(value) && !"".equals(value);
                long now = System.currentTimeMillis();
                if (!host && !own) {
                    throw new Fail(403, "Only the host changes the meet");
                } else if ((key.equals("host") || key.equals("presenter") || key.equals("spotlight") && !"".equals(value))
                        && !items.containsKey("R" + value)) {
                    throw new Fail(404, "No participant " + value);
                } else if (file && !"files".equals(items.getOrDefault(value, new JSONObject()).optString("list"))) {
                    throw new Fail(404, "No file " + value);
                }
                put(root, key, "".equals(value) ? null : value);
                if (file && items.values().stream().noneMatch(item -> value.equals(item.optString("parent"))
                        && item.optString("list").equals("pages"))) {
                    // the stand-in renders no pages: a file shared without any gets a plain page of its content
                    newItem(meetId, entries, obj("list", "pages", "parent", value, "resource",
                            items.get(value).opt("resource")), now);
                } else if (key.equals("recording") && args.optInt(key) == 1) {
                    newItem(meetId, entries, obj("list", "resources", "parent", "", "name", root.optString("name")
                            + " recording", "url", "http://" + getAddress() + "/recordings/" + meetId + "-" + now), now);
                }
                String event = key.equals("host") ? "MEET_HOST_CHANGED" : key.equals("locked") ? "MEET_LOCK_STATUS_CHANGED"
                        : key.equals("recording") ? "MEET_RECORDING_UPDATE" : key.equals("spotlight") ? null
                        : "MEET_PRESENTER_CHANGED";
                if (event != null) {
                    events.put(obj("name", event, "status", args.optInt(key)));
                }
            }
        } else {
            List<String> left = new ArrayList<>();
            for (Map.Entry<String, JSONObject> item : items.entrySet()) {
                if ("roster".equals(item.getValue().optString("list"))
                        && (name.equals("END_MEET") || item.getKey().equals(me))) {
                    left.add(item.getKey());
                }
            }
            if (name.equals("END_MEET") && !host) {
                throw new Fail(403, "Only the host ends the meet");
            }
            for (String item : left) {
                items.remove(item);
                entries.put(entry(meetId, item, new JSONObject(), true));
            }
            if (name.equals("END_MEET")) {
                obj2(root, "is_meet_in_progress", false, "ended_time", System.currentTimeMillis());
                events.put(obj("name", "MEET_ENDED"));
            }
        }
        put(root, "updated_time", System.currentTimeMillis());
        entries.put(entry(meetId, "", copy(root), false));
        publish(meetId, entries, before);
        for (Connection to : connections) {
            for (Map.Entry<String, String[]> s : to.subscriptions.entrySet()) {
                if (events.length() > 0 && s.getValue()[1].equals(meetId)) {
                    to.send(push("MEET_EVENT", s.getKey(), obj("event", events)));
                }
            }
        }
        return obj("meet_id", meetId);
    }

    /** The id of a stored object whose own property has this value (tests), or null. */
    public synchronized String findObject(String key, Object value) {
        for (Map.Entry<String, Map<String, JSONObject>> o : objects.entrySet()) {
            JSONObject root = o.getValue().get("");
            if (root != null && String.valueOf(value).equals(String.valueOf(root.opt(key)))) {
                return o.getKey();
            }
        }
        return null;
    }

    /** A meet is changed by its host only. */
    private static void hostOnly(Connection c, JSONObject root) {
        if (root.optBoolean("is_meet") && !signedIn(c).id.equals(root.optString("host"))) {
            throw new Fail(403, "Only the host changes the meet");
        }
    }

    /** The resource an item's property names: {"name", "content" (base64)}. */
    private JSONObject download(Connection c, JSONObject req, JSONObject args) {
        String[] key = existing(c, req);
        String name = objects.get(key[0]).get(key[1]).optString(need(args, "property"), null);
        byte[] content = name == null ? null : resources.get(name);
        if (content == null) {
            throw new Fail(404, "No resource " + name);
        }
        return obj("name", name, "content", java.util.Base64.getEncoder().encodeToString(content));
    }

    private JSONObject subscribe(Connection c, String kind, String requestId, String objectId) {
        JSONArray entries = new JSONArray();
        Org org = findOrg(objectId);
        if (org != null) {
            entries.put(entry(org.id, "", copy(org.props), false));
        } else if (canSee(signedIn(c), objectId)) {
            addAll(entries, objectId, false);
        } else {
            throw new Fail(404, "No object " + objectId);
        }
        c.subscriptions.put(requestId == null ? "" : requestId, new String[]{kind, objectId});
        pushObjects(c, entries);
        return obj("event", new JSONArray().put(obj("name", kind + "_SUBSCRIBED")));
    }

    // ---------------------------------------------------------------- chat: feeds, edits, typing, reading

    /**
     * A feed of the binder, listed under "feeds" with the next sequence; its actor is the sender. Each entry of
     * "items" is created first (a child of the feed unless it names its list and parent) and named by the feed's
     * property of its key (e.g. "board_comment" for a message's text). One push tells the members.
     */
    private JSONObject createFeed(Connection c, JSONObject req, JSONObject args) {
        Account a = signedIn(c);
        String[] key = existing(c, req);
        Map<String, JSONObject> items = objects.get(key[0]);
        Set<Connection> before = seers(key[0]);
        long now = System.currentTimeMillis();
        String feedId = newId("I");
        JSONObject feed = new JSONObject();
        merge(feed, args.optJSONObject("props"));
        JSONArray entries = new JSONArray();
        JSONObject children = args.optJSONObject("items");
        for (Iterator<String> it = children == null ? null : children.keys(); it != null && it.hasNext(); ) {
            String property = it.next(), id = newId("I");
            JSONObject child = obj("list", "comments", "parent", feedId);
            merge(child, children.optJSONObject(property));
            items.put(id, obj2(child, "id", id, "creator", a.id, "actor", a.id, "created_time", now,
                    "updated_time", now));
            entries.put(entry(key[0], id, copy(child), false));
            put(feed, property, id);
        }
        putFeed(items, feedId, feed, a, now);
        publish(key[0], entries.put(entry(key[0], feedId, copy(feed), false)), before);
        return obj("item_id", feedId);
    }

    /** Stores the feed of these properties, by this account, listed under "feeds" with the binder's next sequence. */
    private static void putFeed(Map<String, JSONObject> items, String feedId, JSONObject feed, Account a, long now) {
        long sequence = lastSequence(items) + 1;
        items.put(feedId, obj2(feed, "id", feedId, "creator", a.id, "actor", a.id, "list", "feeds", "parent", "",
                "created_time", now, "updated_time", now, "timestamp", now, "sequence", sequence,
                "feed_sequence", sequence, "is_server_feed", true));
    }

    /** The sender's member item of the binder: when they last typed (TYPING) or the last feed they read. */
    private JSONObject memberState(Connection c, JSONObject req, String name, JSONObject args) {
        Account a = signedIn(c);
        String[] key = existing(c, req);
        JSONObject member = objects.get(key[0]).get(a.id);
        if (member == null) {
            throw new Fail(403, "Not a member of " + key[0]);
        }
        Set<Connection> before = seers(key[0]);
        if (name.equals("TYPING")) {
            put(member, "typing_time", System.currentTimeMillis());
        } else {
            put(member, "read_sequence", Math.max(member.optLong("read_sequence"), args.optLong("sequence")));
        }
        publish(key[0], new JSONArray().put(entry(key[0], a.id, copy(member), false)), before);
        return new JSONObject();
    }

    // ---------------------------------------------------------------- signature files

    /**
     * A binder's signature files: items listed under "signature_files" with copies of the source file's pages and
     * their signees (items listed under the file's "signee", in signing order). Status 10: created; 20: in progress
     * (from its first signee on), waiting for its current signee (the first who has not signed); 30: completed
     * (every signee signed); 50: declined ("declined_by", "decline_reason"). Only the file's creator adds signees, a
     * member each (or an annotation's); only the current signee signs or declines. A signature file that is gone
     * answers 400 "item object not found".
     */
    private JSONObject signatureFiles(Connection c, String name, JSONObject req, JSONObject args) {
        Account a = signedIn(c);
        String binderId = existing(c, obj("object_id", str(req, "object_id")))[0];
        Map<String, JSONObject> items = objects.get(binderId);
        Set<Connection> before = seers(binderId);
        JSONArray entries = new JSONArray();
        long now = System.currentTimeMillis();
        String fileId = str(req, "item_id");
        JSONObject file = fileId == null ? null : items.get(fileId);
        if (name.equals("CREATE_SIGNATURE_FILE")) {
            String sourceId = need(args, "file");
            JSONObject source = items.get(sourceId);
            if (source == null || !source.optString("list").equals("files")) {
                throw new Fail(404, "No file " + sourceId + " in " + binderId);
            }
            fileId = newItem(binderId, entries, obj("list", "signature_files", "parent", "", "name",
                    need(args, "name"), "status", 10, "creator", a.id), now);
            for (Map.Entry<String, JSONObject> page : new ArrayList<>(items.entrySet())) {
                if (sourceId.equals(page.getValue().optString("parent"))
                        && page.getValue().optString("list").equals("pages")) {
                    newItem(binderId, entries, put(copy(page.getValue()), "parent", fileId), now);
                }
            }
            publish(binderId, entries, before);
            return obj("item_id", fileId);
        }
        if (file == null || !file.optString("list").equals("signature_files")) {
            throw new Fail(400, "item object not found");
        }
        String current = null;
        for (JSONObject item : items.values()) {
            if (current == null && fileId.equals(item.optString("parent")) && item.optString("list").equals("signee")
                    && !item.optBoolean("is_signed")) {
                current = item.optString("id");
            }
        }
        String signeeId = current;
        if (name.equals("CREATE_SIGNEE")) {
            String user = str(args, "user");
            if (!a.id.equals(file.optString("creator"))) {
                throw new Fail(403, "Only its creator adds signees to " + fileId);
            }
            if (user != null && !items.get("").optJSONArray("members").toString().contains(JSONObject.quote(user))) {
                throw new Fail(400, user + " is not a member of " + binderId);
            }
            signeeId = newItem(binderId, entries, obj("list", "signee", "parent", fileId, "user", user,
                    "annotation", str(args, "annotation"), "is_signed", false), now);
            put(file, "status", file.optInt("status") == 10 ? 20 : file.optInt("status"));
        } else if (current == null || file.optInt("status") != 20
                || !a.id.equals(items.get(current).optString("user"))) {
            throw new Fail(403, "Not the current signee of " + fileId);
        } else if (name.equals("SIGN_SIGNATURE_FILE")) {
            obj2(items.get(current), "is_signed", true, "signed_time", now, "updated_time", now);
            entries.put(entry(binderId, current, copy(items.get(current)), false));
            boolean left = false;
            for (JSONObject item : items.values()) {
                left |= fileId.equals(item.optString("parent")) && item.optString("list").equals("signee")
                        && !item.optBoolean("is_signed");
            }
            put(file, "status", left ? 20 : 30);
        } else {
            obj2(file, "status", 50, "declined_by", a.id, "decline_reason", args.optString("reason"));
        }
        put(file, "updated_time", now);
        publish(binderId, entries.put(entry(binderId, fileId, copy(file), false)), before);
        return obj("item_id", signeeId);
    }

    /** The highest sequence number of an object's items (0 when none has one). */
    private static long lastSequence(Map<String, JSONObject> items) {
        long sequence = 0;
        for (JSONObject item : items.values()) {
            sequence = Math.max(sequence, item.optLong("sequence"));
        }
        return sequence;
    }

    /** Stores a new item of the binder, with the next sequence number, and adds it to the entries to push. */
    private String newItem(String binderId, JSONArray entries, JSONObject props, long now) {
        Map<String, JSONObject> items = objects.get(binderId);
        String id = newId("I");
        items.put(id, obj2(props, "id", id, "created_time", now, "updated_time", now, "sequence", lastSequence(items) + 1));
        entries.put(entry(binderId, id, copy(props), false));
        return id;
    }

    /** Checks that the request names a stored object the signed-in user can see; item_id defaults to "". */
    private String[] existing(Connection c, JSONObject req) {
        Account a = signedIn(c);
        String[] key = key(req);
        if (key[0] == null) {
            throw new Fail(400, "object_id required");
        }
        if (key[1] == null) {
            key[1] = "";
        }
        Map<String, JSONObject> items = objects.get(key[0]);
        if (items == null || !items.containsKey(key[1])) {
            throw new Fail(404, "No object " + key[0] + "/" + key[1]);
        }
        if (!canSee(a, key[0])) {
            throw new Fail(403, "No access to " + key[0]);
        }
        return key;
    }

    private static Account signedIn(Connection c) {
        if (c.account == null) {
            throw new Fail(401, "Not signed in");
        }
        return c.account;
    }

    /** An object is seen by its members, or by its whole org when it has no "members" list. */
    private boolean canSee(Account a, String objectId) {
        Map<String, JSONObject> items = objects.get(objectId);
        JSONObject root = items == null ? null : items.get("");
        if (a == null || root == null) {
            return false;
        }
        JSONArray members = root.optJSONArray("members");
        if (members == null) {
            return a.org.id.equals(root.optString("org_id"));
        }
        for (int i = 0; i < members.length(); i++) {
            if (a.id.equals(members.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private Set<Connection> seers(String objectId) {
        Set<Connection> set = new HashSet<>();
        for (Connection c : connections) {
            if (canSee(c.account, objectId)) {
                set.add(c);
            }
        }
        return set;
    }

    /**
     * Tells every signed-in client about a change: those that see the object get the changed entries (the whole
     * object when they just gained access), those that lost access get it deleted; subscribers get their event.
     */
    private void publish(String objectId, JSONArray entries, Set<Connection> before) {
        for (Connection c : connections) {
            boolean saw = before.contains(c), sees = canSee(c.account, objectId);
            if (sees) {
                JSONArray all = new JSONArray();
                pushObjects(c, saw ? entries : addAll(all, objectId, false));
            } else if (saw) {
                JSONArray gone = new JSONArray();
                pushObjects(c, objects.containsKey(objectId) ? addAll(gone, objectId, true) : entries);
            }
            if (sees || saw) {
                c.notifySubscribers(objectId);
            }
        }
    }

    private JSONArray addAll(JSONArray entries, String objectId, boolean deleted) {
        for (Map.Entry<String, JSONObject> item : objects.get(objectId).entrySet()) {
            entries.put(entry(objectId, item.getKey(), deleted ? new JSONObject() : copy(item.getValue()), deleted));
        }
        return entries;
    }

    private static JSONObject entry(String objectId, String itemId, JSONObject props, boolean deleted) {
        return obj("object_id", objectId, "item_id", itemId, "props", props, "deleted", deleted);
    }

    private static void pushObjects(Connection c, JSONArray entries) {
        if (entries.length() > 0) {
            c.send(push("OBJECTS", null, obj("objects", entries)));
        }
    }

    private static JSONObject push(String name, String id, JSONObject data) {
        return obj("kind", "push", "name", name, "id", id == null ? JSONObject.NULL : id, "data", data);
    }

    // ---------------------------------------------------------------- helpers

    private static String newId(String prefix) {
        return prefix + SEQUENCE.incrementAndGet();
    }

    /** Emails compare case-insensitively, phone numbers without spaces, dashes, dots or brackets. */
    private static String norm(String address) {
        if (address == null) {
            return "";
        }
        String s = address.trim();
        return s.indexOf('@') >= 0 ? s.toLowerCase(Locale.ROOT) : s.replaceAll("[\\s().-]", "");
    }

    /** A string argument; absent, null or empty gives null. */
    private static String str(JSONObject o, String key) {
        Object v = o.opt(key);
        return v == null || v == JSONObject.NULL || v.toString().isEmpty() ? null : v.toString();
    }

    private static String need(JSONObject o, String key) {
        String v = str(o, key);
        if (v == null) {
            throw new Fail(400, key + " required");
        }
        return v;
    }

    /** Copies the changes into props; a null value removes the key. */
    private static void merge(JSONObject props, JSONObject changes) {
        if (changes == null) {
            return;
        }
        for (Iterator<String> it = changes.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = changes.opt(k);
            if (v == JSONObject.NULL) {
                props.remove(k);
            } else {
                put(props, k, v);
            }
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        return obj2(new JSONObject(), keysAndValues);
    }

    private static JSONObject obj2(JSONObject o, Object... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        return parse(o.toString());
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    // ---------------------------------------------------------------- connections

    private final class Connection implements Runnable {
        final Socket socket;
        final Writer out;
        Account account;
        final Map<String, String[]> subscriptions = new LinkedHashMap<>(); // request id -> {kind, object id}
        final CountDownLatch ended = new CountDownLatch(1);

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        handle(this, line);
                    }
                }
            } catch (IOException ignored) {
                // the client went away
            } finally {
                close();
                synchronized (Server.this) {
                    connections.remove(this);
                }
                ended.countDown();
            }
        }

        synchronized void send(JSONObject message) {
            try {
                out.write(message.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                // not sent (e.g. stop() has shut the output): the connection ends when the client hangs up
            }
        }

        boolean subscribedTo(String objectId) {
            for (String[] s : subscriptions.values()) {
                if (s[1].equals(objectId)) {
                    return true;
                }
            }
            return false;
        }

        /** Sends "<KIND>_UPDATED" to each of this client's subscriptions on the object. */
        void notifySubscribers(String objectId) {
            for (Map.Entry<String, String[]> s : subscriptions.entrySet()) {
                if (s.getValue()[1].equals(objectId)) {
                    String event = s.getValue()[0] + "_UPDATED";
                    send(push(event, s.getKey(), obj("event", new JSONArray().put(obj("name", event)))));
                }
            }
        }

        /** Drops the subscription made by this request id, else those of this kind on the object. */
        void unsubscribe(String requestId, String kind, String objectId) {
            if (requestId != null && subscriptions.remove(requestId) != null) {
                return;
            }
            subscriptions.values().removeIf(s -> s[0].equals(kind) && s[1].equals(objectId));
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
