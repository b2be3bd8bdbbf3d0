/*
 * Holds four public static int codes, 5001 through 5004, which any code can reassign.
 */
package com.talviren.ixnetix.me;

public class Contants {

    public static int firstCode = 5001;
    public static int secondCode = 5002;
    public static int thirdCode = 5003;
    public static int fourthCode = 5004;
}
