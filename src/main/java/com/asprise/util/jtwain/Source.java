package com.asprise.util.jtwain;

import com.asprise.util.jtwain.lowlevel.Capability;
import com.asprise.util.jtwain.lowlevel.Control;
import com.asprise.util.jtwain.lowlevel.DataTypeIdentity;
import com.asprise.util.jtwain.lowlevel.DataTypeImageLayout;
import com.asprise.util.jtwain.lowlevel.ItemTypeFix32;
import com.asprise.util.jtwain.lowlevel.ItemTypeFrame;
import com.asprise.util.jtwain.lowlevel.ItemTypeInteger;
import com.asprise.util.jtwain.lowlevel.ItemTypeString;
import com.asprise.util.jtwain.lowlevel.OperationResult;
import com.asprise.util.jtwain.lowlevel.ValueContainer;
import com.asprise.util.jtwain.lowlevel.ValueContainerArray;
import com.asprise.util.jtwain.lowlevel.ValueContainerOneValue;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

/**
 * This class represents a device that can acquire image such as scanners and digital cameras.
 */
public class Source implements JTwainConstants {

	/** Exception level: throws exception for all errors and exceptional return values. */
	public static final int EXCEPTION_THROW_ALL = 2;
	/** Exception level: throws some of the exceptions. */
	public static final int EXCEPTION_THROW_SOME = 1;
	/** Exception level: only throws the minimum number of exceptions, just enough
	  * to interrupt the control flow. */
	public static final int EXCEPTION_THROW_MINIMUM = 0;

	/** This value is used by some interfaces polluted by Twain CAPs.
	 * As -1 is a valid value for some cases, the value indicated
	 * invalid, or the value could not be retrieved  is a *big* negative number.
	 */
	public static final int INVALID_NUMBER = -999;

	private String sourceName;
	private DataTypeIdentity identity;
	private boolean enableUI = true;
	private Image currentImage = null;
	/**
	 * Starts at the minimum level, so by default most failures come back as null, false or
	 * INVALID_NUMBER instead of exceptions.
	 */
	private int exceptionLevel = EXCEPTION_THROW_MINIMUM;

	/**
	 * Only one of sourceName and identity is set by each constructor. The other stays null, and
	 * getSourceName and toString fall back between them.
	 */
	public Source (String sourceName) {
		this.sourceName = sourceName;
	}
	
	public Source (DataTypeIdentity identity) {
		this.identity = identity;
	}
	
	/**
	 * @return Name of the source.
	 */
	public String getSourceName() {
		// An explicit name takes priority over the identity's product name. A Source with neither
		// gives null.
		if (sourceName != null) return sourceName;
		if (identity != null) return identity.getProductName();
		return null;
	}
	
	/**
	 * @return The identity of the source if identity is provided when the source
	 *         is constructed.
	 */
	public DataTypeIdentity getIdentity() {
		return identity;
	}
	
	/**
	 * @return true if UI is enabled, and false otherwise. By default, UI is enabled
	 * all the time, and it is up to you to disable them manually.
	 */
	public boolean isUIEnabled() {
		return enableUI;
	}
	
	/**
	 * Enable/diable to UI of the source that is associated with this object.
	 * By default, UI is enabled all the time, and it is up to you to disable
	 * them manually.
	 */
	public void setUIEnabled(boolean enableUI) {
		this.enableUI = enableUI;
	}

	/**
	 * Opens a source in order to perform operations (e.g. get image) on it.
	 */
	public void open() throws JTwainException {
		SourceManager.instance().openSource(this);
	}

	/**
	 * @return the TWAIN state number of the source (4: Source Open,
	 *  5: Source Enabled, 6: Transferring, ...).
	 */
	public int getState() throws JTwainException {
		return Control.getState(this);
	}

	/**
	 * @return Number of pending images.
	 */
	public int getNumberOfPendingImages() throws JTwainException {
		// Unlike the capability calls, this accepts any state from 4 upwards, so it also works
		// while the source is enabled or transferring.
		Control.assertStateAtLeast(this, STATE_SOURCE_OPEN);
		int num = Control.getNumberOfPendingImages();
		// -1 is the failure value from Control. At EXCEPTION_THROW_MINIMUM it is passed through
		// unchanged for the caller to interpret.
		if (num == -1 && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new JTwainException("Failed to determine number of pending images");
		}
		return num;
	}
	
	/**
	 * @return true if more (more than 0) images are available, false otherwise.
	 */
	public boolean hasMoreImages() throws JTwainException {
		int num = getNumberOfPendingImages();
		// -1 means the count could not be determined, and it only gets here at
		// EXCEPTION_THROW_MINIMUM. It is reported as true, so 0 gives false while 3 and -1 both
		// give true.
		if (num != -1 && num <= 0) return false;
		return true;
	}

	/**
	 * Close the source.
	 */
	public void close() throws JTwainException {
		SourceManager.instance().closeSource();
	}
	
	/**
	 * Acquire image and return it as a buffered image.
	 */
	public BufferedImage acquireImageAsBufferedImage() throws JTwainException {
		Image img = acquireImage();
		if (img == null) return null;
		return ImageGenerator.createBufferedImage(img);
	}

