/*
 * Stores the four edges as a Double array in left, top, right, bottom order; getValue returns that
 * array itself, so a change made by a caller shows in later reads.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * A frame item: TWAIN item type 8 (FRAME), in the current units.
 */
public class ItemTypeFrame extends ItemType {

	private Double[] value;

	public ItemTypeFrame(double left, double top, double right, double bottom) {
		this.value = new Double[] {left, top, right, bottom};
	}

	/**
	 * @return The edges in the order left, top, right, bottom.
	 */
	public Object getValue() {
		return value;
	}
}
