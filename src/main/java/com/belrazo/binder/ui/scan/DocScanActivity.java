/*
 * Opens the camera once when first created and, when a picture comes back, writes it into a new
 * PDF in the BinderClient cache path, returning that path as "file_name" with RESULT_OK. toPdf
 * builds the PDF by hand: a header, five numbered objects, a table of their byte offsets and a
 * trailer. The JPEG bytes are stored as an image stream, and a content stream draws that image
 * over the whole page.
 */
package com.belrazo.binder.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belrazo.binder.core.BinderClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans a document: the camera takes a picture, which becomes a one-page PDF (the picture as a JPEG image filling
 * the page); the screen answers its path as "file_name".
 */
public class DocScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity already has the camera request pending, so it is not started twice.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture comes as the bitmap extra "data"; a cancel or missing extra gives null, and
        // the screen finishes with the default canceled result.
        Bitmap picture = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        if (picture != null) {
            // The timestamp in the name keeps one scan from overwriting another.
            File pdf = new File(BinderClient.getInstance().getCachePath(), "Scan_" + System.currentTimeMillis() + ".pdf");
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                out.write(toPdf(picture));
                setResult(RESULT_OK, new Intent().putExtra("file_name", pdf.getPath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }

    private static byte[] toPdf(Bitmap picture) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        int w = picture.getWidth(), h = picture.getHeight();
        // The cm matrix scales the image's unit square to the page size, e.g. 640×480 gives "q 640
        // 0 0 480 0 0 cm /Im0 Do Q".
        String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] "
                        + "/Resources << /XObject << /Im0 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /XObject /Subtype /Image /Width " + w + " /Height " + h + " /ColorSpace /DeviceRGB "
                        + "/BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>",
                "<< /Length " + draw.length() + " >>"};
        for (int i = 0; i < objects.length; i++) {
            // Each offset is taken before the "N 0 obj" line, where the table must point; object
            // i+1 sits at offsets[i].
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\n");
            // Object 4 is the image: its stream is the raw JPEG, whose byte count its /Length
            // already states.
            if (i == 3) {
                write(out, "stream\n");
                jpeg.writeTo(out);
                write(out, "\nendstream\n");
            } else if (i == 4) {
                // Since draw is pure ASCII, its character count equals the byte count declared in
                // object 5's /Length.
                write(out, "stream\n" + draw + "\nendstream\n");
            }
            write(out, "endobj\n");
        }
        int xref = out.size();
        // Six entries: the free entry 0, then one per object in order; each entry line is exactly
        // 20 bytes.
        write(out, "xref\n0 6\n0000000000 65535 f \n");
        for (int offset : offsets) {
            write(out, String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
        }
        // startxref gives the byte position of the "xref" keyword, recorded before the table was
        // written.
        write(out, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // US-ASCII keeps one byte per character, so out.size() stays a valid byte offset.
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        out.write(bytes, 0, bytes.length);
    }
}
