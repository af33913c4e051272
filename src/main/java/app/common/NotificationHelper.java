/*
 * Removes every notification this app has posted, using the system NotificationManager from the
 * given Context.
 */
package app.common;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
