package com.belrazo.binder.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.provider.MediaStore;

import com.belrazo.binder.core.BinderClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scans a document: the camera takes a picture, which becomes a one-page PDF; the screen answers its path as
 * "file_name".
 */
public class DocScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap picture = resultCode == RESULT_OK && data != null ? data.getParcelableExtra("data") : null;
        if (picture != null) {
            File pdf = new File(BinderClient.getInstance().getCachePath(), "Scan_" + System.currentTimeMillis() + ".pdf");
            PdfDocument document = new PdfDocument();
            PdfDocument.Page page = document.startPage(
                    new PdfDocument.PageInfo.Builder(picture.getWidth(), picture.getHeight(), 1).create());
            page.getCanvas().drawBitmap(picture, 0, 0, null);
            document.finishPage(page);
            try (FileOutputStream out = new FileOutputStream(pdf)) {
                document.writeTo(out);
                setResult(RESULT_OK, new Intent().putExtra("file_name", pdf.getPath()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            } finally {
                document.close();
            }
        }
        finish();
    }
}
