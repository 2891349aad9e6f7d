package com.ellavel.yzcz;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
