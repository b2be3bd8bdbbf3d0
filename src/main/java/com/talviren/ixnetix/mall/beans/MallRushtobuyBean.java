/*
 * Declares an empty public class with no fields or methods.
 */
package com.talviren.ixnetix.mall.beans;

public class MallRushtobuyBean {
}
