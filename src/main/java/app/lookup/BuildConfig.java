package app.lookup;

public final class BuildConfig {
    public static final String PACKAGE_NAME = "com.example.lookup";

    public static final String BUILD_TYPE = "release";

    public static final String VERSION_CODE = "10";

    public static final String VERSION_NAME = "2.0.7";

    public static final boolean DEBUG = false;
}
