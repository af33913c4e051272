package app.common;

import app.payment.core.BuildConfig;

/**
 * Version of this build. The minor number (second part of the version name) selects the variant.
 */
public class AppVersion {

    public static String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    public static int getMinorVersion() {
        String[] parts = BuildConfig.VERSION_NAME.split("\\.");
        return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
    }

    public static int getVariant() {
        return getMinorVersion();
    }
}
