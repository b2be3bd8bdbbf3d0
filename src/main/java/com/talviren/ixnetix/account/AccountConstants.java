/*
 * Declares an empty public class; it defines no constants or members.
 */
package com.talviren.ixnetix.account;

public class AccountConstants{
}
