package com.meldaria.dualsimdatamanager;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
