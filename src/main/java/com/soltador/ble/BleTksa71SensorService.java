/*
 * Describes a second laser sensor service whose layout and decoding match BleTksa51SensorService.
 * It differs in its UUIDs and in writing the platform's ENABLE_NOTIFICATION_VALUE and
 * DISABLE_NOTIFICATION_VALUE to the notification descriptor. The private helpers switch
 * notifications for whichever characteristic UUID the nested classes pass. YValue decodes two
 * unsigned 16-bit readings and a little-endian float from one payload, and
 * AccelerometerCharacteristic decodes three signed 16-bit axes. Its service and three
 * characteristic UUIDs equal strings kept in DeviceGattTksa71.
 */
package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

public class BleTksa71SensorService extends BleService {

	private static final String NAME = "Laser Sensor";

	public static final UUID UUID = java.util.UUID.fromString("F0BA1B00-C6B5-11E2-8B8B-0800200C9A66");

	public BleTksa71SensorService() {
		super(UUID, NAME);
		addCharacteristic(new YValue(this));
		addCharacteristic(new AccelerometerCharacteristic(this));
		addCharacteristic(new LaserEffect(this));
	}

	private static void startListening(BluetoothGatt gatt,
										UUID characteristicUuid,
										UUID notificationUuid) {
		if ((gatt == null) || (characteristicUuid == null) || (notificationUuid == null)) {
			return;
		}
		// UUID here is this class's static field, which hides the java.util.UUID type in
		// expressions. After the null-argument check, a missing service, characteristic or
		// descriptor throws NullPointerException.
		BluetoothGattCharacteristic characteristic =
			gatt.getService(UUID).getCharacteristic(characteristicUuid);
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notificationUuid);
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		// Asynchronous: the result arrives in the descriptor-write callback, and another GATT
		// operation issued before it may be refused.
		gatt.writeDescriptor(descriptor);
	}

	private static void stopListening(BluetoothGatt gatt,
									UUID characteristicUuid,
									UUID notificationUuid) {
		if ((gatt == null) || (characteristicUuid == null) || (notificationUuid == null)) {
			return;
		}
		BluetoothGattCharacteristic characteristic =
			gatt.getService(UUID).getCharacteristic(characteristicUuid);
		gatt.setCharacteristicNotification(characteristic, false);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notificationUuid);
		descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	/**
	 * Little-endian unsigned 16-bit decode: {0xFF, 0xFF} gives 255 + 65280 = 65535, the largest
	 * result. No null or bounds check is made.
	 */
	protected static int convertU16toInt(byte[] value, int offset) {
		short byteAmplification = (short) value[offset];
		byteAmplification = (short) (byteAmplification & 0xff);
		int byteAmplification1 = (short) value[offset + 1];
		byteAmplification1 = byteAmplification1 & 0xff;
		byteAmplification1 = byteAmplification1 << 8;

		return byteAmplification + byteAmplification1;
	}

	public static class AccelerometerCharacteristic extends BleCharacteristic {

		private static final String NAME = "Accelerometer Characteristic";

		private static final UUID NOTIFICATION_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		public static final UUID UUID = java.util.UUID.fromString("F0BA1B02-C6B5-11E2-8B8B-0800200C9A66");

		public AccelerometerCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * Passes AccelerometerCharacteristic.UUID, since the nested field shadows the service's.
		 */
		public static void startListening(BluetoothGatt gatt) {
			BleTksa71SensorService.startListening(gatt, UUID, NOTIFICATION_UUID);
		}

		public static void stopListening(BluetoothGatt gatt) {
			BleTksa71SensorService.stopListening(gatt, UUID, NOTIFICATION_UUID);
		}

		/**
		 * Offsets 0, 2 and 4 mean getZ needs a six-byte payload; null yields 0 for every axis.
		 */
		public static double getX(byte[] value) {
			return convertValue(0, value);
		}

		public static double getY(byte[] value) {
			return convertValue(2, value);
		}

		public static double getZ(byte[] value) {
			return convertValue(4, value);
		}

		/**
		 * Reads a signed little-endian 16-bit value and scales it to the range +/-2.
		 */
		private static double convertValue(int offset, byte[] value) {
			if (value == null) {
				return 0d;
			}
			short byte0 = (short) value[offset + 1];
			byte0 = (short) (byte0 & 0xff);
			// After the cast to short, bit 15 carries the sign; bytes {0x00, 0x20} give 8192 and
			// 2*8192/32767, about 0.5.
			byte0 = (short) (byte0 << 8);
			short byte1 = (short) value[offset];
			byte1 = (short) (byte1 & 0xff);

			short valueInt = (short) (byte0 | byte1);

			return 2d * (double) valueInt / (double) 0x7fff;
		}
	}

	public static class LaserEffect extends BleCharacteristic {

		private static final String NAME = "Laser effect";

		public static final UUID UUID = java.util.UUID.fromString("F0BA1B06-C6B5-11E2-8B8B-0800200C9A66");

		public LaserEffect(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * Sends one byte, 1 for true and 0 for false; the service lookup is not null-checked, so
		 * an absent service throws NullPointerException.
		 */
		public static void write(BluetoothGatt gatt, boolean isOn) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
					gatt.getService(BleTksa71SensorService.UUID).getCharacteristic(UUID);
			if (isOn) {
				characteristic.setValue(new byte[] { 0x01 });
			}
			else {
				characteristic.setValue(new byte[] { 0x00 });
			}
			gatt.writeCharacteristic(characteristic);
		}
	}

	public static class YValue extends BleCharacteristic {

		private static final String NAME = "Y value";

		private static final int OFFSET_Y1 = 0;
		private static final int OFFSET_Y2 = 2;

		private static final UUID NOTIFICATION_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		public static final UUID UUID = java.util.UUID.fromString("F0BA1B01-C6B5-11E2-8B8B-0800200C9A66");

		private static final int OFFSET_AMPLIFICATION = 4;

		private static final int MIN_SUM = 35000;
		private static final int MAX_SUM = 73000;
		/**
		 * Valid raw Y readings run from 240 to 62976, which is 65535-2559; getY1Value and
		 * getY2Value return NaN outside that range.
		 */
		private static final int MAX_Y_VALUE = 65535-2559;
		private static final int MIN_Y_VALUE = 240;

		public YValue(BleService service) {
		super(service, UUID, NAME);
	}

		public static void startListening(BluetoothGatt gatt) {
			BleTksa71SensorService.startListening(gatt, UUID, NOTIFICATION_UUID);
		}

		public static void stopListening(BluetoothGatt gatt) {
			BleTksa71SensorService.stopListening(gatt, UUID, NOTIFICATION_UUID);
		}

		/**
		 * A null payload throws NullPointerException from convertU16toInt, unlike the
		 * accelerometer getters, which return 0.
		 */
		public static double getY1Value(byte[] value) {
			final int valueInt = convertU16toInt(value, OFFSET_Y1);
			if((valueInt < MIN_Y_VALUE) || (valueInt > MAX_Y_VALUE)) {
				return Double.NaN;
			}
			return (double)valueInt;
		}

		public static double getY2Value(byte[] value) {
			final int valueInt = convertU16toInt(value, OFFSET_Y2);
			if((valueInt < MIN_Y_VALUE) || (valueInt > MAX_Y_VALUE)) {
				return Double.NaN;
			}
			return (double)valueInt;
		}

		public static double getAmplification(byte[] value) {
			// The buffer shares the caller's array and reads bytes 4-7 least significant first; 00
			// 00 80 3F gives 1.0f, widened to double.
			final ByteBuffer byteBuffer = ByteBuffer.wrap(value, OFFSET_AMPLIFICATION, 4);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
			return byteBuffer.getFloat();
		}

		/**
		 * This is an instance method, so it needs a YValue object. Example: 30000 + 30000 = 60000
		 * lies inside 35000..73000 and gives true; NaN inputs fail both comparisons and also give
		 * true.
		 */
		public boolean isY1AndY2WithinRange(double y1value, double y2value) {
			if((y1value + y2value)< MIN_SUM) {
				return false;
			}
			if((y1value + y2value)> MAX_SUM) {
				return false;
			}
			return true;
		}
	}
}
