package com.minofen.sdkauthcheck;

public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
}
