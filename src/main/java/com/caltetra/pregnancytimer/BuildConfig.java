package com.caltetra.pregnancytimer;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
