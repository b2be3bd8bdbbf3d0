/*
 * Keeps registered items in a list in registration order. register ignores null and accepts
 * duplicates. getItems returns the live list itself, so callers can read it or add to it directly.
 */
package com.ixnetix.lib.basic.manager;

import java.util.ArrayList;
import java.util.List;

public class BaseLifeManager<T> implements ILifeManager<T> {
	private List<T> items = new ArrayList<>();

	@Override
	public List<T> getItems() {
		return items;
	}

	@Override
	public void register(T item) {
		if (item != null) {
			items.add(item);
		}
	}
}
