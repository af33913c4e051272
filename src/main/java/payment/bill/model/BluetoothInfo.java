/*
 * Plain holder for a Bluetooth device with its address and name, filled through setters.
 */
package payment.bill.model;

import android.bluetooth.BluetoothDevice;

public class BluetoothInfo {
    /**
     * Address and name are stored separately rather than read from the device, so callers keep the
     * three consistent.
     */
    public BluetoothDevice device;
    public String address;
    public String name;

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSignal(int rssi) {
    }

    public void setConnected(boolean connected) {
    }
}
