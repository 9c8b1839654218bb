package com.brirelia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
