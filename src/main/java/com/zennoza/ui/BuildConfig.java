package com.zennoza.ui;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
