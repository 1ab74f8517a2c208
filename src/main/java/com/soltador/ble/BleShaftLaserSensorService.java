package com.soltador.ble;

import android.bluetooth.BluetoothGatt;

import com.soltador.utilities.Log;

import java.util.UUID;

/**
 * Shaft laser sensor service: Y value and accelerometer characteristics under the F0BA1100 UUID
 * family, with the byte layout of the TKSA51 laser service, whose parsing it uses.
 */
public class BleShaftLaserSensorService
	extends BleService {

	private static final String	TAG		= "BleShaftLaserSensorService";

	private static final String	NAME	= "Shaft Laser Sensor";

	public static final UUID		UUID	= java.util.UUID.fromString("F0BA1100-C6B5-11E2-8B8B-0800200C9A66");

	public BleShaftLaserSensorService() {
		super(UUID, NAME);
		addCharacteristic(new YValue(this));
		addCharacteristic(new AccelerometerCharacteristic(this));
	}

	/**
	 * Switches notifications of a characteristic of this service; a service or characteristic
	 * the connection has not discovered is logged.
	 */
	private static void listen(BluetoothGatt gatt, UUID characteristicUuid, boolean on) {
		try {
			setNotification(gatt, UUID, characteristicUuid, on);
		} catch (BleException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	public static class AccelerometerCharacteristic
		extends BleCharacteristic {

		private static final String	NAME	= "Accelerometer Characteristic";

		public static final UUID		UUID	= java.util.UUID.fromString("F0BA1102-C6B5-11E2-8B8B-0800200C9A66");

		public AccelerometerCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void startListening(BluetoothGatt gatt) {
			listen(gatt, UUID, true);
		}

		public static void stopListening(BluetoothGatt gatt) {
			listen(gatt, UUID, false);
		}

		public static double getX(byte[] value) {
			return BleTksa51SensorService.AccelerometerCharacteristic.getX(value);
		}

		public static double getY(byte[] value) {
			return BleTksa51SensorService.AccelerometerCharacteristic.getY(value);
		}

		public static double getZ(byte[] value) {
			return BleTksa51SensorService.AccelerometerCharacteristic.getZ(value);
		}
	}

	public static class YValue
		extends BleCharacteristic {

		private static final String	NAME	= "Y value";

		public static final UUID		UUID	= java.util.UUID.fromString("F0BA1101-C6B5-11E2-8B8B-0800200C9A66");

		public YValue(BleService service) {
			super(service, UUID, NAME);
		}

		public static void startListening(BluetoothGatt gatt) {
			listen(gatt, UUID, true);
		}

		public static void stopListening(BluetoothGatt gatt) {
			listen(gatt, UUID, false);
		}

		public static double getY1Value(byte[] value) {
			return BleTksa51SensorService.YValue.getY1Value(value);
		}

		public static double getY2Value(byte[] value) {
			return BleTksa51SensorService.YValue.getY2Value(value);
		}

		public static double getAmplification(byte[] value) {
			return BleTksa51SensorService.YValue.getAmplification(value);
		}
	}
}
