package com.brimeria.aapkasadasya;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
