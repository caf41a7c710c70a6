/*
 * Frame metadata in a flat form: sequence number, frame and slice dimensions, and a map from cell
 * id to slice file name. It can be built from a parsed ContentFrameMetadata, which turns its slice
 * list into the map, or copied from another instance, as ContentFrame's copy constructor does.
 */
package com.valvirex.openapi.activity.call.view.content;

import java.util.HashMap;

public class InternalContentFrameMetadata {
	/**
	 * Sequence number of the frame; ContentRxProcessor sends it back as origin_seq in the next
	 * request.
	 */
	private long seq;

	private int width;
	private int height;

	private int sliceWidth;
	private int sliceHeight;

	/**
	 * Keys are cell ids and values are file names, which ContentFrame.checkValid looks up in the
	 * frame's data.
	 */
	private HashMap<Integer, String> slices;

	public InternalContentFrameMetadata() {
	}

	/**
	 * The slices map is cloned shallowly, and the source's slices must be non-null or this throws
	 * NullPointerException.
	 */
	public InternalContentFrameMetadata(InternalContentFrameMetadata metadata) {
		this.seq = metadata.getSeq();
		this.width = metadata.getWidth();
		this.height = metadata.getHeight();

		this.sliceWidth = metadata.getSliceWidth();
		this.sliceHeight = metadata.getSliceHeight();
		this.slices = (HashMap<Integer, String>) metadata.getSlices().clone();
	}

	/**
	 * Each slice's cell id maps to its file name; for a repeated cell id the later entry wins, so
	 * a list [(0,"a.jpg"), (0,"b.jpg")] gives {0:"b.jpg"}.
	 */
	public InternalContentFrameMetadata(ContentFrameMetadata metadata) {
		this.seq = metadata.getSeq();
		this.width = metadata.getWidth();
		this.height = metadata.getHeight();

		this.sliceWidth = metadata.getSliceWidth();
		this.sliceHeight = metadata.getSliceHeight();

		this.slices = new HashMap<Integer, String>(metadata.getSlices().size());

		for (ContentSliceInfo item : metadata.getSlices()) {
			this.slices.put(item.getCellId(), item.getFileName());
		}
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getSliceWidth() {
		return sliceWidth;
	}

	public void setSliceWidth(int sliceWidth) {
		this.sliceWidth = sliceWidth;
	}

	public int getSliceHeight() {
		return sliceHeight;
	}

	public void setSliceHeight(int sliceHeight) {
		this.sliceHeight = sliceHeight;
	}

	public HashMap<Integer, String> getSlices() {
		return slices;
	}

	public void setSlices(HashMap<Integer, String> slices) {
		this.slices = slices;
	}

	@Override
	public String toString() {
		return "InternalContentFrameMetadata [seq=" + seq + ", width=" + width
				+ ", height=" + height + ", sliceWidth=" + sliceWidth
				+ ", sliceHeight=" + sliceHeight + ", slices=" + slices + "]";
	}
}
