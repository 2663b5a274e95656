package co.selberex.v1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
