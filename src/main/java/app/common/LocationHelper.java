/*
 * Checks whether the GPS provider is on and, if it is off, asks the user to turn it on, reporting
 * the outcome through a one-shot pending result made for the given requestCode. Yes registers a
 * receiver for provider changes and opens the location settings; the receiver sends RESULT_OK and
 * unregisters itself only once GPS is on. No sends RESULT_CANCELED at once.
 */
package app.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Memeriksa GPS dan meminta pengguna menyalakannya. Jawabannya sampai ke onActivityResult
 * activity dengan requestCode yang diberikan: RESULT_OK bila GPS menyala, RESULT_CANCELED bila
 * ditolak.
 */
public class LocationHelper {
    private final Activity activity;

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean isGpsEnabled() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void enableGps(int requestCode) {
        // The pending result is delivered to the activity's onActivityResult; FLAG_ONE_SHOT lets
        // it be sent once, and a second send fails and is caught in send.
        final PendingIntent result = activity.createPendingResult(requestCode, new Intent(),
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        new AlertDialog.Builder(activity)
                .setMessage("GPS tidak aktif. Aktifkan GPS untuk mencari perangkat Bluetooth?")
                .setCancelable(false)
                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        activity.registerReceiver(new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // The provider-change broadcast also fires for other changes, so
                                // the receiver keeps listening until GPS itself is enabled.
                                if (isGpsEnabled()) {
                                    activity.unregisterReceiver(this);
                                    send(result, Activity.RESULT_OK);
                                }
                            }
                        }, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        send(result, Activity.RESULT_CANCELED);
                    }
                })
                .show();
    }

    private void send(PendingIntent result, int resultCode) {
        try {
            // A failure is only printed, and the caller then never receives a result.
            result.send(resultCode);
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
