/*
 * Keeps the string as given and returns it from getValue; the item type argument is not stored, so
 * STR32 through STR255 read back alike.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * A string item: TWAIN item types 9 to 12 (STR32, STR64, STR128, STR255).
 */
public class ItemTypeString extends ItemType {

	private String value;

	/**
	 * @param itemType The TWAIN item type, 9 to 12.
	 * @param value The string.
	 */
	public ItemTypeString(int itemType, String value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
