/*
 * Defines a monitor that reports the Bluetooth adapter's power state to a single listener. Its
 * enum turns the adapter's integer state codes into four named states.
 */
package com.jalvono.delphi.obu.data.bluetooth;

public interface BluetoothActionStateChangeMonitor {

    public interface OnBluetoothStateChangedListener {
        public void onBluetoothStateChanged(BluetoothState state);
    }

    public static enum BluetoothState {
        ON(12),
        OFF(10),
        TURNING_OFF(13),
        TURNING_ON(11);

        BluetoothState(int state) {
            // do nothing
        }

        /**
         * Converts an adapter state code: 10 gives OFF, 11 TURNING_ON, 12 ON and 13 TURNING_OFF.
         * Any other value throws IllegalStateException instead of returning null.
         */
        public static BluetoothState fromBluetoothAdapterStateInt(int state) {
            BluetoothState bluetoothState;
            switch (state) {
            case 10:
                bluetoothState = OFF;
                break;
            case 11:
                bluetoothState = TURNING_ON;
                break;
            case 12:
                bluetoothState = ON;
                break;
            case 13:
                bluetoothState = TURNING_OFF;
                break;
            default:
                throw new IllegalStateException("Invalid bluetooth action state value '" + state + "'");
            }
            return bluetoothState;
        }
    }

    public void setBluetoothStateChangeMonitorListener(OnBluetoothStateChangedListener listener);

}
