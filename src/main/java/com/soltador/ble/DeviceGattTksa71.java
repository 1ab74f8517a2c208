/*
 * Keeps TKSA71 UUIDs as plain strings with no behavior; four of them have java.util.UUID
 * counterparts in BleTksa71SensorService.
 */
package com.soltador.ble;

public class DeviceGattTksa71 {

	/** TKSA71 Service GATT **/

	public static final String kCharacteristicGloiRegistryTKSA711ID = "F0BA1B01-C6B5-11E2-8B8B-0800200C9A66";

	/**
	 * Equals AccelerometerCharacteristic.UUID in BleTksa71SensorService; likewise the TKSA711
	 * string matches YValue.UUID and the TKSA716 string matches LaserEffect.UUID.
	 */
	public static final String kCharacteristicGloiRegistryTKSA712ID = "F0BA1B02-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA713ID = "F0BA1B03-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA714ID = "F0BA1B04-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA715ID = "F0BA1B05-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA716ID = "F0BA1B06-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA717ID = "F0BA1B07-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kCharacteristicGloiRegistryTKSA718ID = "F0BA1B08-C6B5-11E2-8B8B-0800200C9A66";

	public static final String kServiceGloiRegistryTKSA71ID = "F0BA1B00-C6B5-11E2-8B8B-0800200C9A66";
}
