/*
 * Declares StringUtils, an empty class with no fields or methods.
 */
package com.talviren.ixnetix.publish;

public class StringUtils {
}
