package com.belrazo.isdk.handler;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.JsonResponse;

/**
 * Receives the reply to a {@link com.belrazo.isdk.protocol.JsonRequest} on the main thread.
 */
public interface JsonRequestListener extends NetworkDefs.Callback<JsonResponse> {
}
