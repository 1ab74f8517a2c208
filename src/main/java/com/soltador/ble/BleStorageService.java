/*
 * Wraps one GATT service with three characteristics and gives static helpers that look up the
 * service and a characteristic on a connected BluetoothGatt by UUID, then queue one operation:
 * write raw key bytes, write a one-byte value, or request a read. Each helper returns silently on
 * a null gatt and throws BleException with one of the two messages when the service or
 * characteristic is absent. Results come later through the platform's asynchronous GATT callbacks,
 * and Android keeps one GATT operation pending at a time, so callers must wait for each callback
 * before the next helper call.
 */
package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class BleStorageService
        extends BleService {

	private static final String EXPECPTION_NO_CHARACTERISTIC = "No such characteristic";

	private static final String EXPECPTION_NO_SERVICE = "No such service";

	private static final String NAME = "Storage";

	public static final UUID UUID = java.util.UUID.fromString("F0BA0100-C6B5-11E2-8B8B-0800200C9A66");

	/**
	 * Passes the UUID and name to the superclass, then hands addCharacteristic one instance of
	 * each nested characteristic, with this service as owner.
	 */
	public BleStorageService() {
		super(UUID, NAME);
		addCharacteristic(new PageCharacteristic(this));
		addCharacteristic(new ContentCharacteristic(this));
		addCharacteristic(new KeyCharacteristic(this));
	}

	public static class KeyCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Key";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0103-C6B5-11E2-8B8B-0800200C9A66");

		public KeyCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * A null key returns silently, like a null gatt, before any lookup; otherwise the bytes
		 * are set as given, with no length check.
		 */
		public static void write(BluetoothGatt gatt, byte[] key)
		        throws BleException {
			if (gatt == null || key == null) {
				return;
			}
			final BluetoothGattService service = gatt.getService(BleStorageService.UUID);
			if (service == null) {
				throw new BleException(EXPECPTION_NO_SERVICE);
			}
			final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID);
			if (characteristic == null) {
				throw new BleException(EXPECPTION_NO_CHARACTERISTIC);
			}
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			characteristic.setValue(key);
			gatt.writeCharacteristic(characteristic);
		}
	}

	public static class PageCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Page";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0101-C6B5-11E2-8B8B-0800200C9A66");

		public static final UUID DESCRIPTOR_UUID = java.util.UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");

		public PageCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void write(BluetoothGatt gatt, int page)
		        throws BleException {
			if (gatt == null) {
				return;
			}
			final BluetoothGattService service = gatt.getService(BleStorageService.UUID);
			if (service == null) {
				throw new BleException(EXPECPTION_NO_SERVICE);
			}
			final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID);
			if (characteristic == null) {
				throw new BleException(EXPECPTION_NO_CHARACTERISTIC);
			}
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			// Only the low eight bits of page are sent: 300 & 0xff gives 44 and -1 gives 0xff, so
			// values above 255 wrap.
			characteristic.setValue(new byte[] { (byte) (page & 0xff) });
			gatt.writeCharacteristic(characteristic);
		}
	}

	public static class ContentCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Content";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0102-C6B5-11E2-8B8B-0800200C9A66");

		public ContentCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * Only requests the read; the value arrives later in the GATT read callback, not from this
		 * method.
		 */
		public static void read(BluetoothGatt gatt)
		        throws BleException {
			if (gatt == null) {
				return;
			}
			final BluetoothGattService service = gatt.getService(BleStorageService.UUID);
			if (service == null) {
				throw new BleException(EXPECPTION_NO_SERVICE);
			}
			final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID);
			if (characteristic == null) {
				throw new BleException(EXPECPTION_NO_CHARACTERISTIC);
			}
			gatt.readCharacteristic(characteristic);
		}
	}
}
