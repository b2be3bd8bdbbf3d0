/*
 * Callback interface with a single no-argument method, onSelected.
 */
package com.talviren.ixnetix.mall.impls;

public interface DaijinquanListener {
	public void onSelected();
}