	/** 
	 * Acquire image. 
	 * @return The acquired image. If there are multiple pages, the first image is returned.
	 */
	public Image acquireImage() throws JTwainException {
		// Cleared first so that after a failed acquisition getLastAcquiredImage returns null
		// rather than an earlier image.
		currentImage = null;
		String filePath = Control.acquireOneImage(this);
		if (filePath == null)
			throw new JTwainException("Failed to acquire image");
		
		try {
			// Toolkit.getImage may read the file lazily, so the image data at filePath can be
			// loaded after this method returns, when the image is first drawn or queried.
			currentImage = Toolkit.getDefaultToolkit().getImage(filePath);
		} catch (Throwable th) {
			th.printStackTrace();
			currentImage = null;
			throw new JTwainException("Failed to acquire image");
		}
		return currentImage;
	}
	
	/**
	 * Returns last acquired image.
	 */
	public Image getLastAcquiredImage() {
		return currentImage;
	}

	/** Output last acquired image in JPEG format. If you call this method multiple times,
	 * the same image will always be returned.
	 */
	public InputStream outputLastAcquiredImageAsJPEG() throws IOException {
		// The path comes from Control rather than from currentImage. Each call opens a new stream
		// on the same file, and the caller is responsible for closing it.
		String path = Control.getLastScannedFile();
		if (path == null || path.trim().length() == 0) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		if (!file.canRead()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		return new FileInputStream(file);
	}

	/** Save last acquired image in JPEG format into a temporary file. Return the file. */
	public File saveLastAcquiredImageIntoTemporaryFile() throws IOException {
		String path = Control.getLastScannedFile();
		if (path == null || path.trim().length() == 0) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		File file = new File(path);
		if (!file.exists()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		if (!file.canRead()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		// The scanned file itself is returned, not a copy. Deleting or changing it affects later
		// calls to the other last-acquired-image methods.
		return file;
	}
	
	/** Save last acquired image in JPEG format into a file. */
	public void saveLastAcquiredImageIntoFile(String destination) throws IOException {
		saveLastAcquiredImageIntoFile(new File(destination));
	}
	
	/** Save last acquired image in JPEG format into a file. */
	public void saveLastAcquiredImageIntoFile(File destination) throws IOException {
		String path = Control.getLastScannedFile();
		if (path == null || path.trim().length() == 0) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		File src = new File(path);
		if (!src.exists()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		if (!src.canRead()) {
			throw new IOException("Failed to retrieve last acquired image.");
		}
		InputStream inputStream = new FileInputStream(src);
		// FileOutputStream replaces any existing content of the destination file.
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(destination);
			// The copy runs in 2048-byte chunks. For example, a 5000-byte file is read as 2048,
			// 2048 and 904 bytes before read returns -1.
			byte[] buffer = new byte[2048];
			while (true) {
				int byteRead = inputStream.read(buffer);
				// Returning from inside the loop still runs the finally block, which closes both
				// streams.
				if (byteRead == -1) return;
				outputStream.write(buffer, 0, byteRead);
			}
		} finally {
			inputStream.close();
			if (outputStream != null) outputStream.close();
		}
	}

	/** 
	 * Call this method to enable the exception is thrown for each error condition
	 * and return value. 
	 * 
	 * @param enableMinimumException True indicates only exceptions that are needed to interrupt control flow is to be thrown.
	 *                   False, all exceptions are thrown
	 */
	public void setMinimumExceptionEnabled(boolean enableMinimumException) {
		// Only MINIMUM and ALL are ever set here; EXCEPTION_THROW_SOME is never chosen. Every
		// check in this class only tests for a level above MINIMUM, so SOME and ALL behave the
		// same.
		if (enableMinimumException) {
			exceptionLevel = EXCEPTION_THROW_MINIMUM;
		} else {
			exceptionLevel = EXCEPTION_THROW_ALL;
		}
	}
	
	/**
	 * @return True indicates only the necessary exceptions are thrown.
	 */
	public boolean getMinimumExceptionEnabled() {
		if (exceptionLevel == EXCEPTION_THROW_MINIMUM) return true;
		return false;
	}
	
	/**
	 * Same as calling toString(false).
	 *
	 * @see #toString(boolean)
	 */
	public String toString() {
		return toString(false);
	}
	
	/**
	 * Gets a string representation of this object.
	 *
	 * @param verbose <code>true</code>if the string representation should show all
	 *     the content of the data field in the identity. This can be very long. If <code>verbose</code>
	 *     is false, only the product name is shown.
	 */
	public String toString(boolean verbose) {
		if (verbose) {
			// With no identity, both forms show sourceName; the verbose flag only makes a
			// difference when an identity is present.
			return new StringBuffer("Source: ").append((identity == null? sourceName : identity.toString())).toString();
		} else {
			return new StringBuffer("Source: ").append((identity == null?
					sourceName : identity.getProductName())).toString();
		}
	}
	
	/**
	 * Set the default capture area.
	 *
	 * @param left The left edge of the image in inches.
	 * @param top The top edge of the image in inches.
	 * @param right The right edge of the image in inches.
	 * @param bottom The bottom edge of the image in inches.
	 */
	public void setRegion(double left, double top, double right, double bottom) throws OperationException {
		// The coordinates go to the frame in the order left, top, right, bottom, in inches.
		DataTypeImageLayout layoutset = new DataTypeImageLayout(new ItemTypeFrame(
				left, top, right, bottom), 1, 1, 1);
		OperationResult res = Control.ImageLayoutSet(layoutset);
		// Failures are reported only above EXCEPTION_THROW_MINIMUM.
		if (res == null && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException("Operation failed.");
		}
		if (res != null && !res.isSuccessful() && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException(new StringBuffer("Operation failed: ").append(res).toString());
		}
	}

	/**
	 * Get the current capture area.
	 */
	public DataTypeImageLayout getRegion() throws OperationException {
		OperationResult res = Control.ImageLayoutGet();
		if (res == null && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException("Operation failed.");
		}
		if (res != null && !res.isSuccessful() && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException(new StringBuffer("Operation failed: ").append(res).toString());
		}
		// The cast requires the result's layout object to be a DataTypeImageLayout.
		return res == null ? null : (DataTypeImageLayout) res.getLayoutImage();
	}
	
	public int getTransferCount() throws InvalidStateException, OperationException {
		// Message types 1, 2 and 3 read the full, current and default value of the same
		// capability. The getter triples below follow this pattern.
		return getInt(getCapability(MSG_GET, 1, 5));
	}
	
	public int getCurrentTransferCount() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 1, 5));
	}
	
