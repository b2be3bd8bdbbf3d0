/*
 * Declares an empty AllpeopleIdentifyInfoCommentBean with no fields or methods.
 */
package com.talviren.ixnetix.home.beans;

public class AllpeopleIdentifyInfoCommentBean {
}
