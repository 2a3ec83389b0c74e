/*
 * Carries a manager reply: the return and condition codes, plus either a capability container or
 * an image layout, whichever the message got. Control also builds one itself for a layout call
 * made in the wrong state.
 */
package com.asprise.util.jtwain.lowlevel;

import com.asprise.util.jtwain.JTwainConstants;

/**
 * The result of a TWAIN operation: its return and condition codes, and the data it got.
 */
public class OperationResult implements JTwainConstants {

	private int returnCode;
	private int conditionCode;
	private ValueContainer container;
	private DataTypeImageLayout layoutImage;

	/**
	 * @param container The container got, or null.
	 * @param layoutImage The image layout got, or null.
	 */
	public OperationResult(int returnCode, int conditionCode, ValueContainer container, DataTypeImageLayout layoutImage) {
		this.returnCode = returnCode;
		this.conditionCode = conditionCode;
		this.container = container;
		this.layoutImage = layoutImage;
	}

	/**
	 * @return true if the return code is TWRC_SUCCESS.
	 */
	public boolean isSuccessful() {
		// Only the return code counts: TWRC_FAILURE with condition TWCC_SUCCESS is still
		// unsuccessful, and the condition code is otherwise read only by toString.
		return returnCode == TWRC_SUCCESS;
	}

	public ValueContainer getContainer() {
		return container;
	}

	/**
	 * @return The image layout got: a {@link DataTypeImageLayout}, or null.
	 */
	public Object getLayoutImage() {
		return layoutImage;
	}

	public String toString() {
		return new StringBuffer("return code: ").append(returnCode)
				.append(", condition code: ").append(conditionCode).toString();
	}
}
