/*
 * Holds one content frame's metadata, the slice pictures included, as values read through getters
 * only. The class declares no constructor and no setters, so the fields keep their defaults (0 and
 * null) unless something sets them from outside. toString lists every field, including the slice
 * list as that list prints itself.
 */
package com.valvirex.openapi.activity.call.view.content;

import java.util.List;

/**
 * Metadata of a "frames" content frame: its sequence number, picture size, slice size and the
 * slice pictures it carries.
 */
public class ContentFrameMetadata {

    private long seq;
    private int width;
    private int height;
    private int sliceWidth;
    private int sliceHeight;
    /**
     * Returned as held, and null when never set.
     */
    private List<ContentSliceInfo> slices;

    public long getSeq() {
        return seq;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getSliceWidth() {
        return sliceWidth;
    }

    public int getSliceHeight() {
        return sliceHeight;
    }

    public List<ContentSliceInfo> getSlices() {
        return slices;
    }

    @Override
    public String toString() {
        return "ContentFrameMetadata [seq=" + seq + ", width=" + width + ", height=" + height
                + ", sliceWidth=" + sliceWidth + ", sliceHeight=" + sliceHeight + ", slices=" + slices + "]";
    }
}
