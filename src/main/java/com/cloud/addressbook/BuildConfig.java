package com.cloud.addressbook;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
