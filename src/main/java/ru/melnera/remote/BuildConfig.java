package ru.melnera.remote;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String UPDATE_MANIFEST_URL = "https://zremote-updates.example/zremote/update.json";
    public static final String APPLICATION_ID = "ru.melnera.remote";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 37;
    public static final String VERSION_NAME = "0.37";
}
