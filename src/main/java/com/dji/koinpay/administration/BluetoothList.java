/*
 * Lists paired and nearby Bluetooth devices in a grid and lets the user start a scan. Startup and
 * the scan button walk the same chain: location permission, then GPS, then checkBluetooth. Startup
 * passes true, which only asks to turn Bluetooth on, while the scan button passes false, which
 * also starts discovery. Discovery registers discoveryReceiver, which writes devices into the
 * shared MenuCache list keyed by address plus name, and both a timer and the receiver rebuild the
 * grid's DeviceAdapter from that list. onDestroy stops the timer and unregisters the receiver.
 */
package com.dji.koinpay.administration;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dji.koinpay.R;
import app.payment.core.common.adapter.DeviceAdapter;
import app.base.NfcActivity;
import app.base.SnackbarHelper;
import app.common.AppUtils;
import app.common.DialogHelper;
import app.common.LocationHelper;
import app.common.MenuCache;
import payment.bill.model.BluetoothInfo;

import java.util.Set;

public class BluetoothList extends NfcActivity {
    /**
     * Set in checkBluetooth; startDiscovery and the receiver rely on it being non-null, which
     * holds because discovery is only started from checkBluetooth after its null check.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Lets a repeated scan drop the old registration first, and lets onDestroy unregister only
     * when a registration exists.
     */
    public boolean receiverRegistered = false;
    public DialogHelper loadingDialog = new DialogHelper();
    public Activity activity = this;
    /**
     * Stays null until the first scan, hence the null check in onDestroy.
     */
    public CountDownTimer discoveryTimer;
    /**
     * Assigned at the end of onCreate; the startup path only reaches checkBluetooth(true), which
     * never starts discovery, so the grid is set before any refresh uses it.
     */
    public GridView deviceGrid;
    public LocationHelper locationHelper;

    /**
     * Starts Bluetooth discovery process.
     */
    public void startDiscovery() {
        try {
            // Rebuilds the grid every 2000 ms for up to 60000 ms, about 30 refreshes, so cache
            // changes show between broadcasts; the discovery-finished broadcast cancels it early.
            discoveryTimer = new CountDownTimer(60000, 2000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    deviceGrid.setAdapter(new DeviceAdapter(getBaseContext(), MenuCache.getBluetoothDevices(), activity));
                }

                @Override
                public void onFinish() {
                    deviceGrid.setAdapter(new DeviceAdapter(getBaseContext(), MenuCache.getBluetoothDevices(), activity));
                }
            }.start();

            // Create a new filter for ACTION_FOUND, ACTION_UUID, ACTION_DISCOVERY_STARTED, and ACTION_DISCOVERY_FINISHED
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);

