/*
 * Checked exception that Control throws when a call finds the session in another TWAIN state;
 * catching JTwainException catches it too.
 */
package com.asprise.util.jtwain;

/**
 * Signals a call made while the source is not in the TWAIN state that the call requires.
 */
public class InvalidStateException extends JTwainException {

	/**
	 * @param message Describes the state found and the one required.
	 */
	public InvalidStateException(String message) {
		super(message);
	}
}
