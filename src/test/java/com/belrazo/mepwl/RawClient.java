/*
 * Gives a test a second plain socket client of the Server besides the app. It connects over
 * loopback to the port in the Server's address, signs in with the given email, and sends
 * newline-ended JSON requests, each tagged with its own id. A daemon thread appends every line the
 * server sends to lines. request and await scan that list through find while AppTesting.idleUntil
 * keeps the app running, so replies and pushed events are matched by their text rather than read
 * in order. Closing the socket ends the reader thread.
 */
package com.belrazo.mepwl;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.Server;

import static org.junit.Assert.assertEquals;

/** Another member's device: a raw connection to the server stand-in, signed in, that sends requests and keeps what it hears. */
public class RawClient implements AutoCloseable {
    private final Socket socket;
    private final Writer out;
    /**
     * Copy-on-write because the reader thread appends while the test thread iterates; lines are
     * never removed, so find can also match an older line.
     */
    protected final List<String> lines = new CopyOnWriteArrayList<>();
    /**
     * Request id counter, used only from the calling thread.
     */
    private int next;

    public RawClient(Server server, String email) throws Exception {
        String address = server.getAddress();
        // The port is the text after the last colon; an address ending in ':41234' gives 41234.
        socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)));
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                // readLine returns null when the server closes the connection, which ends the loop
                // and the thread.
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception closed) {
                // the test ended
            }
        });
        // Daemon, so a reader still blocked in readLine does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        // send asserts SUCCESS, so the constructor throws unless the LOGIN is accepted.
        send("LOGIN", null, null, new JSONObject().put("type", "local_user").put("email", email).put("password", "Secret#123"));
    }

    /** Sends a request and waits for its reply (the app's main looper runs meanwhile); fails unless it succeeded. */
    public JSONObject send(String name, String objectId, String itemId, JSONObject args) throws Exception {
        JSONObject reply = request(name, objectId, itemId, args);
        // The whole reply is the assertion message, so a failure shows what the server answered.
        assertEquals(reply.toString(), "SUCCESS", reply.optString("status"));
        return reply;
    }

    public JSONObject request(String name, String objectId, String itemId, JSONObject args) throws Exception {
        // Pre-increment gives ids raw1, raw2 and so on; the reply is found by this id.
        String id = "raw" + ++next;
        out.write(new JSONObject().put("id", id).put("name", name).put("object_id", objectId).put("item_id", itemId)
                .put("args", args).toString() + "\n");
        out.flush();
        String[] reply = new String[1];
        // A lambda cannot assign a local, so the matched line goes into a one-element array;
        // idleUntil keeps the app looping until that line arrives.
        AppTesting.idleUntil(() -> (reply[0] = find("\"id\":\"" + id + "\"")) != null);
        return new JSONObject(reply[0]);
    }

    private String find(String... texts) {
        for (String line : lines) {
            // A line matches only if it contains every given text; with no texts allMatch is true
            // and the first line matches.
            if (Arrays.stream(texts).allMatch(line::contains)) {
                return line;
            }
        }
        return null;
    }

    /** Waits until the server told this device something with these texts (e.g. a meet event). */
    public void await(String... texts) {
        AppTesting.idleUntil(() -> find(texts) != null);
    }

    @Override
    public void close() throws Exception {
        // Closing the socket makes the reader's readLine throw, which the reader catches and ends
        // on.
        socket.close();
    }
}
