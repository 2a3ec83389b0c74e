package com.asprise.util.jtwain.lowlevel;

/**
 * An item of a capability's container: one value of a TWAIN item type.
 */
public abstract class ItemType {

	/**
	 * @return The value as it is read back: a Long, Double, Double[4] (a frame) or String.
	 */
	public abstract Object getValue();
}
