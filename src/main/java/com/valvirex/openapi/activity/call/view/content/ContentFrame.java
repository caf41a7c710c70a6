/*
 * Holds one received frame: its slice metadata and the image bytes keyed by entry name, and checks
 * that every file the metadata lists has bytes present.
 */
package com.valvirex.openapi.activity.call.view.content;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class ContentFrame implements Serializable,Cloneable {

	private static final long serialVersionUID = 2901564874409054563L;

	private InternalContentFrameMetadata metadata;
	private HashMap<String, byte[]> data;

    public ContentFrame() {
    }

    /**
     * Copies the metadata, including a new slices map; the data map is cloned shallowly, so the
     * byte arrays are shared. The source's metadata and data must both be non-null.
     */
    public ContentFrame(ContentFrame frame) {
        metadata = new InternalContentFrameMetadata(frame.getMetadata());
        data = (HashMap<String, byte[]>)frame.getData().clone();
    }

    public InternalContentFrameMetadata getMetadata() {
		return metadata;
	}

	public void setMetadata(InternalContentFrameMetadata metadata) {
		this.metadata = metadata;
	}

	public HashMap<String, byte[]> getData() {
		return data;
	}

	public void setData(HashMap<String, byte[]> data) {
		this.data = data;
	}

    /**
     * Metadata with slices {0:"a.jpg", 1:"b.jpg"} and data holding only "a.jpg" gives false; an
     * empty slices map gives true.
     */
    public boolean checkValid() {
        if (metadata == null || metadata.getSlices() == null) {
            return false;
        }
        for (String fileName : metadata.getSlices().values()) {
            if (data.get(fileName) == null) {
                return false;
            }
        }
        return true;
    }

	@Override
	public String toString() {
		return "ContentFrame [metadata=" + metadata + ", data=" + data + "]";
	}

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone copies the fields, so the clone shares the same metadata and data objects.
        return super.clone();
    }
}
