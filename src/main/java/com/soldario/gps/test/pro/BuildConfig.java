package com.soldario.gps.test.pro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
