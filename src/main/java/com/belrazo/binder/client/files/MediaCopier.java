package com.belrazo.binder.client.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

/**
 * Copies picked content (a content or file uri) into a folder of the app, under the content's display name (else the
 * uri's last name): each copy goes into a folder of its own there, so that copies of the same name do not clash.
 */
public final class MediaCopier {

    private MediaCopier() {
    }

    /** The copy, or null when the content cannot be read. */
    public static File copyToLocal(Context context, Uri uri, String folder) {
        // The fallback name when the resolver tells none. It may be null.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null,
                null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // no name told: the uri's last segment
        }
        // A random folder per copy keeps same-named picks apart. getName drops any path in a told
        // name, e.g. "a/b.pdf" gives "b.pdf", so the copy stays in its folder.
        File copy = new File(new File(folder, UUID.randomUUID().toString()),
                name == null ? "file" : new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The random folder does not exist yet, so it is made before the copy.
            copy.getParentFile().mkdirs();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return copy;
        } catch (IOException | RuntimeException e) {
            // A null stream from the resolver also ends here, as the RuntimeException Files.copy
            // throws on it.
            return null;
        }
    }
}
