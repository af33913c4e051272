package app.payment.core;

/**
 * Build settings read by CrashReport (ACRA) and AppVersion. SERVER_URL points the app at the
 * backend on this machine.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.1.0";
    public static final String SERVER_URL = "http://127.0.0.1:18080/";
}
