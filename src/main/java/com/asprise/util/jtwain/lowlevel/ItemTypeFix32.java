/*
 * Boxes the fixed-point value once as a Double, so getValue returns the same object on every call.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * A fixed-point item: TWAIN item type 7 (FIX32).
 */
public class ItemTypeFix32 extends ItemType {

	private Double value;

	public ItemTypeFix32(double value) {
		this.value = Double.valueOf(value);
	}

	public Object getValue() {
		return value;
	}
}
