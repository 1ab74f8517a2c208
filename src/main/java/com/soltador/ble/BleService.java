package com.soltador.ble;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the GATT service wrappers: a service UUID, a name and the characteristics registered
 * under it.
 */
public class BleService {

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
