package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * The sensors' own control service (the F0BA0000 family the scanner filters on): charging status,
 * external (sensor and laser) power and the subsystem's hardware and software versions.
 */
public class BleControlService
        extends BleService {

	private static final String NAME = "Control";

	public static final UUID UUID = java.util.UUID.fromString("F0BA0000-C6B5-11E2-8B8B-0800200C9A66");

	public BleControlService() {
		super(UUID, NAME);
		addCharacteristic(new ChargingStatusCharacteristic(this));
		addCharacteristic(new ExternalPowerCharacteristic(this));
		addCharacteristic(new SubsystemHwVersionCharacteristic(this));
		addCharacteristic(new SubsystemSwVersionCharacteristic(this));
	}

	public static class ChargingStatusCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Charging Status";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0001-C6B5-11E2-8B8B-0800200C9A66");

		public ChargingStatusCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * A non-zero first byte means the unit is charging.
		 */
		public static boolean isCharging(byte[] value) {
			return value != null && value.length > 0 && value[0] != 0;
		}

		public static boolean isCharging(BluetoothGattCharacteristic characteristic) {
			return characteristic != null && isCharging(characteristic.getValue());
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleControlService.UUID, UUID);
		}

		public static void startListening(BluetoothGatt gatt)
		        throws BleException {
			setNotification(gatt, BleControlService.UUID, UUID, true);
		}

		public static void stopListening(BluetoothGatt gatt)
		        throws BleException {
			setNotification(gatt, BleControlService.UUID, UUID, false);
		}
	}

	public static class ExternalPowerCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "External Power";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0002-C6B5-11E2-8B8B-0800200C9A66");

		public ExternalPowerCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * Writes 0x01 to power the sensor and laser on, 0x00 to power them off, with acknowledged
		 * write type; the acknowledgement is matched by UUID in the connection callback.
		 */
		public static void write(BluetoothGatt gatt, boolean on) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
			        gatt.getService(BleControlService.UUID).getCharacteristic(UUID);
			characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
			characteristic.setValue(on ? new byte[] { 0x01 } : new byte[] { 0x00 });
			gatt.writeCharacteristic(characteristic);
		}
	}

	public static class SubsystemHwVersionCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Subsystem Hardware Version";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0003-C6B5-11E2-8B8B-0800200C9A66");

		public SubsystemHwVersionCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleControlService.UUID, UUID);
		}

		public static String getSubsystemHwRevision(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}

	public static class SubsystemSwVersionCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Subsystem Software Version";

		public static final UUID UUID = java.util.UUID.fromString("F0BA0004-C6B5-11E2-8B8B-0800200C9A66");

		public SubsystemSwVersionCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleControlService.UUID, UUID);
		}

		public static String getSubsystemSwRevision(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}
}
