/*
 * Carries a frame, plus document, page and frame numbers, between Control's image layout calls and
 * the data source manager; only the frame has a getter.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * The image layout of a source: the frame to acquire, and the numbers of the document, page and
 * frame.
 */
public class DataTypeImageLayout {

	private ItemTypeFrame frame;
	private int documentNumber;
	private int pageNumber;
	private int frameNumber;

	public DataTypeImageLayout(ItemTypeFrame frame, int documentNumber, int pageNumber, int frameNumber) {
		this.frame = frame;
		this.documentNumber = documentNumber;
		this.pageNumber = pageNumber;
		this.frameNumber = frameNumber;
	}

	/**
	 * @return The frame to acquire, in the current units (inches by default).
	 */
	public ItemTypeFrame getFrame() {
		return frame;
	}
}
