/*
 * Root checked exception of the library; InvalidStateException and OperationException extend it.
 */
package com.asprise.util.jtwain;

/**
 * Signals that a TWAIN operation could not be carried out.
 */
public class JTwainException extends Exception {

	/**
	 * @param message Describes what failed.
	 */
	public JTwainException(String message) {
		super(message);
	}
}
