package com.dorvotia.drlctl;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
