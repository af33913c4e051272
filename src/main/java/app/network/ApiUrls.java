/*
 * Builds an endpoint address from the configured server URL, then "api/" and the index: index 12
 * gives "api/12".
 */
package app.network;

import app.payment.core.BuildConfig;

/**
 * Endpoint index to server address.
 */
public class ApiUrls {

    public static String urlFor(int index) {
        return BuildConfig.SERVER_URL + "api/" + index;
    }

    public static String getUrl(int index) {
        return urlFor(index);
    }

    public static String getEndpoint(int index) {
        return urlFor(index);
    }
}
