package com.talviren.ixnetix;

public final class BuildConfig {
}