	public int getDefaultTransferCount() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 1, 5));
	}
	
	/**
	 * Sends message type 7 (reset) through getCapability and returns the value the source reports
	 * afterwards. The resetX methods, by contrast, return nothing.
	 */
	public int resetTransferCount() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_RESET, 1, 5));
	}
	
	public void setTransferCount(int count) throws InvalidStateException, OperationException {
		setCapability(1, new ValueContainerOneValue(new ItemTypeInteger(1, count)));
	}
	
	public int[] getSupportedCapabilities() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 4101, 3));
	}

	public String[] getSupportedCapabilitiesStrings() throws InvalidStateException, OperationException {
		Long[] values = null;
		// The source may answer with a container of type 3 or 4. A type mismatch on the first
		// attempt makes getCapability throw, and the second attempt accepts the other type. An
		// OperationException from the second attempt reaches the caller.
		try {
			values = (Long[]) getCapability(MSG_GET, 4101, 3);
		} catch (OperationException oe) {
			values = (Long[]) getCapability(MSG_GET, 4101, 4);
		}
		if (values == null) return null;
		String[] strings = new String[values.length];
		for (int i = 0; i < strings.length; i ++) {
			// Names are produced in the order the source reported the codes.
			strings[i] = Capability.getCapabilityString(values[i].intValue());
		}
		return strings;
	}
	
	/**
	 * @return true if UI is controllable by the application. In other words,
	 *         you can call setUIEnabled() freely when this returns true.
	 */
	public boolean getUIControllable() throws InvalidStateException, OperationException {
		Long value = (Long)getCapability(MSG_GET, 4110, 5);
		// Stricter than getBoolean: only exactly 1 is true, so a value of 2 gives false here.
		return value == null? false : (value.intValue() == 1);
	}
	
	/**
	 * Gets the array of supported compression methods.
	 *
	 * @return An array that contains all of the supported compression methods.
	 *     This method could return null or empty array.
	 * @see #getInt(Object)
	 */
	public int[] getCompression() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 256, 65535));
	}

	/**
	 * Gets the compression method that is currently in use.
	 *
	 * @return the compression method constant.
	 * @see #getInt(Object)
	 */
	public int getCurrentCompression() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 256, 5));
	}

	/**
	 * Gets the default or recommended compression method.
	 *
	 * @return the compression method constant.
	 * @see #getInt(Object)
	 */
	public int getDefaultCompression() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 256, 65535));
	}
	
	/**
	 * Sets the compression method that should be used in the transfer. If this
	 * value is not set, an application default is used.
	 *
	 * @param compression The compression constant.
	 */
	public void setCompression(int compression) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
					new ItemTypeInteger(4, compression));
		setCapability(256, container);
	}

	/**
	 * Gets the array of planar chunky formats supported on this device.
	 *
	 * @return the array of planar chunky constants.
	 * This method may return null or empty array.
	 * @see #getInt(Object)
	 */
	public int[] getPlanarChunky() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 4384, 65535));
	}

	public int getCurrentPlanarChunky() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 4384, 5));
	}

	public int getDefaultPlanarChunky() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 4384, 65535));
	}
	
	public double getPhysicalHeight() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GET, 4370, 5);
		// A missing value becomes INVALID_NUMBER. The cast expects the source to return a Double
		// for this code.
		return val == null? INVALID_NUMBER : val.doubleValue();
	}

	public double getCurrentPhysicalHeight() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GETCURRENT, 4370, 5);
		return val == null? INVALID_NUMBER : val.doubleValue();
	}

	public double getDefaultPhysicalHeight() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GETDEFAULT, 4370, 5);
		return val == null? INVALID_NUMBER : val.doubleValue();
	}

	public double getPhyscialWidth() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GET, 4369, 5);
		return val == null? INVALID_NUMBER : val.doubleValue();
	}

	public double getCurrentPhyscialWidth() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GETCURRENT, 4369, 5);
		return val == null? INVALID_NUMBER : val.doubleValue();
	}

	public double getDefaultPhyscialWidth() throws InvalidStateException, OperationException {
		Double val = (Double) getCapability(MSG_GETDEFAULT, 4369, 5);
		return val == null? INVALID_NUMBER : val.doubleValue();
	}
	
	public int[] getPixelFlavor() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				4383, 65535));
	}
	
	public int getCurrentPixelFlavor() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				4383, 5));
	}
	
	public int getDefaulttPixelFlavor() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 
				4383, 5));
	}
	
	public int[] getBitDepth() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				4395, 65535));
	}
	
	public int getCurrentBitDepth() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				4395, 5));
	}
	
	public int getDefaultBitDepth() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 
				4395, 5));
	}
	
	public void resetBitDepth() throws InvalidStateException, OperationException {
		resetCapability(4395);
	}
	
	public void setBitDepth(int bitDepth) throws InvalidStateException, OperationException {
		ValueContainerOneValue container = new ValueContainerOneValue(
				new ItemTypeInteger(4, bitDepth));
		setCapability(4395, container);
	}
	
	public int[] getBitOrder() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				4380, 65535));
	}
	
	public int getCurrentBitOrder() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				4380, 5));
	}
	
	public int getDefaultBitOrder() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 
				4380, 5));
	}
	
	public void resetBitOrder() throws InvalidStateException, OperationException {
		resetCapability(4380);
	}
	
	public void setBitOrder(int bitOrder) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(4, bitOrder));
		setCapability(4380, container);
	}
	
	public int[] getPixelType() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				257, 65535));
	}
	
	public int getCurrentPixelType() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				257, 5));
	}
	
	public int getDefaultPixelType() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 
				257, 5));
	}
	
	public void resetPixelType() throws InvalidStateException, OperationException {
		resetCapability(257);
	}
	
	public void setPixelType(int pixelType) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(4, pixelType));
		setCapability(257, container);
	}
	
	public int[] getUnits() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				258, 65535));
	}
	
	public int[] getCurrentUnits() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GETCURRENT, 
				258, 65535));
	}
	
	public int[] getDefaultUnits() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GETDEFAULT, 
				258, 65535));
	}
	
	public void resetUnits() throws InvalidStateException, OperationException {
		resetCapability(258);
	}
	
	public void setUnits(int unitCode) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(4, unitCode));
		setCapability(258, container);
	}
	
	public int[] getTransferMechanism() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				259, 65535));
	}
	
	public int getCurrentTransferMechanism() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				259, 5));
	}
	
	public int getDefaultTransferMechanism() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT, 
				259, 5));
	}
	
	public void resetTransferMechanism() throws InvalidStateException, OperationException {
		resetCapability(259);
	}
	
	public void setTransferMechanims(int transferMechanism) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(4, transferMechanism));
		setCapability(259, container);
	}
	
	public double[] getXResolution() throws InvalidStateException, OperationException {
		return getDoubleArray(getCapability(MSG_GET, 
				4376, 65535));
	}
	
	public double getCurrentXResolution() throws InvalidStateException, OperationException {
		return getDouble(getCapability(MSG_GETCURRENT, 
				4376, 5));
	}
	
	public double getDefaultXResolution() throws InvalidStateException, OperationException {
		return getDouble(getCapability(MSG_GETDEFAULT, 
				4376, 5));
	}
	
	public void resetXResolution() throws InvalidStateException, OperationException {
		resetCapability(4376);
	}
	
	public void setXResolution(double xresolution) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeFix32(xresolution));
		setCapability(4376, container);
	}
	
	public double[] getYResolution() throws InvalidStateException, OperationException {
		return getDoubleArray(getCapability(MSG_GET, 
				4377, 65535));
	}
	
	public double getCurrentYResolution() throws InvalidStateException, OperationException {
		return getDouble(getCapability(MSG_GETCURRENT, 
				4377, 5));
	}
	
	public double getDefaultYResolution() throws InvalidStateException, OperationException {
		return getDouble(getCapability(MSG_GETDEFAULT, 
				4377, 5));
	}
	
	public void resetYResolution() throws InvalidStateException, OperationException {
		resetCapability(4377);
	}
	
	public void setYResolution(double Yresolution) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeFix32(Yresolution));
		setCapability(4377, container);
	}
	
	public boolean[] getAutoFeed() throws InvalidStateException, OperationException {
		return getBooleanArray(getCapability(MSG_GET, 
				4103, 65535));
	}
	
	public boolean getCurrentAutoFeed() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT, 
				4103, 5));
	}
	
	public boolean getDefaultAutoFeed() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT, 
				4103, 5));
	}
	
	public void resetAutoFeed() throws InvalidStateException, OperationException {
		resetCapability(4103);
	}
	
	public void setAutoFeed(boolean autoFeed) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, autoFeed? 1 : 0));
		setCapability(4103, container);
	}
	
	public boolean getFeederEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 
				4098, 5));
	}
	
	public boolean getCurrentFeederEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT, 
				4098, 5));
	}
	
	public boolean getDefaultFeederEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT, 
				4098, 5));
	}
	
	public void setFeederEnabled(boolean feederEnabled) throws InvalidStateException, OperationException {
		setCapability(4098, new ValueContainerOneValue(new ItemTypeInteger(6, feederEnabled? 1 : 0)));
	}
	
	public boolean getFeederLoaded() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 
				4099, 5));
	}
	
	public boolean getCurrentFeederLoaded() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT,
				4099, 5));
	}
	
	public boolean getDefaultFeederLoaded() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT,
				4099, 5));
	}
	
	public boolean getClearPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 
				4104, 5));
	}
	
	public boolean getCurrentClearPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT, 
				4104, 5));
	}
	
	public boolean getDefaultClearPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT, 
				4104, 5));
	}
	
	public void resetClearPage() throws InvalidStateException, OperationException {
		resetCapability(4104);
	}
	
	public void setClearPage(boolean clearPage) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, clearPage? 1 : 0));
		setCapability(4104, container);
	}
	
	public boolean getRewindPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 
				4106, 5));
	}
	
	public boolean getCurrentRewindPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT, 
				4106, 5));
	}
	
	public boolean getDefaultRewindPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT, 
				4106, 5));
	}
	
	public void resetRewindPage() throws InvalidStateException, OperationException {
		resetCapability(4106);
	}
	
	public void setRewindPage(boolean rewindPage) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, rewindPage? 1 : 0));
		setCapability(4106, container);
	}
	
	public boolean getFeedPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 
				4105, 5));
	}
	
	public boolean getCurrentFeedPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT, 
				4105, 5));
	}
	
	public boolean getDefaultFeedPage() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT, 
				4105, 5));
	}
	
	public void resetFeedPage() throws InvalidStateException, OperationException {
		resetCapability(4105);
	}
	
	public void setFeedPage(boolean feedPage) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, feedPage? 1 : 0));
		setCapability(4105, container);
	}
	
	public int[] getAlarms() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				4120, 3));
	}
	
	public void setAlarms(int[] alarms) throws InvalidStateException, OperationException {
		// A null or empty array returns without contacting the source, so alarms already set stay
		// unchanged.
		if (alarms == null || alarms.length == 0) return;
		ValueContainerArray array = new ValueContainerArray();
		for (int i = 0; i < alarms.length; i ++) {
			array.pushItem(new ItemTypeInteger(4, alarms[i]));
		}
		setCapability(4120, array);
	}
	
	public int[] getAlarmVolume() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET, 
				4121, 65535));
	}
	
	public int getCurrentAlarmVolume() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT, 
				4121, 5));
	}
	
	public boolean getAutomaticBorderDetection() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4432, 5));
	}

	public boolean getCurrentAutomaticBorderDetection() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT,
				4432, 5));
	}

	public boolean getDefaultAutomaticBorderDetection() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT,
				4432, 5));
	}

	public void setAutomaticBorderDetection(boolean enabled) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, enabled? 1 : 0));
		setCapability(4432, container);
	}
	
	public void resetAutomaticBorderDetection() throws InvalidStateException, OperationException {
		resetCapability(4432);
	}
	
	public boolean getAutomaticDeskew() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4433, 5));
	}

	public boolean getCurrentAutomaticDeskew() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT,
				4433, 5));
	}

	public boolean getDefaultAutomaticDeskew() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT,
				4433, 5));
	}

	public void setAutomaticDeskew(boolean enabled) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, enabled? 1 : 0));
		setCapability(4433, container);
	}

	public void resetAutomaticDeskew() throws InvalidStateException, OperationException {
		resetCapability(4433);
	}
	
	public boolean getAutomaticRotate() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4434, 5));
	}

	public boolean getCurrentAutomaticRotate() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETCURRENT,
				4434, 5));
	}

	public boolean getDefaultAutomaticRotate() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GETDEFAULT,
				4434, 5));
	}

	public void setAutomaticRotate(boolean enabled) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, enabled? 1 : 0));
		setCapability(4434, container);
	}

	public void resetAutomaticRotate() throws InvalidStateException, OperationException {
		resetCapability(4434);
	}
	
	public int getFlipRotation() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4406, 5));
	}

	public int getCurrentFlipRotation() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT,
				4406, 5));
	}

	public int getDefaultFlipRotation() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT,
				4406, 5));
	}

	public void setFlipRotation(int flipRotation) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(4, flipRotation));
		setCapability(4406, container);
	}

	public void resetFlipRotation() throws InvalidStateException, OperationException {
		resetCapability(4406);
	}
	
	public int getAutomaticCapture() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4122, 5));
	}

	public int getCurrentAutomaticCapture() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETCURRENT,
				4122, 5));
	}

	public int getDefaultAutomaticCapture() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GETDEFAULT,
				4122, 5));
	}

	public void setAutomaticCapture(int numberOfImages) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(2, numberOfImages));
		setCapability(4122, container);
	}

	public void resetAutomaticCapture(int numberOfImages) throws InvalidStateException, OperationException {
		resetCapability(4122);
	}
	
	public boolean getAutoScan() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4112, 5));
	}

	public void setAutoScan(boolean autoScan) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, autoScan? 1 : 0));
		setCapability(4112, container);
	}
	
	public boolean getBarCodeDetectionEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4407, 5));
	}

	public void setBarCodeDetectionEnabled(boolean enableBarCodeDetection) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeInteger(6, enableBarCodeDetection? 1 : 0));
		setCapability(4407, container);
	}
	
	public int[] getExtendedCapabilities() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET,
				4102, 3));
	}
	
	public String[] getExtendedCapabilitiessStrings() throws InvalidStateException, OperationException {
		Long[] values = (Long[])getCapability(MSG_GET, 4102, 3);
		if (values == null) return null;
		String[] strings = new String[values.length];
		for (int i = 0; i < strings.length; i ++) {
			strings[i] = Capability.getCapabilityString(values[i].intValue());
		}
		return strings;
	}

	public void setExtendedCapabilities(int[] extendedCaps) throws InvalidStateException, OperationException {
		ValueContainerArray array = new ValueContainerArray();
		// extendedCaps must not be null. Its entries are sent in array order.
		for (int i = 0; i < extendedCaps.length; i ++) {
			array.pushItem(new ItemTypeInteger(4, extendedCaps[i]));
		}
		setCapability(4102, array);
	}
	
	public double getGamma() throws InvalidStateException, OperationException {
		return getDouble(getCapability(MSG_GET,
				4360, 5));
	}

	public void setGamma(double gamma) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(
				new ItemTypeFix32(gamma));
		setCapability(4360, container);
	}
	
	public boolean getDeviceOnline() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4111, 5));
	}
	
	public String getDeviceDateTime() throws InvalidStateException, OperationException {
		return Objects.toString(getCapability(MSG_GET,
				4127, 5), null);
	}
	
	public String getAuthor() throws InvalidStateException, OperationException {
		return Objects.toString(getCapability(MSG_GET,
				4096, 5), null);
	}

	public void setAuthor(String author) throws InvalidStateException, OperationException {
		setCapability(4096, new ValueContainerOneValue(
				new ItemTypeString(11, author)));
	}

	public String getCaption() throws InvalidStateException, OperationException {
		return Objects.toString(getCapability(MSG_GET,
				4097, 5), null);
	}

	public void setCaption(String caption) throws InvalidStateException, OperationException {
		setCapability(4097, new ValueContainerOneValue(
				new ItemTypeString(12, caption)));
	}
	
	public void setPrinterString(String string) throws InvalidStateException, OperationException {
		setCapability(4138, new ValueContainerOneValue(
				new ItemTypeString(12, string)));
	}
	
	public String getPrinterString() throws InvalidStateException, OperationException {
		// Any exception from the type-5 read, including a container type mismatch, triggers one
		// retry that accepts type 4. The first error is printed and then dropped.
		try {
			return Objects.toString(getCapability(MSG_GET,
					4138, 5), null);
		} catch (Exception e) {
			e.printStackTrace();
			return Objects.toString(getCapability(MSG_GET,
					4138, 4), null);
		}
	}
	
	public boolean getAutoBright() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4352, 5));
	}

	public void setAutoBright(boolean enableAutoBright) throws InvalidStateException, OperationException {
		setCapability(4352, new ValueContainerOneValue(
				new ItemTypeInteger(6, enableAutoBright? 1 : 0)));
	}
	
	public boolean getIndicators() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4107, 5));
	}

	public void setIndicators(boolean useProgressIndicator) throws InvalidStateException, OperationException {
		setCapability(4107, new ValueContainerOneValue(
				new ItemTypeInteger(6, useProgressIndicator? 1 : 0)));
	}
	
	public int getClearBuffers() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4125, 5));
	}

	public void setClearBuffers(int option) throws InvalidStateException, OperationException {
		setCapability(4125, new ValueContainerOneValue(
				new ItemTypeInteger(4, option)));
	}

	public int[] getMaxBatchBuffers() throws InvalidStateException, OperationException {
		// -1 accepts any container type, so the source may answer with one value or a list;
		// getIntArray handles both.
		return getIntArray(getCapability(MSG_GET,
				4126, -1));
	}

	public void setMaxBatchBuffers(int size) throws InvalidStateException, OperationException {
		setCapability(4126, new ValueContainerOneValue(
				new ItemTypeInteger(5, size)));
	}
	
	public double[] getBrightness() throws InvalidStateException, OperationException {
		// -1 accepts any container type; getDoubleArray turns a single value into a one-element
		// array.
		return getDoubleArray(getCapability(MSG_GET,
				4353, -1));
	}

	public void setBrightness(double[] values) throws InvalidStateException, OperationException {
		if (values == null) throw new IllegalArgumentException("Array values is null.");
		// One value is sent as a one-value container, and any other count, including zero, as an
		// array container. For example, {50.0} sends one item, while {10.0, 20.0} sends an array
		// of two.
		if (values.length != 1) {
			ValueContainerArray array = new ValueContainerArray();
			for (int i = 0; i < values.length; i ++) {
				array.pushItem(new ItemTypeFix32(values[i]));
			}
			setCapability(4353, array);
		} else{
			setCapability(4353, new ValueContainerOneValue(
					new ItemTypeFix32(values[0])));
		}
	}

	public double[] getContrast() throws InvalidStateException, OperationException {
		return getDoubleArray(getCapability(MSG_GET,
				4355, -1));
	}

	public void setContrast(double[] values) throws InvalidStateException, OperationException {
		if (values == null) throw new IllegalArgumentException("Array values is null.");
		// Same rule as setBrightness: length 1 sends a one-value container, and any other length
		// sends an array.
		if (values.length != 1) {
			ValueContainerArray array = new ValueContainerArray();
			for (int i = 0; i < values.length; i ++) {
				array.pushItem(new ItemTypeFix32(values[i]));
			}
			setCapability(4355, array);
		} else{
			setCapability(4355, new ValueContainerOneValue(
					new ItemTypeFix32(values[0])));
		}
	}
	
	public int[] getPrinter() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET,
				4134, 65535));
	}

	public void setPrinter(int printer) throws InvalidStateException, OperationException {
		setCapability(4134, new ValueContainerOneValue(
				new ItemTypeInteger(4, printer)));
	}
	
	public boolean getPrinterEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4135, -1));
	}

	public void setPrinterEnabled(boolean enable) throws InvalidStateException, OperationException {
		setCapability(4135, new ValueContainerOneValue(
				new ItemTypeInteger(6, enable? 1 : 0)));
	}
	
	public int getPrinterMode() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4137, 65535));
	}

	public double[][] getFrames() throws InvalidStateException, OperationException {
		Object value = getCapability(MSG_GET,
				4372, -1);
		// With one frame, the source gives a flat Double[] of that frame's values. It is wrapped
		// as a one-row matrix so the result has the same shape as for several frames.
		if (value instanceof Double[]) {
			return new double[][] {getDoubleArray(value)};
		} else if (value instanceof Double[][]) {
			Double[][] doubleMatrix = (Double[][]) value;
			double[][] ret = new double[doubleMatrix.length][];
			for (int i = 0; i < ret.length; i ++) {
				ret[i] = getDoubleArray(doubleMatrix[i]);
			}
			return ret;
		} else {
			// Any other shape, including a null at EXCEPTION_THROW_MINIMUM, is reported as an
			// exception rather than returned.
			throw new OperationException(new StringBuffer(
				"Unexpected return value: ").append(value).toString());
		}
	}
	
	public double[] getCurrentFrame() throws InvalidStateException, OperationException {
		return getDoubleArray(getCapability(MSG_GETCURRENT,
				4372, -1));
	}

	public void setFrames(double[][] multipleFrames) throws InvalidStateException, OperationException {
		if (multipleFrames == null) throw new IllegalArgumentException("Argument is null. ");
		// One frame is sent as a one-value container, and any other count as an array container,
		// so an empty matrix sends an array with no items. Each row needs at least four entries,
		// read as left, top, right and bottom. Extra entries are ignored, and fewer cause an
		// ArrayIndexOutOfBoundsException.
		if (multipleFrames.length != 1) {
			ValueContainerArray array = new ValueContainerArray();
			for (int i = 0; i < multipleFrames.length; i ++) {
				array.pushItem(new ItemTypeFrame(multipleFrames[i][0],
						multipleFrames[i][1], multipleFrames[i][2], multipleFrames[i][3]));
			}
			setCapability(4372, array);
		} else{
			setCapability(4372, new ValueContainerOneValue(
					new ItemTypeFrame(multipleFrames[0][0],
						multipleFrames[0][1], multipleFrames[0][2], multipleFrames[0][3])));
		}
	}
	
	public void setFrames(double[] singleFrame) throws InvalidStateException, OperationException {
		if (singleFrame == null) throw new IllegalArgumentException("Argument is null. ");
		// Wrapping the frame in a one-row matrix makes setFrames send a one-value container.
		setFrames(new double[][] {singleFrame});
	}

	public int getMaxFrames() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4378, -1));
	}

	public void setMaxFrames(int max) throws InvalidStateException, OperationException {
		setCapability(4378, new ValueContainerOneValue(
				new ItemTypeInteger(4, max)));
	}
	
	public int[] getSupportedSizes() throws InvalidStateException, OperationException {
		return getIntArray(getCapability(MSG_GET,
				4386, -1));
	}

	public void setSupportedSizes(int[] sizes) throws InvalidStateException, OperationException {
		ValueContainerArray array = new ValueContainerArray();
		// sizes must not be null. An empty array sends an array container with no items.
		for (int i = 0; i < sizes.length; i ++) {
			array.pushItem(new ItemTypeInteger(4, sizes[i]));
		}
		setCapability(4386, array);
	}
	
	public boolean getPatchCodeDetectionEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET,
				4415, -1));
	}

	public void setPatchCodeDetectionEnabled(boolean enable) throws InvalidStateException, OperationException {
		setCapability(4415, new ValueContainerOneValue(
				new ItemTypeInteger(6, enable? 1 : 0)));
	}
	
	public void setDuplexEnabled(boolean enable) throws InvalidStateException, OperationException {
		ValueContainer container = new ValueContainerOneValue(new ItemTypeInteger(6, enable? 1 : 0));
		setCapability(4115, container);
	}
	
	public boolean getDuplexEnabled() throws InvalidStateException, OperationException {
		return getBoolean(getCapability(MSG_GET, 4115, 5));
	}
	
	public int getDuplex() throws InvalidStateException, OperationException {
		return getInt(getCapability(MSG_GET,
				4114, -1));
	}
	
	/**
	 * Utility method that retrieves boolean value from the specified TWAIN 
	 * capability.
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return A boolean representing the value of the capability. If <code>o</code>
	 *    is null or value is undetermined, it returns false.
	 */
	public static boolean getBoolean(Object o) {
		if (o == null) return false;
		// Any nonzero Long counts as true: 0 gives false, while 1 and 2 give true. Any type other
		// than Long gives false, so a Double or array result reads as false.
		if (o instanceof Long) {
			return ((Long) o).intValue() == 0? false : true;
		}
		return false;
	}

	/**
	 * Utility method that retrieves boolean array from the specified TWAIN 
	 * capability.
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return A number of booleans representing the values of the capability. If <code>o</code>
	 *    is null or values is undetermined, it returns null.
	 */
	public static boolean[] getBooleanArray(Object o) {
		if (o == null) return null;
		if (o instanceof Long) {
			// A single value becomes a one-element array, so callers can treat one-value and array
			// containers alike.
			return new boolean[] {(((Long) o).intValue() == 0? false : true)};
		}
		if (o instanceof Long[]) {
			Long[] longs = (Long[]) o;
			boolean[] bools = new boolean[longs.length];
			for (int i = 0; i < bools.length; i ++) {
				// Each element follows the same nonzero rule: {0, 2} becomes {false, true}.
				bools[i] = longs[i].intValue() == 0? false : true;
			}
			return bools;
		}
		return null;
	}

	/**
	 * Utility method that retrieves integral value from the specified TWAIN 
	 * capability.
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return An integer representing the value of the capability. If <code>o</code>
	 *    is null or value is undetermined, it returns <code>INVALID_NUMBER</code>.
	 * @see #INVALID_NUMBER
	 */
	public static int getInt(Object o) {
		// INVALID_NUMBER is -999 so that it cannot be confused with -1, which some capabilities
		// use as a real value.
		if (o == null) return INVALID_NUMBER;
		if (o instanceof Long) {
			// intValue keeps only the low 32 bits, so a Long of 4294967297 becomes 1.
			return ((Long) o).intValue();
		}
		return INVALID_NUMBER;
	}
	
	/**
	 * Utility method that retrieves integral array from the specified TWAIN capability. 
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return A number of integers representing the values of the capability.
	 *         If <code>o</code>
	 *         is null or values is undetermined, it returns null.
	 */
	public static int[] getIntArray(Object o) {
		if (o == null) return null;
		if (o instanceof Long) {
			// A single value becomes a one-element array; for example, a Long of 5 gives {5}.
			return new int[] {((Long) o).intValue()};
		}
		if (o instanceof Long[]) {
			Long[] longs = (Long[]) o;
			int[] ints = new int[longs.length];
			for (int i = 0; i < ints.length; i ++) {
				ints[i] = longs[i].intValue();
			}
			return ints;
		}
		return null;
	}

	/**
	 * Utility method that retrieves double value from the specified TWAIN 
	 * capability.
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return A double representing the value of the capability. If <code>o</code>
	 *    is null or value is undetermined, it returns <code>INVALID_NUMBER</code>.
	 * @see #INVALID_NUMBER
	 */
	public static double getDouble(Object o) {
		if (o == null) return INVALID_NUMBER;
		if (o instanceof Double) {
			// Auto-unboxed to double. Only a Double is accepted, so a Long value gives
			// INVALID_NUMBER.
			return (Double) o;
		}
		return INVALID_NUMBER;
	}

	/**
	 * Utility method that retrieves double arrays from the specified TWAIN capability. 
	 *
	 * @param o An object retrieved from {@link #getCapability(int, int, int)} method.
	 * @return A number of double representing the values of the capability.
	 *         If <code>o</code>
	 *         is null or values is undetermined, it returns null.
	 */
	public static double[] getDoubleArray(Object o) {
		if (o == null) return null;
		if (o instanceof Double) {
			// A single Double becomes a one-element array, matching the array case.
			return new double[] {((Double) o).doubleValue()};
		}
		if (o instanceof Double[]) {
			Double[] doubles = (Double[]) o;
			double[] ds = new double[doubles.length];
			for (int i = 0; i < ds.length; i ++) {
				ds[i] = doubles[i];
			}
			return ds;
		}
		return null;
	}
	
	/**
	 * Gets the value of a Twain capability.
	 *
	 * @param mesgType the message type: 1 (get), 2 (get current), 3 (get default)
	 *        or 7 (reset).
	 * @param capabilityCode code for the capability to query.
	 * @param expectedContainerType Type of container to expect; 65535, 255 or -1
	 *        accept any container type.
	 * @return The object held by the returned container, or null if there is none.
	 * @see Capability
	 */
	public Object getCapability(int mesgType, int capabilityCode, int expectedContainerType) throws InvalidStateException, OperationException {
		// Capability calls are only sent when the source is exactly in state 4 (Source Open). Once
		// the source is enabled or transferring, this check stops the call before any message
		// reaches it.
		Control.assertState(this, STATE_SOURCE_OPEN);
		Capability capability = new Capability(capabilityCode);
        OperationResult result = Control.CapabilityMsg(mesgType, capability);
        // At EXCEPTION_THROW_MINIMUM a failed or empty result is not reported. The method falls
        // through and returns null, which getInt, getBoolean and the array helpers turn into
        // INVALID_NUMBER, false or null.
        if (result == null && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException("Operation failed.");
		}
        if (result != null && (!result.isSuccessful() || result.getContainer() == null) && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException(new StringBuffer(
			        "Operation failed: ").append(result).toString());
		}
		// A container whose type differs from the expected one is rejected here at every exception
		// level, so a caller that asks for a specific type such as 3 or 5 gets an
		// OperationException instead of a value of the wrong shape. Passing 65535, 255 or -1 skips
		// this check.
		if (result != null && result.getContainer() != null) {
			int containerType = result.getContainer().getContainerType();
			if (expectedContainerType != 65535
					&& expectedContainerType != -1
					&& expectedContainerType != 255
					&& containerType != expectedContainerType) {
				throw new OperationException(new StringBuffer("Operation failed: " +
						"Unexpected container type. Expected: ").append(expectedContainerType)
						.append(", actual: ").append(containerType).append(" for cap ")
						.append(capabilityCode).toString());
			}
			// A result that carries a container is unwrapped even when it was not marked
			// successful, as long as no exception was thrown above. The raw object is returned;
			// the helpers below handle Long, Long[], Double and Double[].
			return result.getContainer().getObject();
		}

		return null;
	}
	
	/**
	 * Resets one capability. Like the getter and setter, it requires state 4 and reports failure
	 * only above EXCEPTION_THROW_MINIMUM.
	 */
	public void resetCapability(int capabilityCode) throws InvalidStateException, OperationException {
		Control.assertState(this, STATE_SOURCE_OPEN);
		Capability capability = new Capability(capabilityCode);
        OperationResult result = Control.CapabilityMsgReset(capability);
        if (result == null && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException("Operation failed.");
		}
        if (result != null && !result.isSuccessful() && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException(new StringBuffer(
			        "Operation failed: ").append(result).toString());
		}
	}
	
	public void setCapability(int capabilityCode, ValueContainer container) throws InvalidStateException, OperationException {
		// State 4 is required, as for getCapability.
		Control.assertState(this, STATE_SOURCE_OPEN);
		Capability capability = new Capability(capabilityCode);
		// The container must be attached before the message is sent, since the set message carries
		// it.
		capability.setContainer(container);
		OperationResult result = Control.CapabilityMsgSet(capability);
        if (result == null && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException("Operation failed.");
		}
        // At EXCEPTION_THROW_MINIMUM a rejected set is silent; the caller gets no signal that the
        // value was not applied.
        if (result != null && !result.isSuccessful() && exceptionLevel > EXCEPTION_THROW_MINIMUM) {
			throw new OperationException(new StringBuffer(
			        "Operation failed: ").append(result).toString());
		}
	}
	
}
