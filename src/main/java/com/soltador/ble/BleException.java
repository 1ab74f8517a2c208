package com.soltador.ble;

/**
 * Raised when a GATT service or characteristic is not found on a live connection.
 */
public class BleException
        extends Exception {

	private static final long serialVersionUID = 1L;

	public BleException(String message) {
		super(message);
	}
}
