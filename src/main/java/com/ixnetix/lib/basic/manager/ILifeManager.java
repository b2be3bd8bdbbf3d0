/*
 * Contract for a registry that accepts items and exposes them as a list.
 */
package com.ixnetix.lib.basic.manager;

import java.util.List;

public interface ILifeManager<T> {
	void register(T item);

	List<T> getItems();
}
