package com.asprise.util.jtwain.lowlevel;

import java.awt.image.BufferedImage;

/**
 * The native TWAIN data source manager (the JTwain DLL) and the sources it drives. The library
 * finds an implementation at run time with {@link java.util.ServiceLoader}; {@link Control} keeps
 * the TWAIN state and sends each call only in the state that it requires.
 */
public interface DataSourceManager {

	/**
	 * @return The version of the native library.
	 */
	String getVersion();

	/**
	 * Shows the "Select Source" dialog.
	 *
	 * @return The identity of the source chosen, or null if the dialog was cancelled.
	 */
	DataTypeIdentity userSelect();

	/**
	 * Opens the source of the given product name.
	 *
	 * @return The identity of the source, or null if there is no source of that name.
	 */
	DataTypeIdentity openSource(String productName);

	/**
	 * Closes the open source, whether or not it is enabled.
	 */
	void closeSource();

	/**
	 * Sends a capability message (get, get current, get default, set or reset) to the open source.
	 *
	 * @return The result; its container holds the value got.
	 */
	OperationResult capability(int message, Capability capability);

	/**
	 * Gets or sets the image layout of the open source.
	 *
	 * @param layout The layout to set, or null to get it.
	 * @return The result; its layout is the one got.
	 */
	OperationResult imageLayout(int message, DataTypeImageLayout layout);

	/**
	 * Enables the open source until its images are ready to transfer.
	 *
	 * @param showUI Whether the source shows its own user interface.
	 * @return false if the source could not be enabled or its user cancelled.
	 */
	boolean enableSource(boolean showUI);

	/**
	 * Transfers the next image in native mode.
	 *
	 * @return The image, or null if the transfer failed.
	 */
	BufferedImage transferImage();

	/**
	 * Ends the transfer of an image.
	 *
	 * @return The number of images still pending, or -1 if the source does not know it.
	 */
	int endTransfer();
}
