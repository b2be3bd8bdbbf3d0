package com.ixnetix.lib.basic;

public final class BuildConfig {
}
