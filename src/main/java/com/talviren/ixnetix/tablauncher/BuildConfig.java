package com.talviren.ixnetix.tablauncher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
}
