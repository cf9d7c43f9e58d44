package com.brirolia.flyairport;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
