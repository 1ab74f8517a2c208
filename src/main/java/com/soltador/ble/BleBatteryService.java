package com.soltador.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

/**
 * The standard GATT battery service (0x180F) with its battery level characteristic (0x2A19).
 */
public class BleBatteryService
        extends BleService {

	private static final String NAME = "Battery";

	public static final UUID UUID = java.util.UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

	public BleBatteryService() {
		super(UUID, NAME);
		addCharacteristic(new BatteryLevelCharacteristic(this));
	}

	public static class BatteryLevelCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Battery Level";

		public static final UUID UUID = java.util.UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");

		public BatteryLevelCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * The level in percent (one unsigned byte), or -1 when there is no value yet.
		 */
		public static int getLevel(byte[] value) {
			if (value == null || value.length == 0) {
				return -1;
			}
			return value[0] & 0xFF;
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleBatteryService.UUID, UUID);
		}

		public static void startListening(BluetoothGatt gatt)
		        throws BleException {
			setNotification(gatt, BleBatteryService.UUID, UUID, true);
		}

		public static void stopListening(BluetoothGatt gatt)
		        throws BleException {
			setNotification(gatt, BleBatteryService.UUID, UUID, false);
		}
	}
}
