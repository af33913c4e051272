/*
 * Reads the Play install referrer asynchronously through InstallReferrerClient. When the
 * connection reports OK, it takes up to 7 characters after "referrer=". It saves the value to
 * SessionStore only when it passes the length and "DRS" check. In every OK case it also sets
 * MenuCache.defaultAgentCode.
 */
package app.task;

import android.app.Activity;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.common.MenuCache;
import app.common.SessionStore;

public class ReferrerFetcher {
    public static void fetchReferrer(Activity activity) {
        final InstallReferrerClient referrerClient;
        referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // 0: connection established
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        ReferrerDetails response = referrerClient.getInstallReferrer();
                        String referrerUrl = response.getInstallReferrer();
                        response.getReferrerClickTimestampSeconds();
                        response.getInstallBeginTimestampSeconds();
                        response.getGooglePlayInstantParam();
                        if (referrerUrl.contains("referrer=")) {
                            // "referrer=" is 9 characters, so +9 skips it and +16 keeps the next 7
                            // characters, or fewer where the value ends sooner.
                            referrerUrl = referrerUrl.substring(referrerUrl.indexOf("referrer=") + 9, Math.min(referrerUrl.indexOf("referrer=") + 16, referrerUrl.length()));
                        }
                        // A value cut out above has at most 7 characters. So this passes only for
                        // a referrer with no "referrer=" that is exactly 9 characters and starts
                        // with "DRS".
                        if ((referrerUrl.length() == 9) && (referrerUrl.substring(0, 3).equals("DRS"))) {
                            SessionStore.getInstance(activity).saveReferrer(referrerUrl);
                        }
                        // This is set whether or not the check above passed, and may hold the
                        // whole unparsed referrer string.
                        MenuCache.defaultAgentCode = referrerUrl;
                        System.out.println(MenuCache.defaultAgentCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // This is reached after a RemoteException too, because the catch falls
                    // through. Other response codes skip the close.
                    referrerClient.endConnection();
                }
            }
            // Nothing retries after a disconnect, so the referrer is simply not read.
            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Connection lost
            }
        });
    }
}
