package com.ixnetix.lib.basic;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing over FragmentActivity.
 */
public class BaseFragmentActivity extends FragmentActivity {
}
