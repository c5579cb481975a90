package com.tallador.activities;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
