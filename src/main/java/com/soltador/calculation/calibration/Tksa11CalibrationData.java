/*
 * Turns a raw little-endian calibration block from a sensor into three parts and carries them
 * between Android components as a Parcelable. The parts are a production version and timestamp,
 * six accelerometer samples per axis, and eleven reference/A/B triples of proximity data. The
 * byte-array constructor reads each value at a fixed offset built from the constants below. The
 * Parcel constructor and writeToParcel move the same three parts in the same order. equals,
 * hashCode and doesTimestampsMatch work on the parts held in the fields.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.Log;

public class Tksa11CalibrationData extends CalibrationData implements Parcelable
{

	private static final String TAG = Tksa11CalibrationData.class.getSimpleName();

	// Offsets in byte array received from tksa11
	private static final int INT_BYTE_SIZE = 4;
	/**
	 * Each int and float in the block takes four bytes, so every offset below is the previous
	 * offset plus a count of four-byte values.
	 */
	private static final int FLOAT_BYTE_SIZE = 4;
	
	private static final int VERSION_OFFSET = 0;
	private static final int TIMESTAMP_OFFSET = VERSION_OFFSET + INT_BYTE_SIZE;

	/**
	 * The accelerometer section starts at byte 8, after the version (0..3) and the production
	 * timestamp (4..7); its X, Y and Z arrays then start at 12, 36 and 60, six floats apart.
	 */
	private static final int ACCELEROMETER_TIMESTAMP_OFFSET = TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	private static final int ACCELEROMETER_X_ARRAY_OFFSET = ACCELEROMETER_TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	private static final int ACCELEROMETER_Y_ARRAY_OFFSET = ACCELEROMETER_X_ARRAY_OFFSET + 6 * FLOAT_BYTE_SIZE;
	private static final int ACCELEROMETER_Z_ARRAY_OFFSET = ACCELEROMETER_Y_ARRAY_OFFSET + 6 * FLOAT_BYTE_SIZE;

	/**
	 * Works out to 84, right after the three six-float accelerometer arrays; it is public so other
	 * code can find where the proximity section begins.
	 */
	public static final int INDUCTIVE_TIMESTAMP_OFFSET = ACCELEROMETER_Z_ARRAY_OFFSET + 6 * FLOAT_BYTE_SIZE;
	private static final int INDUCTIVE_REF_ARRAY_OFFSET = INDUCTIVE_TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	/**
	 * The reference array starts at 88, A at 132 and B at 176, eleven floats apart, so a full
	 * block is 220 bytes long.
	 */
	private static final int INDUCTIVE_A_ARRAY_OFFSET = INDUCTIVE_REF_ARRAY_OFFSET + 11 * FLOAT_BYTE_SIZE;
	private static final int INDUCTIVE_B_ARRAY_OFFSET = INDUCTIVE_A_ARRAY_OFFSET + 11 * FLOAT_BYTE_SIZE;

    // Fields

	private ProductionData productionData;
	private AccelerometerData accelerometerData;
	private ProximityData proximityData;

	
	// Constructors

	public Tksa11CalibrationData()
	{
		Log.d( TAG, "CalibrationData constructor" );
		productionData = new ProductionData();
		accelerometerData = new AccelerometerData();
		proximityData = new ProximityData();
	}
	
	/**
	 * Reads the three parts in the order writeToParcel writes them; changing one order without the
	 * other would put parts into the wrong fields.
	 */
	public Tksa11CalibrationData( Parcel parcel )
	{
		Log.d( TAG, "CalibrationData constructor with parcel as argument" );
		productionData = parcel.readParcelable(ProductionData.class.getClassLoader());
		accelerometerData = parcel.readParcelable(AccelerometerData.class.getClassLoader());
		proximityData = parcel.readParcelable(ProximityData.class.getClassLoader());
	}
	
	/**
	 * No length check is made here, so the block must hold at least 220 bytes for every read to
	 * stay inside the array.
	 */
	public Tksa11CalibrationData( byte[] array )
	{
		Log.d( TAG, "CalibrationData constructor with byte[] as argument" );
		Log.d( TAG, "in array of " + array.length + " bytes" );
		
		productionData = new ProductionData();
		productionData.setVersion( byteToInt(array, VERSION_OFFSET));
		productionData.setTimestamp(byteToInt(array,TIMESTAMP_OFFSET));
		
		accelerometerData = new AccelerometerData();
		accelerometerData.setTimestamp(byteToInt(array,ACCELEROMETER_TIMESTAMP_OFFSET));
		// The arrays from the getters are filled in place and then handed back through the
		// setters; they need at least six slots for the loop below.
		float[] xValues = accelerometerData.getxValues();
		float[] yValues = accelerometerData.getyValues();
		float[] zValues = accelerometerData.getzValues();
		for ( int i=0; i < 6; ++i )
		{
			xValues[i] = byteToFloat(array,ACCELEROMETER_X_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
			yValues[i] = byteToFloat(array,ACCELEROMETER_Y_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
			zValues[i] = byteToFloat(array,ACCELEROMETER_Z_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
			Log.d(TAG, String.format( "%.2f %.2f %.2f", xValues[i], yValues[i], zValues[i] ));
		}
		accelerometerData.setxValues( xValues );
		accelerometerData.setyValues( yValues );
		accelerometerData.setzValues( zValues );
		
		proximityData = new ProximityData();
		proximityData.setTimestamp(byteToInt(array,INDUCTIVE_TIMESTAMP_OFFSET ));
		float[] refValues = proximityData.getRefValues();
		float[] rawValuesA = proximityData.getRawValuesA();
		float[] rawValuesB = proximityData.getRawValuesB();
		// Eleven triples are read, so the arrays from the proximity getters need at least eleven
		// slots.
		for ( int i=0; i < 11; ++i )
		{
			refValues[i] = byteToFloat(array,INDUCTIVE_REF_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
			rawValuesA[i] = byteToFloat(array,INDUCTIVE_A_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
			rawValuesB[i] = byteToFloat(array,INDUCTIVE_B_ARRAY_OFFSET + i* FLOAT_BYTE_SIZE );
		}
		proximityData.setRefValues( refValues );
		proximityData.setRawValuesA( rawValuesA );
		proximityData.setRawValuesB( rawValuesB );
		
	}
	
	
	// Write Parcelable
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(productionData,flags);
		dest.writeParcelable(accelerometerData,flags);
		dest.writeParcelable(proximityData,flags);
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	// Creator Parcelable
	
	public static final Parcelable.Creator<Tksa11CalibrationData> CREATOR = new Parcelable.Creator<Tksa11CalibrationData>()
	{
		public Tksa11CalibrationData createFromParcel( Parcel parcel )
		{
			return new Tksa11CalibrationData( parcel );
		}
	
		public Tksa11CalibrationData[] newArray( int size )
		{
			return new Tksa11CalibrationData[ size ];
		}
	};	
	
	
	// Getters and Setters

	@Override
	public ProductionData getProductionData() {
		return productionData;
	}

	@Override
	public void setProductionData(ProductionData productionData) {
		this.productionData = productionData;
	}

	@Override
	public AccelerometerData getAccelerometerData() {
		return accelerometerData;
	}

	@Override
	public void setAccelerometerData(AccelerometerData accelerometerData) {
		this.accelerometerData = accelerometerData;
	}

	@Override
	public AlignmentData getAlignmentData() {
		return proximityData;
	}

	@Override
	public void setAlignmentData( AlignmentData pAlignmentData ) {
		// A null argument also fails the instanceof test and throws, so the proximity field never
		// holds another AlignmentData type through this setter.
		if( pAlignmentData instanceof ProximityData )
			this.proximityData = (ProximityData) pAlignmentData;
		else{
			throw new IllegalArgumentException( "TKSA 11 Requires ProximityData" );
		}
	}

	
	// Overrides
	
	@Override
	public boolean equals( Object pCalibrationData )
	{
		if ( this == pCalibrationData )
		{
			return true;
		}
		if ( !( pCalibrationData instanceof Tksa11CalibrationData ) )
		{
			return false;
		}
		Tksa11CalibrationData other = (Tksa11CalibrationData)pCalibrationData;
		// Equality needs all three parts to be equal in turn; the first mismatch returns false.
		if ( !productionData.equals(other.productionData))
		{
			return false;
		}
		if( !accelerometerData.equals(other.accelerometerData )){
			return false;
		}
		if( !proximityData.equals( other.proximityData )){
			return false;
		}
		return true;
	}

	
	@Override
	public int hashCode()
	{
		// Combines the three part hashes with the usual 31 multiplier over the same fields that
		// equals compares, so equal objects get equal hashes.
		int hash = productionData.hashCode();
		hash = 31 * hash + accelerometerData.hashCode();
		hash = 31 * hash + proximityData.hashCode();
		return hash;
	}
	
	
	// Helpers
	
    private int byteToInt( byte[] array, int offset )
    {
    	// Little-endian: the byte at offset+3 is the most significant. Each byte is sign-extended
    	// when promoted to int, so the masks keep only its own eight bits; for example, byte 0x80
    	// shifted by 8 gives 0xFFFF8000, and the mask cuts it to 0x00008000.
    	return (int)( 
    			array[offset+3] << 24 & 0xFF000000 
    			| array[offset+2] << 16 & 0x00FF0000 
    			| array[offset+1] << 8 & 0x0000FF00 
    			| array[offset+0] & 0x000000FF );
    }

    private float byteToFloat( byte[] array, int offset )
    {
    	// Reuses the same four-byte order and reads the bits as an IEEE 754 float instead of
    	// converting the integer value.
    	return Float.intBitsToFloat( byteToInt(array,offset) );
    }

	@Override
	public void print() {
		
		// Each part is checked for null on its own, so a missing part logs a warning while the
		// other parts are still printed.
		if ( getProductionData() != null )
		{
			Log.d( TAG, "Production values" );
			Log.d( TAG, "   Version: " + getProductionData().getVersion());
			Log.d( TAG, "   Timestamp: " + getProductionData().getTimestamp());
		}
		else
		{
			Log.w( TAG, "No production data!" );			
		}
		
		if ( getAccelerometerData() != null )
		{
			Log.d( TAG, "Accelerometer values" );
			Log.d( TAG, "   Timestamp: " + getAccelerometerData().getTimestamp());
			float[] xValues = getAccelerometerData().getxValues();
			float[] yValues = getAccelerometerData().getyValues();
			float[] zValues = getAccelerometerData().getzValues();
			for ( int i = 0; i < 6; ++i )
			{
				Log.d( TAG, String.format("   %.2f %.2f %.2f", xValues[i], yValues[i], zValues[i] ));
			}
		}
		else
		{
			Log.w( TAG, "No accelerometer data!" );			
		}
		
		if ( getAlignmentData() != null )
		{
			Log.d( TAG, "Proximity values" );
			Log.d( TAG, "   Timestamp: " + getAlignmentData().getTimestamp());
			// The cast relies on setAlignmentData accepting only ProximityData, so the alignment
			// part is always of that type here.
			float[] refValues = ((ProximityData)getAlignmentData()).getRefValues();
			float[] rawValuesA = ((ProximityData)getAlignmentData()).getRawValuesA();
			float[] rawValuesB = ((ProximityData)getAlignmentData()).getRawValuesB();
			// Loops over the reference array's length and reads the A and B arrays at the same
			// indexes.
			for ( int i = 0; i < refValues.length; ++i )
			{
				Log.d( TAG, String.format("   %.2f %.2f %.2f", refValues[i], rawValuesA[i], rawValuesB[i] ));
			}
		}
		else
		{
			Log.w( TAG, "No proximity data!" );			
		}
		
	}

	@Override
	public boolean doesTimestampsMatch(CalibrationData pCalibrationData) {
		// Only the three timestamps are compared, not the sample values, so two blocks with
		// matching timestamps count as a match even if their arrays differ.
		if(pCalibrationData == null)
			return false;
		
		if ( !( pCalibrationData instanceof Tksa11CalibrationData ) )
		{
			return false;
		}
		
		Tksa11CalibrationData other = (Tksa11CalibrationData)pCalibrationData;

		int timestampPd = other.getProductionData().getTimestamp();
		int timestampAccel = other.getAccelerometerData().getTimestamp();
		int timestampAlign = other.getAlignmentData().getTimestamp();

		int pdTimestamp = getProductionData().getTimestamp();
		int accelTimestamp = getAccelerometerData().getTimestamp();
		int alignTimestamp = getAlignmentData().getTimestamp();

		if( timestampPd != pdTimestamp || timestampAccel != accelTimestamp || timestampAlign != alignTimestamp )
			return false;
		else
			return true;
	}


}
