/*
 * Immutable holder for an image's width, height, file path, orientation and type, with every field
 * public and final.
 */
package com.valvirex.openapi.business;

/**
 *
 * this is a class given to the caller
 *
 *
 */
public class ImageParams {
    public final int w, h;
    public final int orientation;
    public final String path;
    public final String type;

    public ImageParams(int width, int height, String path, int orientation, String type) {
        w = width;
        h = height;
        this.path = path;
        this.orientation = orientation;
        this.type = type;
    }
}
