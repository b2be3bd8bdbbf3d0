/*
 * Declares an empty bean type that carries no fields or methods.
 */
package com.talviren.ixnetix.me.beans;

public class GoodsBean {
}
