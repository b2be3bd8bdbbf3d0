/*
 * Empty AppCompatActivity base that adds no behaviour of its own.
 */
package com.ixnetix.lib.basic;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
