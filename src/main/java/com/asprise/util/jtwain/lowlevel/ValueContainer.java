package com.asprise.util.jtwain.lowlevel;

/**
 * A TWAIN container, which holds the value or values of a capability.
 */
public interface ValueContainer {

	/**
	 * @return The TWAIN container type: 3 (array), 4 (enumeration), 5 (one value) or 6 (range).
	 */
	int getContainerType();

	/**
	 * @return The value held: an item's value, or a typed array of the items' values.
	 */
	Object getObject();
}
