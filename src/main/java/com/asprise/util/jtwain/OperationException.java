/*
 * Checked JTwainException for a reported failure; AcquireTest expects it from setting a region
 * while images are still pending.
 */
package com.asprise.util.jtwain;

/**
 * Signals a TWAIN operation that the source manager or the source reported as failed.
 */
public class OperationException extends JTwainException {

	/**
	 * @param message Describes the operation and its result.
	 */
	public OperationException(String message) {
		super(message);
	}
}
