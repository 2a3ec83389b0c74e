/*
 * Widens the int to a Long; the item type argument is not stored, so every integral type and BOOL
 * read back alike, for example a BOOL passed as 1 gives Long 1.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * An integral item: TWAIN item types 0 to 5 (INT8, INT16, INT32, UINT8, UINT16, UINT32) and
 * 6 (BOOL).
 */
public class ItemTypeInteger extends ItemType {

	private Long value;

	/**
	 * @param itemType The TWAIN item type, 0 to 6. The value reads back as a Long whatever the type.
	 * @param value The value.
	 */
	public ItemTypeInteger(int itemType, int value) {
		this.value = Long.valueOf(value);
	}

	public Object getValue() {
		return value;
	}
}
