/*
 * Empty class in the mall package with no fields or methods.
 */
package com.talviren.ixnetix.mall;

public class InputMethodUtils {
}
