/*
 * Drives one TWAIN session through static fields that every caller shares: the manager, the single
 * open source, the state number, the pending image count and the last written file. SourceManager
 * calls openSourceManager and closeSourceManager. openSource and closeSource move between states 3
 * and 4. acquireOneImage enables the source into state 6 and drops back to 4 once endTransfer
 * reports nothing pending. Wrong-state calls throw InvalidStateException, except the capability
 * messages, which leave the state check to the caller, and the layout messages, which report the
 * failure in their result.
 */
package com.asprise.util.jtwain.lowlevel;

import com.asprise.util.jtwain.InvalidStateException;
import com.asprise.util.jtwain.JTwainConstants;
import com.asprise.util.jtwain.JTwainException;
import com.asprise.util.jtwain.Source;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The TWAIN state machine and message layer. It keeps the state of the session (1: pre-session,
 * 3: manager open, 4: source open, 6: transfer ready) and sends each message to the data source
 * manager in the state that the message requires. One source is open at a time.
 */
public class Control implements JTwainConstants {

	/**
	 * Must be set by openSourceManager before any message is sent; closeSourceManager clears it.
	 */
	private static DataSourceManager manager;
	/**
	 * Compared by reference in getState, so only this exact Source object reports states above 3.
	 */
	private static Source openSource;
	private static int state = 1;
	/**
	 * Copied from endTransfer: positive while images wait, -1 when the source cannot tell, and
	 * reset to 0 when the source is released.
	 */
	private static int pendingImages = 0;
	/**
	 * Static and never cleared, so it outlives closeSource and closeSourceManager and is shared by
	 * every Source.
	 */
	private static String lastScannedFile;

	/**
	 * Takes a loaded data source manager as the open one: state 3.
	 */
	public static void openSourceManager(DataSourceManager dataSourceManager) {
		manager = dataSourceManager;
		state = STATE_MANAGER_OPEN;
	}

	/**
	 * Closes the open source, if any, and releases the data source manager: state 1.
	 */
	public static void closeSourceManager() {
		// Releases the open source first, so closing works from state 4 or 6 as well; afterwards
		// state 1 makes closeSource throw InvalidStateException.
		if (state >= STATE_SOURCE_OPEN) releaseSource();
		manager = null;
		state = 1;
	}

	/**
	 * Opens the source of the source's name (its identity's product name): state 4.
	 */
	public static void openSource(Source source) throws JTwainException {
		// Only one source may be open at a time: opening again in state 4 or 6 throws, as does
		// opening before the manager is open.
		if (state != STATE_MANAGER_OPEN) {
			throw new InvalidStateException(new StringBuffer("Can not open a source in state ").append(state).toString());
		}
		// The manager looks the source up by name only, so a Source built from an identity opens
		// whichever source has that product name.
		if (manager.openSource(source.getSourceName()) == null) {
			throw new JTwainException(new StringBuffer("Source not found: ").append(source.getSourceName()).toString());
		}
		openSource = source;
		state = STATE_SOURCE_OPEN;
	}

	/**
	 * Closes the open source, enabled or not: state 3.
	 */
	public static void closeSource() throws InvalidStateException {
		if (state < STATE_SOURCE_OPEN) {
			throw new InvalidStateException(new StringBuffer("No source is open; state ").append(state).toString());
		}
		releaseSource();
	}

	private static void releaseSource() {
		manager.closeSource();
		openSource = null;
		pendingImages = 0;
		state = STATE_MANAGER_OPEN;
	}

	/**
	 * @return The state of the source: that of the session if it is the open source, else at
	 *     most 3.
	 */
	public static int getState(Source source) {
		// Example: while this source transfers in state 6, any other Source object reports 3, and
		// after closeSourceManager every source reports 1.
		return source == openSource? state : Math.min(state, STATE_MANAGER_OPEN);
	}

	/**
	 * @throws InvalidStateException if the source is not in the state.
	 */
	public static void assertState(Source source, int expectedState) throws InvalidStateException {
		if (getState(source) != expectedState) {
			throw new InvalidStateException(new StringBuffer("Invalid state: ").append(getState(source))
					.append(", expected: ").append(expectedState).toString());
		}
	}

