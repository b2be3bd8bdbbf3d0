package com.talviren.ixnetix.me;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
