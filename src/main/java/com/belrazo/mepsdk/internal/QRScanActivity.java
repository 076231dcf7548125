package com.belrazo.mepsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import standin.device.QrCamera;

/**
 * Scans a QR code with the camera and returns its text in the "result" extra; cancelled when no
 * code was read.
 */
public class QRScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scan finishes before onCreate goes on; a null text means no code was read.
        String text = QrCamera.scan();
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", text));
        } else {
            setResult(RESULT_CANCELED);
        }
        // Finished inside onCreate, so no screen of its own stays open.
        finish();
    }
}
