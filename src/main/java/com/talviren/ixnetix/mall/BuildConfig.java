package com.talviren.ixnetix.mall;

public final class BuildConfig {
}
