package com.asprise.util.jtwain;

/**
 * Numbers of the TWAIN specification that the library uses by name.
 */
public interface JTwainConstants {

	/** Message: get the values of a capability. */
	public static final int MSG_GET = 1;
	/** Message: get the current value of a capability. */
	public static final int MSG_GETCURRENT = 2;
	/** Message: get the default value of a capability. */
	public static final int MSG_GETDEFAULT = 3;
	/** Message: set a capability, or the image layout. */
	public static final int MSG_SET = 6;
	/** Message: reset a capability to its default. */
	public static final int MSG_RESET = 7;

	/** Return code: the operation succeeded. */
	public static final int TWRC_SUCCESS = 0;
	/** Return code: the operation failed; the condition code says why. */
	public static final int TWRC_FAILURE = 1;

	/** Condition code: no error. */
	public static final int TWCC_SUCCESS = 0;
	/** Condition code: the message is not one that the operation takes. */
	public static final int TWCC_BADPROTOCOL = 9;
	/** Condition code: the operation is not valid in the current state. */
	public static final int TWCC_SEQERROR = 11;
	/** Condition code: the source does not support the capability. */
	public static final int TWCC_CAPUNSUPPORTED = 13;

	/** State: the source manager is open. */
	public static final int STATE_MANAGER_OPEN = 3;
	/** State: a source is open. */
	public static final int STATE_SOURCE_OPEN = 4;
	/** State: the source is enabled and an image is ready to transfer. */
	public static final int STATE_TRANSFER_READY = 6;
}
