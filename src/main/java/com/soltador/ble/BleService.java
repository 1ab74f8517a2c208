package com.soltador.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the GATT service wrappers: a service UUID, a name and the characteristics registered
 * under it.
 */
public class BleService {

	private static final UUID CLIENT_CONFIGURATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final UUID mUuid;

	private final String mName;

	private final List<BleCharacteristic> mCharacteristics = new ArrayList<>();

	public BleService(UUID uuid, String name) {
		mUuid = uuid;
		mName = name;
	}

	protected void addCharacteristic(BleCharacteristic characteristic) {
		mCharacteristics.add(characteristic);
	}

	/**
	 * The characteristic of a service on a live connection; a BleException when service discovery
	 * has not found the service or the characteristic.
	 */
	protected static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid,
	                                                                UUID characteristicUuid)
	        throws BleException {
		final BluetoothGattService service = gatt.getService(serviceUuid);
		if (service == null) {
			throw new BleException("No such service");
		}
		final BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
		if (characteristic == null) {
			throw new BleException("No such characteristic");
		}
		return characteristic;
	}

	/**
	 * Starts or stops notifications of a characteristic through its client configuration
	 * descriptor (0x2902).
	 */
	protected static void setNotification(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, boolean on)
	        throws BleException {
		if (gatt == null) {
			return;
		}
		final BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
		gatt.setCharacteristicNotification(characteristic, on);
		final android.bluetooth.BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION_UUID);
		if (descriptor == null) {
			throw new BleException("No such descriptor");
		}
		descriptor.setValue(on ? android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
		        : android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(descriptor);
	}

	/**
	 * Starts the asynchronous read of a characteristic; its value arrives through the connection
	 * callback.
	 */
	protected static void readCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid)
	        throws BleException {
		if (gatt == null) {
			return;
		}
		gatt.readCharacteristic(findCharacteristic(gatt, serviceUuid, characteristicUuid));
	}

	/** A characteristic's value as a UTF-8 string, or null when it has none. */
	protected static String getString(BluetoothGattCharacteristic characteristic) {
		if (characteristic == null || characteristic.getValue() == null) {
			return null;
		}
		return characteristic.getStringValue(0);
	}

	public UUID getUuid() {
		return mUuid;
	}

	public String getName() {
		return mName;
	}

	public List<BleCharacteristic> getCharacteristics() {
		return mCharacteristics;
	}
}
