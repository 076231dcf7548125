// Stand-in for the device's voice recorder (the microphone behind the chat's voice messages): a recording is a
// WAV file of silence (8 kHz, 8-bit mono) as long as the time between prepare() and stop().
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.core.BinderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class AudioRecorder {
    private static final int RATE = 8000;
    private static final AudioRecorder instance = new AudioRecorder();
    private String path;
    private long startTime;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        return instance;
    }

    /** Starts a new recording. */
    public void prepare() {
        path = new File(BinderClient.getInstance().getCachePath(), "voice_" + System.currentTimeMillis() + ".wav")
                .getPath();
        startTime = System.currentTimeMillis();
    }

    /** The file of the current (or last) recording. */
    public String getRecordAbsPath() {
        return path;
    }

    /** Ends the recording: its file is written, or deleted when discarded. */
    public void stop(boolean discard) {
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (discard) {
            file.delete();
            return;
        }
        int samples = (int) ((System.currentTimeMillis() - startTime) * RATE / 1000);
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(samples);
        byte[] silence = new byte[samples];
        Arrays.fill(silence, (byte) 128);
        wav.put(silence);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(wav.array());
        } catch (IOException e) {
            file.delete();
        }
    }
}
