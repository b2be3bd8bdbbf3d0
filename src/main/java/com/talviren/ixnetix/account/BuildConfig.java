package com.talviren.ixnetix.account;

public final class BuildConfig {
}
