package com.ixlavex.TubeCat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
