/*
 * Lists discovered Bluetooth devices by name and address. Tapping a row connects to that device
 * over RFCOMM on a worker thread, replaces the socket held in MenuCache and finishes the activity,
 * so the receipt screen can print through the new socket. A loading dialog shows while connecting;
 * if the connection fails it is replaced by a warning and the list stays open.
 */
package app.payment.core.common.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dji.koinpay.R;

import app.common.DialogHelper;
import app.common.MenuCache;
import payment.bill.model.BluetoothInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Daftar perangkat Bluetooth. Perangkat yang dipilih disambungkan lewat SPP dan socket-nya
 * disimpan di MenuCache untuk mencetak struk.
 */
public class DeviceAdapter extends BaseAdapter {
    /**
     * The well-known Serial Port Profile service UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    /**
     * The caller's list is used as it is and is not copied.
     */
    private final ArrayList<BluetoothInfo> devices;
    private final Activity activity;

    public DeviceAdapter(Context context, ArrayList<BluetoothInfo> devices, Activity activity) {
        this.context = context;
        this.devices = devices;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.adapter_device, parent, false);
        }
        final BluetoothInfo device = devices.get(position);
        ((TextView) rowView.findViewById(R.id.textNamaDevice)).setText(device.getName());
        ((TextView) rowView.findViewById(R.id.textAlamatDevice)).setText(device.getAddress());
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogHelper dialog = new DialogHelper();
                dialog.showLoadingDialog(activity);
                // connect blocks until the link is made or fails, so it runs off the main thread;
                // DialogHelper posts its own UI work back to the main thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Any ongoing discovery is stopped before connecting.
                            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                            if (MenuCache.getBluetoothSocket() != null) {
                                // The previous socket is closed first, so only one printer link
                                // stays open.
                                MenuCache.getBluetoothSocket().close();
                            }
                            BluetoothSocket socket = device.getDevice().createRfcommSocketToServiceRecord(SPP_UUID);
                            socket.connect();
                            // Stored only after connect succeeds.
                            MenuCache.setBluetoothSocket(socket);
                            dialog.dismissDialogOnUiThread();
                            // kembali ke struk untuk mencetak
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // showExpiryDialog also closes the loading dialog; the activity stays
                            // open for another try.
                            dialog.showExpiryDialog(activity, "Gagal terhubung ke " + device.getName());
                        }
                    }
                }).start();
            }
        });
        return rowView;
    }
}
