package com.soltador.ble;

import java.util.UUID;

/**
 * Base of the GATT characteristic wrappers: the owning service, a UUID and a name.
 */
public class BleCharacteristic {

	private final BleService mService;

	private final UUID mUuid;

	private final String mName;

	public BleCharacteristic(BleService service, UUID uuid, String name) {
		mService = service;
		mUuid = uuid;
		mName = name;
	}

	public BleService getService() {
		return mService;
	}

	public UUID getUuid() {
		return mUuid;
	}

	public String getName() {
		return mName;
	}
}
