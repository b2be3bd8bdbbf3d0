package com.talviren.ixnetix.rpc;

public final class BuildConfig {
}
