/*
 * handleResult drops canceled or empty results, then maps the request code to an action number and
 * builds its payload. It delivers exactly one message to the listener, synchronously, or none for
 * unknown codes. The helpers image and save turn a file path or an in-memory bitmap into an
 * ImageCreateInfo carrying the picture's width and height. Files written or copied here go to the
 * BinderClient cache path.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.media.CreateFileInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Turns the camera's, the gallery's and the location picker's results into the files to create, handed to the
 * listener as a message: what 1012, arg1 the action (1 photo taken, 2 photos picked, 4 video picked, 5 video
 * taken, 8 location), obj the CreateFileInfo (a list of them for 2).
 */
public final class ActivityResultHelper {

    /**
     * Receives the single message built for a handled result, called before handleResult returns.
     */
    public interface Listener {
        void handleMessage(Message msg);
    }

    private ActivityResultHelper() {
    }

    /** Results of other requests are left to the caller. */
    public static void handleResult(Activity activity, Listener listener, int requestCode, int resultCode,
                                    Intent data) {
        // A cancel or an empty intent produces no message at all.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Message.obtain takes a pooled message rather than allocating one.
        Message msg = Message.obtain();
        msg.what = 1012;
        switch (requestCode) {
            case 3: { // camera picture
                Bitmap bitmap = data.getParcelableExtra("data");
                msg.arg1 = 1;
                // obj is null when no bitmap came back or saving it failed; the listener is still
                // called.
                msg.obj = bitmap == null ? null : save(bitmap);
                break;
            }
            case 6: // camera video
            case 5: { // picked video
                CreateFileInfo.VideoCreateInfo video = new CreateFileInfo.VideoCreateInfo();
                video.uri = data.getData();
                // Request 6 maps to action 5 and request 5 to action 4; only the uri is filled in.
                msg.arg1 = requestCode == 6 ? 5 : 4;
                msg.obj = video;
                break;
            }
            case 12: { // picked pictures
                List<CreateFileInfo.ImageCreateInfo> pictures = new ArrayList<>();
                // Each picked uri is copied into the cache, and a failed copy is skipped, so the
                // list may be shorter than the selection or empty.
                for (Uri uri : FileTypeUtil.getUrisFromIntent(data)) {
                    File copy = MediaCopier.copyToLocal(activity, uri, BinderClient.getInstance().getCachePath());
                    if (copy != null) {
                        pictures.add(image(copy.getPath()));
                    }
                }
                msg.arg1 = 2;
                msg.obj = pictures;
                break;
            }
            case 10: { // location
                CreateFileInfo.ImageCreateInfo location = new CreateFileInfo.ImageCreateInfo();
                // Missing extras default to 0: latitude 48.85 and longitude 2.35 give
                // "48.85,2.35", and no extras give "0.0,0.0".
                location.location = data.getDoubleExtra("latitude", 0) + "," + data.getDoubleExtra("longitude", 0);
                msg.arg1 = 8;
                msg.obj = location;
                break;
            }
            default:
                // Unknown request codes return without calling the listener.
                return;
        }
        listener.handleMessage(msg);
    }

    /**
     * Reads only the image header, getting width and height without loading the pixels.
     */
    private static CreateFileInfo.ImageCreateInfo image(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        CreateFileInfo.ImageCreateInfo info = new CreateFileInfo.ImageCreateInfo();
        info.path = path;
        info.width = bounds.outWidth;
        info.height = bounds.outHeight;
        return info;
    }

    /**
     * A random UUID in the name keeps each photo in its own file.
     */
    private static CreateFileInfo.ImageCreateInfo save(Bitmap bitmap) {
        File file = new File(BinderClient.getInstance().getCachePath(), "IMG_" + UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        CreateFileInfo.ImageCreateInfo info = image(file.getPath());
        // The size is taken from the bitmap in memory rather than from the file just written.
        info.width = bitmap.getWidth();
        info.height = bitmap.getHeight();
        return info;
    }
}
