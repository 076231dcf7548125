package com.belrazo.binder.common.file;

/**
 * A file on the device to upload: its name, path and size (-1 when not known yet).
 */
public class LocalFileInfo {
    private String name;
    private final String path;
    /**
     * -1 while the size is unknown. The name may change, but the path and size may not.
     */
    private final long size;

    public LocalFileInfo(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
