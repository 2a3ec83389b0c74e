/*
 * Collects items in insertion order and hands them back as one typed array, the array form of a
 * TWAIN container.
 */
package com.asprise.util.jtwain.lowlevel;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A container of a list of values of one item type: TWAIN container type 3.
 */
public class ValueContainerArray implements ValueContainer {

	private List<ItemType> items = new ArrayList<ItemType>();

	/**
	 * Adds an item at the end of the list.
	 */
	public void pushItem(ItemType item) {
		items.add(item);
	}

	public int getContainerType() {
		return 3;
	}

	/**
	 * @return The items' values in a typed array: Long[], Double[], Double[][] or String[]; an
	 *     empty list gives an empty Long[].
	 */
	public Object getObject() {
		// The array's class comes from the first item's value: two ItemTypeFix32 give Double[2],
		// frames give Double[][]. A later item of another class makes the store throw
		// ArrayStoreException.
		Class<?> type = items.isEmpty()? Long.class : items.get(0).getValue().getClass();
		Object[] values = (Object[]) Array.newInstance(type, items.size());
		for (int i = 0; i < values.length; i ++) {
			values[i] = items.get(i).getValue();
		}
		return values;
	}
}
