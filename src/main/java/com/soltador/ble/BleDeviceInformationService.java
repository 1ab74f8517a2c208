package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * The standard GATT device information service (0x180A): serial number (0x2A25), model number
 * (0x2A24), firmware revision (0x2A26) and hardware revision (0x2A27), all UTF-8 strings.
 */
public class BleDeviceInformationService
        extends BleService {

	private static final String NAME = "Device Information";

	public static final UUID UUID = java.util.UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");

	public BleDeviceInformationService() {
		super(UUID, NAME);
		addCharacteristic(new SerialNumberCharacteristic(this));
		addCharacteristic(new ModelNumberCharacteristic(this));
		addCharacteristic(new HardwareRevisionCharacteristic(this));
		addCharacteristic(new FirmwareRevisionCharacteristic(this));
	}

	public static class SerialNumberCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Serial Number";

		public static final UUID UUID = java.util.UUID.fromString("00002A25-0000-1000-8000-00805f9b34fb");

		public SerialNumberCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleDeviceInformationService.UUID, UUID);
		}

		public static String getSerialNo(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}

	public static class ModelNumberCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Model Number";

		public static final UUID UUID = java.util.UUID.fromString("00002A24-0000-1000-8000-00805f9b34fb");

		public ModelNumberCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleDeviceInformationService.UUID, UUID);
		}

		public static String getModelNo(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}

	public static class HardwareRevisionCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Hardware Revision";

		public static final UUID UUID = java.util.UUID.fromString("00002A27-0000-1000-8000-00805f9b34fb");

		public HardwareRevisionCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleDeviceInformationService.UUID, UUID);
		}

		public static String getHardwareRevision(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}

	public static class FirmwareRevisionCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Firmware Revision";

		public static final UUID UUID = java.util.UUID.fromString("00002A26-0000-1000-8000-00805f9b34fb");

		public FirmwareRevisionCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void read(BluetoothGatt gatt)
		        throws BleException {
			readCharacteristic(gatt, BleDeviceInformationService.UUID, UUID);
		}

		public static String getFirmwareRevision(BluetoothGattCharacteristic characteristic) {
			return getString(characteristic);
		}
	}
}