	/**
	 * @throws InvalidStateException if the source is in a lower state.
	 */
	public static void assertStateAtLeast(Source source, int lowestState) throws InvalidStateException {
		if (getState(source) < lowestState) {
			throw new InvalidStateException(new StringBuffer("Invalid state: ").append(getState(source))
					.append(", expected at least: ").append(lowestState).toString());
		}
	}

	/**
	 * Sends a capability message (1 get, 2 get current, 3 get default, 6 set or 7 reset) to the
	 * open source. The caller checks the state.
	 */
	public static OperationResult CapabilityMsg(int msg, Capability capability) {
		return manager.capability(msg, capability);
	}

	/**
	 * Sets the capability to the container it holds.
	 */
	public static OperationResult CapabilityMsgSet(Capability capability) {
		return CapabilityMsg(MSG_SET, capability);
	}

	/**
	 * Resets the capability to its default.
	 */
	public static OperationResult CapabilityMsgReset(Capability capability) {
		return CapabilityMsg(MSG_RESET, capability);
	}

	/**
	 * Sets the image layout of the open source.
	 */
	public static OperationResult ImageLayoutSet(DataTypeImageLayout layout) {
		return imageLayout(MSG_SET, layout);
	}

	/**
	 * Gets the image layout of the open source.
	 */
	public static OperationResult ImageLayoutGet() {
		return imageLayout(MSG_GET, null);
	}

	/**
	 * A wrong state comes back in the result rather than as an exception: TWRC_FAILURE with
	 * TWCC_SEQERROR and no layout.
	 */
	private static OperationResult imageLayout(int msg, DataTypeImageLayout layout) {
		// The image layout is only negotiated with a source open and not enabled.
		if (state != STATE_SOURCE_OPEN) return new OperationResult(TWRC_FAILURE, TWCC_SEQERROR, null, null);
		return manager.imageLayout(msg, layout);
	}

	/**
	 * Transfers one image from the source and writes it into a JPEG file. The source is enabled
	 * first unless an image is pending from the last call; it is disabled (state 4) once no image
	 * is pending, and stays ready for the next one (state 6) otherwise.
	 *
	 * @return The path of the JPEG file, or null if the source was not enabled or the transfer failed.
	 */
	public static String acquireOneImage(Source source) throws JTwainException {
		assertStateAtLeast(source, STATE_SOURCE_OPEN);
		// State 4 starts a new batch by enabling the source; a refusal returns null with the state
		// unchanged. State 6 means images are pending from the previous call, so the next one is
		// transferred without enabling again.
		if (state == STATE_SOURCE_OPEN) {
			if (!manager.enableSource(source.isUIEnabled())) return null;
			state = STATE_TRANSFER_READY;
		}
		BufferedImage image = manager.transferImage();
		// Trace with three images: the first call enables the source and endTransfer returns 2, so
		// the state stays 6; the third call gets 0 and the state drops to 4. A result of -1 also
		// keeps state 6.
		pendingImages = manager.endTransfer();
		if (pendingImages == 0) state = STATE_SOURCE_OPEN;
		// The state is updated before this check, so a failed transfer still advances the batch.
		if (image == null) return null;
		try {
			// Each image gets a new temporary file, so a batch of three gives three distinct
			// paths.
			File file = File.createTempFile("scan", ".jpg");
			// ImageIO returns false when no JPEG writer suits the image; this is reported as null
			// rather than thrown.
			if (!ImageIO.write(image, "jpg", file)) return null;
			lastScannedFile = file.getPath();
			return lastScannedFile;
		} catch (IOException e) {
			throw new JTwainException(new StringBuffer("Failed to write image: ").append(e.getMessage()).toString());
		}
	}

	/**
	 * @return The number of images pending in the transfer, 0 if the source is not enabled, or
	 *     -1 if the source does not know it.
	 */
	public static int getNumberOfPendingImages() {
		return pendingImages;
	}

	/**
	 * @return The path of the last JPEG file written; it stays after the source and the manager
	 *     are closed.
	 */
	public static String getLastScannedFile() {
		return lastScannedFile;
	}
}
