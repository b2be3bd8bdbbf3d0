package com.ixnetix.lib.common;

public final class BuildConfig {
}
