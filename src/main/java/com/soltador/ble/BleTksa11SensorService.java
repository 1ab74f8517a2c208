/*
 * Describes a sensor service with two notifying characteristics and decodes their packets. Each
 * characteristic's startListening and stopListening switch notifications for it on a connected
 * BluetoothGatt. The static getters turn a received byte array into numbers: the accelerometer
 * packet holds three signed 16-bit axes, and the inductive packet holds two unsigned 24-bit
 * readings, each followed by a status byte. The getters hold no state and take the raw value from
 * the caller.
 */
package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import java.util.UUID;

public class BleTksa11SensorService
        extends BleService {
	private static final String NAME = "Sensor";

	public static final UUID UUID = java.util.UUID.fromString("F0BA1000-C6B5-11E2-8B8B-0800200C9A66");

	public BleTksa11SensorService() {
		super(UUID, NAME);
		addCharacteristic(new AccelerometerCharacteristic(this));
		addCharacteristic(new InductiveCharacteristic(this));
	}

	public static class AccelerometerCharacteristic
	        extends BleCharacteristic {

		private static final String NAME = "Accelerometer sensor";

		private static final UUID NOTIFICATION_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		public static final UUID UUID = java.util.UUID.fromString("F0BA1002-C6B5-11E2-8B8B-0800200C9A66");

		public AccelerometerCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		/**
		 * Enables notifications locally and then writes the enable value to the client configuration
		 * descriptor so the peripheral starts sending; both steps are needed. Throws
		 * NullPointerException if the service, characteristic or descriptor is absent, unlike the
		 * storage helpers.
		 */
		public static void startListening(BluetoothGatt gatt) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
			        gatt.getService(BleTksa11SensorService.UUID).getCharacteristic(UUID);
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The descriptor write is asynchronous; another GATT operation issued before its
			// callback may be refused by the platform.
			gatt.writeDescriptor(descriptor);
		}

		/**
		 * Mirror of startListening: disables locally and writes the disable value to the descriptor.
		 */
		public static void stopListening(BluetoothGatt gatt) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
			        gatt.getService(BleTksa11SensorService.UUID).getCharacteristic(UUID);
			gatt.setCharacteristicNotification(characteristic, false);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_UUID);
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		/**
		 * Axes sit at byte offsets 0, 2 and 4, so getZ needs at least six bytes; a shorter array
		 * throws ArrayIndexOutOfBoundsException, while null yields 0.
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
			// Masking drops the sign extension of the Java byte before the shift, and the cast
			// back to short makes bit 15 the sign. For bytes {0x00, 0xC0} the high part is 0xC000,
			// giving -16384 and 2*-16384/32767, about -1.0.
			byte0 = (short) (byte0 & 0xff);
			byte0 = (short) (byte0 << 8);
			short byte1 = (short) value[offset];
			// Masked too, or a low byte of 0x80 or more would OR ones into the high byte.
			byte1 = (short) (byte1 & 0xff);

			short valueInt = (short) (byte0 | byte1);

			return 2d * (double) valueInt / (double) 0x7fff;
		}
	}

	public static class InductiveCharacteristic
	        extends BleCharacteristic {

		/**
		 * Packet layout: reading A in bytes 0-2 with its status byte at 3, reading B in bytes 4-6
		 * with its status at 7, so getStatusB needs eight bytes.
		 */
		private static final int OFFSET_VALUE_A = 0;

		private static final int OFFSET_VALUE_B = 4;

		private static final int OFFSET_STATUS_VALUE_A = 3;

		private static final int OFFSET_STATUS_VALUE_B = 7;

		private static final UUID NOTIFICATION_UUID = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		private static final String NAME = "Inductive sensor";

		public static final UUID UUID = java.util.UUID.fromString("F0BA1001-C6B5-11E2-8B8B-0800200C9A66");

		/**
		 * Bit 6 of a status byte.
		 */
		private final static short STATUS_BIT = 0x0040;

		public InductiveCharacteristic(BleService service) {
			super(service, UUID, NAME);
		}

		public static void startListening(BluetoothGatt gatt) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
			        gatt.getService(BleTksa11SensorService.UUID).getCharacteristic(UUID);
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_UUID);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		public static void stopListening(BluetoothGatt gatt) {
			if (gatt == null) {
				return;
			}
			BluetoothGattCharacteristic characteristic =
			        gatt.getService(BleTksa11SensorService.UUID).getCharacteristic(UUID);
			gatt.setCharacteristicNotification(characteristic, false);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(NOTIFICATION_UUID);
			descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}

		public static double getA(byte[] value) {
			if (value == null) {
				return 0d;
			}
			return convertDoubleValue(value, OFFSET_VALUE_A);
		}

		public static double getB(byte[] value) {
			if (value == null) {
				return 0d;
			}
			return convertDoubleValue(value, OFFSET_VALUE_B);
		}

		/**
		 * A null array gives false, the same as a cleared bit, so callers cannot tell the two
		 * apart.
		 */
		public static boolean getStatusA(byte[] value) {
			if (value == null) {
				return false;
			}
			return convertBooleanValue(value, OFFSET_STATUS_VALUE_A);
		}

		public static boolean getStatusB(byte[] value) {
			if (value == null) {
				return false;
			}
			return convertBooleanValue(value, OFFSET_STATUS_VALUE_B);
		}

		private static boolean convertBooleanValue(byte[] value, int offset) {
			boolean result = false;

			short byte0 = (short) value[offset];
			byte0 = (short) (byte0 & 0xff);

			// True when bit 6 is set, whatever the other bits hold: 0x41 and 0xC0 give true, 0x3F
			// gives false.
			if (STATUS_BIT == (byte) (byte0 & STATUS_BIT)) {
				result = true;
			}
			return result;
		}

		/**
		 * Reads an unsigned big-endian 24-bit value and scales it to the range 0..6.
		 */
		private static double convertDoubleValue(byte[] value, int offset) {
			int byte0 = (short) value[offset];
			byte0 = byte0 << 16;
			// The mask removes the sign-extended ones left after the shift: byte 0x80 becomes
			// -128, then 0xFF800000, then 0x800000.
			byte0 = byte0 & 0xff0000;

			int byte1 = (short) value[offset + 1];
			byte1 = byte1 << 8;
			byte1 = byte1 & 0xff00;

			int byte2 = (short) value[offset + 2];
			byte2 = byte2 & 0xff;

			// Example: bytes {0x80, 0x00, 0x00} sum to 8388608, giving 6*8388608/16777215, just
			// over 3.0; three 0xFF bytes give exactly 6.0.
			return 6d * (double) (byte0 + byte1 + byte2) / (double) 0xffffff;
		}
	}
}
