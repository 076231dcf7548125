package com.belrazo.mepsdk.dashboard;

/**
 * A link shown as a shortcut: where it goes, what kind it is and where it opens.
 */
public class QuickLinkData {
    /**
     * A plain holder: values are kept as given, unchecked, and stay null or 0 until set.
     */
    private String target;
    private int type;
    private String url;

    /** Where the link opens; "default" is the system's own handler for the URL. */
    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
