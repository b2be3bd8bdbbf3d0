package com.talviren.ixnetix.publish;

public final class BuildConfig {
}
