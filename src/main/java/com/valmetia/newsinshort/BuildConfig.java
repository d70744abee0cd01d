package com.valmetia.newsinshort;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
