package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * A reply from the server, or an event it pushed: status, error code and message, and the data. The same reply is
 * an {@link ApiResponse} for the auth layer.
 */
public class Response {
    /** Code of every request that could not reach the server (no connection, wrong site name). */
    public static final int ERROR_NO_CONNECTION = 3000;

    public enum Status {
        SUCCESS, ERROR, PENDING
    }

    /** The entity layer's name for the status values. */
    public interface Type {
        /**
         * Aliases of the same enum constants, so == matches across both names.
         */
        Status SUCCESS = Status.SUCCESS;
        Status ERROR = Status.ERROR;
    }

    private final JSONObject json;

    /** A reply ({"status","code","message","data"}) or a push ({"name","data"}, always a success). */
    public Response(JSONObject json) {
        this.json = json;
    }

    /** A reply made on the client: code 200 is a success, others fail (e.g. {@link #ERROR_NO_CONNECTION}). */
    public static JSONObject reply(int code, String message, JSONObject data) {
        // Only code 200 gives SUCCESS; the status string drives getStatus, while the code only
        // feeds getErrorCode.
        JSONObject json = Request.put(new JSONObject(), "status", code == 200 ? "SUCCESS" : "ERROR");
        Request.put(json, "code", code);
        Request.put(json, "message", message);
        return Request.put(json, "data", data);
    }

    public Status getStatus() {
        String status = json.optString("status");
        // Anything but "ERROR" or "PENDING", a missing status included, reads as SUCCESS, so a
        // push is a success.
        return "ERROR".equals(status) ? Status.ERROR : "PENDING".equals(status) ? Status.PENDING : Status.SUCCESS;
    }

    public Status getType() {
        return getStatus();
    }

    public boolean isSuccess() {
        return getStatus() == Status.SUCCESS;
    }

    /** A reply is final unless the server marks it "PENDING" (progress of a longer job). */
    public boolean isCompleted() {
        return !"PENDING".equals(json.optString("status"));
    }

    public boolean isFinished() {
        return isCompleted();
    }

    /** An event the server pushed (a subscription's update). */
    public boolean isUpdated() {
        return "push".equals(json.optString("kind"));
    }

    public boolean isPending() {
        return getStatus() == Status.PENDING;
    }

    /** The data under the board events' name. */
    public ResponseData getDatas() {
        DataNode data = getData();
        return data == null ? null : new ResponseData(data);
    }

    public int getErrorCode() {
        // 0 when the reply carries no code, as for a push.
        return json.optInt("code");
    }

    public String getErrorMessage() {
        // null, not an empty string, when the reply has no message key.
        return json.optString("message", null);
    }

    public DataNode getData() {
        // A data value that is not an object reads as no data.
        JSONObject data = json.optJSONObject("data");
        return data == null ? null : new DataNode(data);
    }

    /** The raw data object; null when the reply has none. */
    JSONObject getJson() {
        return json.optJSONObject("data");
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
