package cn.bridaren.openutils;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
