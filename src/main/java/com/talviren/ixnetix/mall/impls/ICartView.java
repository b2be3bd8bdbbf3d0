/*
 * Interface with three methods: set an all-selected flag, refresh and delete.
 */
package com.talviren.ixnetix.mall.impls;

public interface ICartView {
	void setAllSelected(boolean isAllSelected);

	void refresh();

	void delete();
}
