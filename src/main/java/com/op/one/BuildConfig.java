package com.op.one;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
