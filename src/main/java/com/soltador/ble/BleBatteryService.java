package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * The standard GATT battery service (0x180F) with its battery level characteristic (0x2A19).
 */
public class BleBatteryService
        extends BleService {

	private static final String EXPECPTION_NO_CHARACTERISTIC = "No such characteristic";

	private static final String EXPECPTION_NO_SERVICE = "No such service";

	private static final String NAME = "Battery";

	public static final UUID UUID = java.util.UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

	public BleBatteryService() {
		super(UUID, NAME);
		addCharacteristic(new BatteryLevelCharacteristic(this));
	}

	public static class BatteryLevelCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Battery Level";

		private static final UUID NOTIFICATION_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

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
			if (gatt == null) {
				return;
			}
			gatt.readCharacteristic(getCharacteristic(gatt));
		}

		public static void startListening(BluetoothGatt gatt)
		        throws BleException {
			setListening(gatt, true);
		}

		public static void stopListening(BluetoothGatt gatt)
		        throws BleException {
			setListening(gatt, false);
		}

		private static void setListening(BluetoothGatt gatt, boolean on)
		        throws BleException {
			if (gatt == null) {
				return;
			}
			final BluetoothGattCharacteristic characteristic = getCharacteristic(gatt);
			gatt.setCharacteristicNotification(characteristic, on);
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_UUID);
			if (descriptor == null) {
				throw new BleException(EXPECPTION_NO_CHARACTERISTIC);
			}
			descriptor.setValue(on ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
			        : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		private static BluetoothGattCharacteristic getCharacteristic(BluetoothGatt gatt)
		        throws BleException {
			final BluetoothGattService service = gatt.getService(BleBatteryService.UUID);
			if (service == null) {
				throw new BleException(EXPECPTION_NO_SERVICE);
			}
			final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID);
			if (characteristic == null) {
				throw new BleException(EXPECPTION_NO_CHARACTERISTIC);
			}
			return characteristic;
		}
	}
}
