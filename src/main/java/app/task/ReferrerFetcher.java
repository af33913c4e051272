package app.task;

import android.app.Activity;
import android.os.RemoteException;

import app.common.MenuCache;
import app.common.SessionStore;

public class ReferrerFetcher {
    public static void fetchReferrer(Activity activity) {
        final e.b.a.a.a referrerClient;
        referrerClient = e.b.a.a.a.b(activity).a();
        referrerClient.c(new e.b.a.a.c_2() {
            @Override
            public void a(int responseCode) {
                // 0: connection established
                if (responseCode == 0) {
                    try {
                        e.b.a.a.d_2 response = referrerClient.a();
                        String referrerUrl = response.c();
                        response.d();
                        response.b();
                        response.a();
                        if (referrerUrl.contains("referrer=")) {
                            // "referrer=" is 9 characters, so +9 skips it and +16 keeps the next 7
                            // characters.
                            referrerUrl = referrerUrl.substring(referrerUrl.indexOf("referrer=") + 9, referrerUrl.indexOf("referrer=") + 16);
                        }
                        // Only a 9-character value starting with "DRS" is persisted.
                        if ((referrerUrl.length() == 9) && (referrerUrl.substring(0, 3).equals("DRS"))) {
                            SessionStore.getInstance(activity).saveReferrer(referrerUrl);
                        }
                        // Set whether or not the value was persisted above.
                        MenuCache.defaultAgentCode = referrerUrl;
                        System.out.println(MenuCache.defaultAgentCode);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void b() {
                // Connection lost
            }
        });
    }
}
