package com.valvirex.openapi.activity.call.view.content;

/**
 * Top of a content frame's metadata.txt: the content type ("frames" is the one shown) and the
 * type's own metadata as a JSON string.
 */
public class Metadata {

    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
