/*
 * Declares an empty interface, so implementers take on no methods.
 */
package com.talviren.ixnetix.home;

public interface ShareListener {
}
