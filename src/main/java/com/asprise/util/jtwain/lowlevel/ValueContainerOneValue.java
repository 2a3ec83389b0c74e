/*
 * Wraps a single item and reads its value through on each getObject call, so the item must not be
 * null.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * A container of one value: TWAIN container type 5.
 */
public class ValueContainerOneValue implements ValueContainer {

	private ItemType item;

	public ValueContainerOneValue(ItemType item) {
		this.item = item;
	}

	public int getContainerType() {
		return 5;
	}

	/**
	 * @return The item's value.
	 */
	public Object getObject() {
		return item.getValue();
	}
}
