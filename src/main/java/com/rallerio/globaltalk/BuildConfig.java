package com.rallerio.globaltalk;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
