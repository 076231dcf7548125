/*
 * Stand-in for the camera and QR decoder: there is no camera here, so a scan returns the text
 * placed in front of it (setNextCode), or nothing when none was placed.
 */
package standin.device;

public final class QrCamera {
    private static String nextCode;

    private QrCamera() {
    }

    /** Places a QR code in front of the camera for the next scan. */
    public static synchronized void setNextCode(String text) {
        nextCode = text;
    }

    /** Scans once: the decoded text, or null when no code is in view. */
    public static synchronized String scan() {
        String text = nextCode;
        nextCode = null;
        return text;
    }
}
