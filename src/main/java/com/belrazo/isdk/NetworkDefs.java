package com.belrazo.isdk;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.protocol.ApiRequest;
import com.belrazo.isdk.protocol.ApiResponse;
import com.belrazo.isdk.handler.JsonRequestListener;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client: one connection to the server named by the base domain ("host:port"; a plain host name means port 443),
 * newline-delimited JSON both ways. Requests are written on an I/O thread, replies and pushes read on a reader
 * thread and delivered on the main thread, in arrival order. It keeps the local object store (RETRIEVE_LIST is
 * answered from it, synchronously) and the signed-in state (set by a successful LOGIN, cleared by LOGOUT or when the
 * server ends the session).
 * Requests that cannot reach the server fail with {@link Response#ERROR_NO_CONNECTION}.
 */
public class NetworkDefs {
    private static final String TAG = "NetworkDefs";

    /** The device's network as {@link com.belrazo.isdk.network.NetworkNotifier} reports it. */
    public enum NetworkType {
        NONE, WIFI, WAN
    }

    /** Receives the reply to one request on the main thread, with the request id. */
    public interface Callback<R extends Response> {
        void onResponse(R response, String requestId);
    }

    public interface ResponseCallback extends Callback<ApiResponse> {
    }

    public interface ResponseHandler extends Callback<Response> {
    }

    /** Receives the reply to a subscription request and then the events pushed under its request id. */
    public interface SubscriptionHandler extends Callback<Response> {
        void onEvent(Response event, String requestId);
    }

    /** A subscription under the board events' names: the reply (onResponse), then each event pushed (onExecute). */
    public interface SubscriptionListener extends SubscriptionHandler {
        void onExecute(Response event, String requestId);

        @Override
        default void onEvent(Response event, String requestId) {
            onExecute(event, requestId);
        }
    }

    public interface ResponseListener extends ResponseHandler {
    }

    /**
     * Told on the main thread after each connection attempt and when the connection drops; a state that no longer
     * holds by then is not told (the change since is).
     */
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    /**
     * A single thread makes connects, drops and writes run in submission order, with only one
     * socket created at a time. As a daemon it does not keep the process alive.
     */
    private final ExecutorService io = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "sdk-io");
        t.setDaemon(true);
        return t;
    });
    // request id -> {request, callback, the socket it was written on}
    private final Map<String, Object[]> pending = new ConcurrentHashMap<>();
    private final Map<String, SubscriptionHandler> handlers = new ConcurrentHashMap<>();
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private final ObjectStore store = new ObjectStore();
    private volatile String baseDomain;
    private volatile boolean connected;
    private volatile boolean logTraffic;
    private Socket socket; // guarded by this
    /**
     * Replaced together with socket, under this.
     */
    private Writer out;
    private volatile String userId;
    private volatile String orgId;
    private volatile long lastActiveTime;
    private Runnable signInListener;
    private Runnable sessionExpiredListener;

    public ObjectStore getStore() {
        return store;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The signed-in user's id, null when nobody is signed in. */
    public String getUserId() {
        return userId;
    }

    public String getOrgId() {
        return orgId;
    }

    /** When the signed-in user last sent a request; 0 when nobody is signed in. */
    public long getLastActiveTime() {
        // lastActiveTime is not reset at sign-out, so the user id gates it.
        return userId == null ? 0 : lastActiveTime;
    }

    private void touch() {
        lastActiveTime = System.currentTimeMillis();
    }

    /** Run on the main thread after each successful LOGIN, once its reply has been delivered. */
    public void setSignInListener(Runnable listener) {
        signInListener = listener;
    }

    /** Run on the main thread when the server ends the session (a SESSION_EXPIRED push), before the user is forgotten. */
    public void setSessionExpiredListener(Runnable listener) {
        sessionExpiredListener = listener;
    }

    public void setLogTraffic(boolean logTraffic) {
        this.logTraffic = logTraffic;
    }

    public void addConnectionListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Points the client at a server. A new domain closes the old connection (its pending requests fail), forgets
     * the signed-in state and the store, and connects; the same domain only reconnects if needed.
     */
    public void setBaseDomain(String domain) {
        // A null or unchanged domain keeps the store and the user, and only connects if no socket
        // is open.
        if (domain == null || domain.equals(baseDomain)) {
            connect();
            return;
        }
        baseDomain = domain;
        // Cleared at once so isConnected is false before the I/O thread drops the old socket.
        connected = false;
        signOut();
        // Queued behind sends already submitted, which may still be written on the old socket and
        // then fail when it drops.
        io.execute(() -> {
            Socket s;
            synchronized (this) {
                s = socket;
            }
            drop(s);
            open();
        });
    }

    /** Opens the connection unless it is open. */
    public void connect() {
        // open returns the existing socket, so repeated calls do nothing more.
        io.execute(this::open);
    }

    /** Forgets the signed-in user and the objects the store holds. */
    private void signOut() {
        userId = null;
        orgId = null;
        store.clear();
    }

    public void sendRequest(ApiRequest request, ResponseCallback callback) {
        send(request, callback);
    }

    public void sendRequest(Request request, ResponseHandler handler) {
        send(request, handler);
    }

    public void sendRequest(JsonRequest request, JsonRequestListener listener) {
        send(request, listener);
    }

    /** A property of any stored object, e.g. of the organization. */
    public boolean getBooleanProperty(String objectId, String itemId, String key) {
        return store.getBooleanProperty(objectId, itemId, key);
    }

    /** Sends a request whose reply goes to the subscription handler registered under its request id. */
    public void postRequest(Request request) {
        send(request, null);
    }

    public void registerHandler(String requestId, SubscriptionHandler handler) {
        handlers.put(requestId, handler);
    }

    public void unregisterHandler(String requestId) {
        handlers.remove(requestId);
    }

    // The board events' names for registerHandler, unregisterHandler, postRequest and sendRequest.
    public void registerListener(String requestId, SubscriptionListener listener) {
        registerHandler(requestId, listener);
    }

    public void unregisterListener(String requestId) {
        unregisterHandler(requestId);
    }

    public void sendRequest(Request request) {
        postRequest(request);
    }

    public void executeRequest(Request request, ResponseListener listener) {
        sendRequest(request, listener);
    }

    private void send(Request request, Callback<?> callback) {
        // An id the caller set is kept, so a subscription handler can be registered under it in
        // advance.
        if (request.getRequestId() == null) {
            request.setRequestId(UUID.randomUUID().toString());
        }
        final String id = request.getRequestId();
        // Counts every request, RETRIEVE_LIST and requests sent before sign-in included;
        // getLastActiveTime hides the latter.
        touch();
        // RETRIEVE_LIST never reaches the server. It is answered from the store, and the callback
        // runs before send returns. getKey must hold (objectId, itemId). A missing property or an
        // unstored item gives 404. An item with no list entries gives 200 with an empty array.
        if ("RETRIEVE_LIST".equals(request.getName())) {
            String property = request.getArgument("property");
            String[] key = request.getKey();
            JSONArray list = property == null ? null : store.getList(key[0], key[1], property);
            if (callback != null) {
                deliver(request, callback, list == null ? Response.reply(404, "Not in the store", null)
                        : Response.reply(200, "OK", Request.put(new JSONObject(), property, list)));
            }
            return;
        }
        if (callback != null) {
            // Registered before the write is queued, so no reply can arrive ahead of its entry.
            // Without a callback, the reply goes to the subscription handler instead.
            pending.put(id, new Object[]{request, callback, null});
        }
        final String line = request.toLine();
        if (logTraffic) {
            Log.d(TAG, "send {} id={}", request.getName(), id);
        }
        io.execute(() -> {
            // A null result equals a null socket, but out is then null too, so the request fails
            // below.
            Socket s = open();
            try {
                Writer w;
                synchronized (this) {
                    // The socket may have been dropped or replaced since open. Only the current
                    // one is written to.
                    w = s == socket ? out : null;
                    Object[] p = pending.get(id);
                    if (w != null && p != null) {
                        // Recorded under the same lock as drop. Either drop runs first and the
                        // writer is null here, or drop sees this socket and fails the request. So
                        // no request waits forever.
                        p[2] = s;
                    }
                }
                if (w == null) {
                    fail(id, "No connection to " + baseDomain);
                    return;
                }
                w.write(line);
                w.write('\n');
                w.flush();
            } catch (IOException e) {
                drop(s);
            }
        });
    }

    /** On the I/O thread: the open socket, or a new one; null when the server cannot be reached. */
    private Socket open() {
        // Only the I/O thread calls open, so no second socket can be made between this check and
        // the assignment.
        synchronized (this) {
            if (socket != null) {
                return socket;
            }
        }
        String domain = baseDomain;
        Socket s = new Socket();
        try {
            if (domain == null) {
                throw new IOException("No base domain");
            }
            // "example.org:8443" gives host "example.org" and port 8443, and "example.org" gives
            // port 443. A non-numeric port throws NumberFormatException, which is handled as a
            // failed connect.
            int colon = domain.lastIndexOf(':');
            // Connect timeout of 5000 ms.
            s.connect(new InetSocketAddress(colon < 0 ? domain : domain.substring(0, colon),
                    colon < 0 ? 443 : Integer.parseInt(domain.substring(colon + 1))), 5000);
            if (s.getLocalSocketAddress().equals(s.getRemoteSocketAddress())) {
                // no server on a loopback port: TCP may connect the socket to itself
                throw new IOException("Nothing listens on " + domain);
            }
            synchronized (this) {
                // socket, out and connected change together, so a sender never pairs a writer with
                // a different socket.
                socket = s;
                out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                connected = true;
            }
            // One reader thread per socket. It ends with the stream and then drops its socket.
            Thread reader = new Thread(() -> read(s), "sdk-reader");
            reader.setDaemon(true);
            reader.start();
            tell(true);
            return s;
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "connect to {} failed: {}", domain, e);
            close(s);
            connected = false;
            tell(false);
            return null;
        }
    }

    private void read(Socket s) {
        try {
            // not closed here: drop closes the socket once it has failed the requests written on it
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject message = new JSONObject(line);
                    // Parsed here and handled on the main thread. The looper runs posts in order,
                    // so messages keep their arrival order.
                    post(() -> receive(message));
                } catch (JSONException e) {
                    // A line that is not JSON is skipped, and the connection stays open.
                    Log.w(TAG, "bad line from server: {}", line);
                }
            }
        } catch (IOException e) {
            // closed
        }
        // A no-op if this socket has already been replaced, as after setBaseDomain.
        drop(s);
    }

    /**
     * Closes the socket if it is the current one; the requests written on it fail (those of a newer connection,
     * which a late drop of an old one must not touch, and those not written yet stay).
     */
    private void drop(Socket s) {
        List<String> ids = new ArrayList<>();
        synchronized (this) {
            // A late drop of an old socket must not close the new one or fail its requests.
            if (s == null || s != socket) {
                return;
            }
            socket = null;
            out = null;
            connected = false;
            // Unwritten requests (null slot) stay pending. Their queued write opens a new
            // connection.
            for (Map.Entry<String, Object[]> e : pending.entrySet()) {
                if (e.getValue()[2] == s) {
                    ids.add(e.getKey());
                }
            }
        }
        for (String id : ids) {
            fail(id, "Connection closed");
        }
        close(s);
        tell(false);
    }

    /**
     * The entry is removed on the main thread, the same thread receive removes it on, so a request
     * gets either its reply or this error, never both.
     */
    private void fail(String id, String message) {
        post(() -> {
            Object[] p = pending.remove(id);
            if (p != null) {
                deliver((Request) p[0], (Callback<?>) p[1],
                        Response.reply(Response.ERROR_NO_CONNECTION, message, null));
            }
        });
    }

    private void tell(boolean state) {
        post(() -> {
            // connected may have changed since this was posted. A stale state is skipped, and the
            // later change posts its own.
            if (connected == state) {
                for (ConnectionListener l : listeners) {
                    l.onConnectionChanged(state);
                }
            }
        });
    }

    /** On the main thread: a reply or a push from the server. */
    private void receive(JSONObject m) {
        // A JSON null id would otherwise read as the text "null".
        String id = m.isNull("id") ? null : m.optString("id", null);
        if (logTraffic) {
            Log.d(TAG, "receive {} {} id={}", m.optString("kind"), m.optString("name", m.optString("status")), id);
        }
        // Looked up before branching, because pushes and replies both reach subscription handlers.
        SubscriptionHandler handler = id == null ? null : handlers.get(id);
        if ("push".equals(m.optString("kind"))) {
            if ("OBJECTS".equals(m.optString("name"))) {
                // OBJECTS pushes go only to the store, even if a handler holds the id.
                store.apply(m.optJSONObject("data"));
            } else if ("SESSION_EXPIRED".equals(m.optString("name"))) {
                // told while the session's organization can still be read
                if (userId != null && sessionExpiredListener != null) {
                    // Runs before signOut, so the listener can still read the organization from
                    // the store.
                    sessionExpiredListener.run();
                }
                // Clears the user and the store even when nobody was signed in.
                signOut();
            } else if (handler != null) {
                handler.onEvent(new Response(m), id);
            }
            return;
        }
        // A pending callback takes the reply alone. Otherwise a subscription handler gets it. A
        // reply with an unknown id is dropped.
        Object[] p = id == null ? null : pending.remove(id);
        if (p != null) {
            deliver((Request) p[0], (Callback<?>) p[1], m);
        } else if (handler != null) {
            handler.onResponse(new Response(m), id);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Request request, Callback callback, JSONObject m) {
        Response response = request.newResponse(m);
        boolean signedIn = "LOGIN".equals(request.getName()) && response.isSuccess();
        if (signedIn) {
            DataNode data = response.getData();
            // Set before the callback runs, so the callback already sees the signed-in user.
            // signInListener runs only afterwards.
            userId = data == null ? null : data.getString("user_id");
            orgId = data == null ? null : data.getString("org_id");
            touch();
        } else if ("LOGOUT".equals(request.getName())) {
            // Any LOGOUT reply signs out, including an error or ERROR_NO_CONNECTION from fail.
            signOut();
        }
        callback.onResponse(response, request.getRequestId());
        if (signedIn && signInListener != null) {
            signInListener.run();
        }
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
