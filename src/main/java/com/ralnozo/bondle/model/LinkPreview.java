package com.ralnozo.bondle.model;

/**
 * error is -1 when the fetch failed; time is when it was fetched (epoch milliseconds). Both are
 * kept only in the local cache.
 */
public class LinkPreview {
    private String title;
    private String description;
    private String image;
    private String icon;
    private int error;
    private long time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getIcon() {
        return icon;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
