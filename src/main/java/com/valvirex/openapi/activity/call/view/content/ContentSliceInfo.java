package com.valvirex.openapi.activity.call.view.content;

/**
 * One slice of a content frame: its place in the slice grid (row-major) and its jpg in the zip.
 */
public class ContentSliceInfo {

    private int cellId;
    private String fileName;

    public int getCellId() {
        return cellId;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public String toString() {
        return cellId + ":" + fileName;
    }
}
