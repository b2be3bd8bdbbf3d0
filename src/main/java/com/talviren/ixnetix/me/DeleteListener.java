/*
 * Declares one callback, onDelete, which takes no arguments and returns nothing.
 */
package com.talviren.ixnetix.me;

public interface DeleteListener {

    void onDelete();
}
