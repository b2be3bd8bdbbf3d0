package com.talviren.ixnetix.home;

public final class BuildConfig {
}