            // ACTION_UUID only exists from API 15, so it is added to the filter only on those
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                filter.addAction(BluetoothDevice.ACTION_UUID);
            }

            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            // We need to unregister this receiver in onDestroy
            if (receiverRegistered) {
                // Keeps a single registration of the same receiver object when the user scans
                // again.
                unregisterReceiver(discoveryReceiver);
            }
            registerReceiver(discoveryReceiver, filter);
            receiverRegistered = true;

            // Discovery runs asynchronously; results arrive as broadcasts to discoveryReceiver,
            // beginning with ACTION_DISCOVERY_STARTED.
            bluetoothAdapter.startDiscovery();
        }catch (Exception e)
        {
            // Failures are only printed, and the timer started above may already be running at
            // that point.
            e.printStackTrace();
        }
    }

    /**
     * Handles a scan's broadcasts in order: started shows the loading dialog and seeds the cache
     * with paired devices, found adds each named device and redraws, finished redraws, closes the
     * dialog and stops the timer.
     */
    public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
            {
                loadingDialog.showStoppableLoading(activity);
                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
                if (pairedDevices.size() > 0) {
                    // loop through paired devices
                    for (BluetoothDevice bt : pairedDevices) {
                        // Removing by the key address + name before adding replaces an earlier
                        // entry for the same device, for example from a previous scan, instead of
                        // listing it twice.
                        MenuCache.removeBluetoothDevice(bt.getAddress() + bt.getName());
                        BluetoothInfo info = new BluetoothInfo();
                        info.setAddress(bt.getAddress());
                        info.setName(bt.getName());
                        // The device class from getBluetoothClass is what gets stored as the
                        // signal value.
                        info.setSignal(bt.getBluetoothClass().getDeviceClass());
                        info.setDevice(bt);
                        MenuCache.addBluetoothDevice(info);
                    }
                }
            }
           else  if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                // Creating a device variable that receives a bluetooth device
                BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Devices with no name are skipped, so only named devices reach the grid; the name
                // is also half of the cache key.
                if (bluetoothDevice != null && bluetoothDevice.getName() != null) {
                    MenuCache.removeBluetoothDevice(bluetoothDevice.getAddress() + bluetoothDevice.getName());
                    BluetoothInfo info = new BluetoothInfo();
                    info.setAddress(bluetoothDevice.getAddress());
                    info.setName(bluetoothDevice.getName());
                    info.setSignal(bluetoothDevice.getBluetoothClass().getDeviceClass());
                    info.setDevice(bluetoothDevice);
                    // Found devices are marked not connected; paired entries above leave this flag
                    // at whatever BluetoothInfo defaults to.
                    info.setConnected(false);
                    MenuCache.addBluetoothDevice(info);
                    DeviceAdapter adapter = new DeviceAdapter(getBaseContext(), MenuCache.getBluetoothDevices(), activity);
                    deviceGrid.setAdapter(adapter);
                }
            }
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                DeviceAdapter adapter = new DeviceAdapter(getBaseContext(), MenuCache.getBluetoothDevices(), activity);
                deviceGrid.setAdapter(adapter);
                loadingDialog.dismissDialogOnUiThread();
                // Stops the periodic refresh as soon as the adapter reports the scan is done,
                // instead of letting it run the full 60 s.
                discoveryTimer.cancel();
            }
        }
    };

    /**
     * With enableOnly true it only asks the user to turn Bluetooth on when it is off; with false
     * it also starts discovery when Bluetooth is already on. The enable request uses request code
     * 1, which onActivityResult does not act on, so after enabling, a scan starts only from a
     * later button press.
     */
    public void checkBluetooth(boolean enableOnly) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth; a toast is shown and nothing
        // else happens.
        if (bluetoothAdapter == null) {
            Toast.makeText(getBaseContext(), "Perangkat tidak mempunyai Bluetooth", Toast.LENGTH_SHORT).show();
        } else {
            if (enableOnly) {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intentBtEnabled, 1);
                }
            } else {
                if (bluetoothAdapter.isEnabled()) {
                    startDiscovery();
                } else {
                    Intent intentBtEnabled = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intentBtEnabled, 1);
                }

            }

        }
    }

    /**
     * Receives the GPS-enable results: 1001 comes from the startup path and 1002 from the scan
     * button, so each resumes its own checkBluetooth mode, and a cancel shows the location
     * snackbar instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 1001:
                if (resultCode == Activity.RESULT_CANCELED)
                    SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_LOCATION), this);
                else
                    checkBluetooth(true);
                break;
            case  1002:
                if (resultCode == Activity.RESULT_CANCELED)
                    SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_LOCATION), this);
                else
                    checkBluetooth(false);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.fixFontScale(getResources().getConfiguration(), this);
        setContentView(R.layout.activity_bluetooth_list);
        ImageView imgBack = findViewById(R.id.imgbacklyt);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Created before the permission checks below, which call isGpsEnabled and enableGps on it.
        locationHelper = new LocationHelper(this);

        TextView txtHeader = findViewById(R.id.lblBacklyt);
        txtHeader.setText(getString(R.string.HDR_DAFTAR_BLUETOOTH));

        Button btnScan = findViewById(R.id.btnBlueScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discovery is not attempted without the location permission; request code 2
                // routes a grant back to checkBluetooth(false) so the scan continues.
                if (ContextCompat.checkSelfPermission(BluetoothList.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(BluetoothList.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                }
                else  if (locationHelper.isGpsEnabled())
                    checkBluetooth(false);
                else
                    locationHelper.enableGps(1002);
            }
        });

        // Same chain as the scan button but with codes 1 and 1001 ending in checkBluetooth(true),
        // so opening the screen never starts a scan by itself.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        else  if (locationHelper.isGpsEnabled())
            checkBluetooth(true);
        else
            locationHelper.enableGps(1001);

        deviceGrid = findViewById(R.id.BlueDetail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both cleanups are conditional because the timer and the registration only exist after a
        // scan has started.
        if (discoveryTimer != null)
            discoveryTimer.cancel();
        if (receiverRegistered)
            unregisterReceiver(discoveryReceiver);
    }

    /**
     * Request code 1 comes from onCreate and 2 from the scan button; a grant resumes the matching
     * checkBluetooth mode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkBluetooth(true);
                else {
                    // The snackbar appears only when shouldShowRequestPermissionRationale returns
                    // false, which after a denial usually means the user chose not to be asked
                    // again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                        SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_LOCATION), this);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    checkBluetooth(false);
                else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                        SnackbarHelper.show(getString(R.string.ALERT_IZINKAN_PERMISSION_LOCATION), this);

                }
                break;
        }
    }
}
