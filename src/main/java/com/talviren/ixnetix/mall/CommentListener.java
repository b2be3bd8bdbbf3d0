/*
 * Empty interface in the mall package; it declares no methods.
 */
package com.talviren.ixnetix.mall;

public interface CommentListener {
}
