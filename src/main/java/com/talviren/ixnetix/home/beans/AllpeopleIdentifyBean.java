/*
 * Declares an empty AllpeopleIdentifyBean with no fields or methods.
 */
package com.talviren.ixnetix.home.beans;

public class AllpeopleIdentifyBean {
}
