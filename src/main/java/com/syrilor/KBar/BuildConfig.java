package com.syrilor.KBar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
