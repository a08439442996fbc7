package com.talrivan.vcard;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
