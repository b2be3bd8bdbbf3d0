/*
 * Declares a public class that has no fields or methods.
 */
package com.ixnetix.lib.common.component;

public class AppNames {
}
