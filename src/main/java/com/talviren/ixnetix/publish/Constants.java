/*
 * Holds one shared, mutable static string list, which stays null until something assigns it.
 */
package com.talviren.ixnetix.publish;

import java.util.ArrayList;

public class Constants {
    public static ArrayList<String> values;
}
