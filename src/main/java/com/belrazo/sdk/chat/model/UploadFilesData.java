package com.belrazo.sdk.chat.model;

import android.net.Uri;

import java.util.List;

/**
 * Files a user asked to upload into a chat, handed to the host app: by file id or by uri.
 */
public class UploadFilesData {
    private final long chatId;
    private final List<String> fileIds;
    private final List<Uri> uris;

    public UploadFilesData(long chatId, List<String> fileIds) {
        // Leaves uris null, so readers must handle a null list.
        this(chatId, fileIds, null);
    }

    public UploadFilesData(long chatId, List<String> fileIds, List<Uri> uris) {
        this.chatId = chatId;
        this.fileIds = fileIds;
        this.uris = uris;
    }
}
