/*
 * Declares an empty VideoBean class with no fields or methods.
 */
package com.talviren.ixnetix.home.beans;

public class VideoBean {
}
