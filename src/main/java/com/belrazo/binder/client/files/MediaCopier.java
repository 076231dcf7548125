package com.belrazo.binder.client.files;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Copies picked content (a content or file uri) into a folder of the app, under the uri's last name: each copy goes
 * into a folder of its own there, so that copies of the same name do not clash.
 */
public final class MediaCopier {

    private MediaCopier() {
    }

    /** The copy, or null when the content cannot be read. */
    public static File copyToLocal(Context context, Uri uri, String folder) {
        String name = uri.getLastPathSegment();
        File copy = new File(new File(folder, UUID.randomUUID().toString()),
                name == null ? "file" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy.getParentFile().mkdirs();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
