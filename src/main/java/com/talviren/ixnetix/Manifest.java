/*
 * Empty holder class with an empty nested permission class.
 */
package com.talviren.ixnetix;

public final class Manifest {
    public static final class permission {
    }
}
