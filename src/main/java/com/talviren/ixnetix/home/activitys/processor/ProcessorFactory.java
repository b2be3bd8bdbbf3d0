/*
 * Declares a class with no fields or methods beyond Java's default constructor.
 */
package com.talviren.ixnetix.home.activitys.processor;

public class ProcessorFactory {
}
