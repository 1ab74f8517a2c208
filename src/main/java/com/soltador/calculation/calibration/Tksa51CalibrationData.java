/*
 * Turns a raw little-endian calibration block from a sensor into three parts and carries them
 * between Android components as a Parcelable. The parts are a production version and timestamp,
 * six accelerometer samples per axis, and nine reference/Y1/Y2 triples of PSD data. The byte-array
 * constructor reads each value at a fixed offset from the constants below. Its readers return 0 or
 * NaN when a value would lie past the end of a short array. The Parcel constructor and
 * writeToParcel move the three parts in the same order. equals, hashCode and doesTimestampsMatch
 * compare the parts held in the fields.
 */
package com.soltador.calculation.calibration;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.Log;

public class Tksa51CalibrationData extends CalibrationData implements Parcelable
{

	private static final String TAG = Tksa51CalibrationData.class.getSimpleName();

	// Offsets in byte array received from tksa51
	private static final int INT_BYTE_SIZE = 4;
	/**
	 * Each int and float in the block takes four bytes, so every offset below is the previous
	 * offset plus a count of four-byte values.
	 */
	private static final int FLOAT_BYTE_SIZE = 4;
	
	/**
	 * Sets both how many samples per axis are parsed and the stride between the X, Y and Z arrays,
	 * which start at bytes 12, 36 and 60.
	 */
	private static final int NO_OF_ACCELEROMETER_MEASUREMENTS = 6;
	
	private static final int VERSION_OFFSET = 0;
	private static final int TIMESTAMP_OFFSET = VERSION_OFFSET + INT_BYTE_SIZE;

	private static final int ACCELEROMETER_TIMESTAMP_OFFSET = TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	private static final int ACCELEROMETER_X_ARRAY_OFFSET = ACCELEROMETER_TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	private static final int ACCELEROMETER_Y_ARRAY_OFFSET = ACCELEROMETER_X_ARRAY_OFFSET + NO_OF_ACCELEROMETER_MEASUREMENTS * FLOAT_BYTE_SIZE;
	private static final int ACCELEROMETER_Z_ARRAY_OFFSET = ACCELEROMETER_Y_ARRAY_OFFSET + NO_OF_ACCELEROMETER_MEASUREMENTS * FLOAT_BYTE_SIZE;

	/**
	 * Works out to 84, right after the three accelerometer arrays; it is public so other code can
	 * find where the PSD section begins.
	 */
	public static final int PSD_TIMESTAMP_OFFSET = ACCELEROMETER_Z_ARRAY_OFFSET + NO_OF_ACCELEROMETER_MEASUREMENTS * FLOAT_BYTE_SIZE;
	
	private static final int PSD_REF_ARRAY_OFFSET = PSD_TIMESTAMP_OFFSET + INT_BYTE_SIZE;
	
	/**
	 * With nine floats per array, the reference array starts at 88, Y1 at 124 and Y2 at 160, so a
	 * full block is 196 bytes long.
	 */
	private static final int PSD_Y1_ARRAY_OFFSET = PSD_REF_ARRAY_OFFSET + 9 * FLOAT_BYTE_SIZE;
	private static final int PSD_Y2_ARRAY_OFFSET = PSD_Y1_ARRAY_OFFSET + 9 * FLOAT_BYTE_SIZE;
	
    // Fields

	private ProductionData productionData;
	private AccelerometerData accelerometerData;
	private PsdData psdData;
	
	
	// Constructors

	public Tksa51CalibrationData()
	{
		Log.d( TAG, "CalibrationData constructor" );
		productionData = new ProductionData();
		accelerometerData = new AccelerometerData();
		psdData = new PsdData();
	}
	
	/**
	 * Reads the three parts in the order writeToParcel writes them; the two orders must stay the
	 * same or parts land in the wrong fields.
	 */
	public Tksa51CalibrationData( Parcel parcel )
	{
		Log.d( TAG, "CalibrationData constructor with parcel as argument" );
		productionData = parcel.readParcelable(ProductionData.class.getClassLoader());
		accelerometerData = parcel.readParcelable(AccelerometerData.class.getClassLoader());
		psdData = parcel.readParcelable(PsdData.class.getClassLoader());
	}
	
	/**
	 * A block shorter than 196 bytes does not throw: missing ints come back as 0 and missing
	 * floats as NaN from the helpers below.
	 */
	public Tksa51CalibrationData( byte[] array )
	{
		Log.d( TAG, "CalibrationData constructor with byte[] as argument" );
		Log.d( TAG, "in array of " + array.length + " bytes" );
		
		productionData = new ProductionData();
		productionData.setVersion( byteToInt(array, VERSION_OFFSET));
		productionData.setTimestamp(byteToInt(array,TIMESTAMP_OFFSET));
		
		accelerometerData = new AccelerometerData();
		accelerometerData.setTimestamp(byteToInt(array,ACCELEROMETER_TIMESTAMP_OFFSET));
		
		// The getters' arrays are filled in place and then set back; they need at least six slots
		// for this loop.
		float[] xValues = accelerometerData.getxValues();
		float[] yValues = accelerometerData.getyValues();
		float[] zValues = accelerometerData.getzValues();
		
		for ( int i=0; i < NO_OF_ACCELEROMETER_MEASUREMENTS; ++i )
		{
			xValues[i] = byteToFloat(array,ACCELEROMETER_X_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE );
			yValues[i] = byteToFloat(array,ACCELEROMETER_Y_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE );
			zValues[i] = byteToFloat(array,ACCELEROMETER_Z_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE );
			Log.d(TAG, String.format( "%.2f %.2f %.2f", xValues[i], yValues[i], zValues[i] ));
		}
		accelerometerData.setxValues( xValues );
		accelerometerData.setyValues( yValues );
		accelerometerData.setzValues( zValues );
		
		psdData = new PsdData();
		psdData.setTimestamp( byteToInt(array, PSD_TIMESTAMP_OFFSET) );
		float[] refValues = psdData.getRefValues();
		float[] rawValuesY1 = psdData.getRawValuesY1();
		float[] rawValuesY2 = psdData.getRawValuesY2();
		
		// Nine triples are read, which must match the nine-float spacing used for the PSD offsets
		// above; the PSD arrays need at least nine slots.
		int limit = 9; 
		
		for ( int i=0; i < limit; ++i ){
			refValues[i] = byteToFloat( array, (PSD_REF_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE) );
			rawValuesY1[i] = byteToFloat(array, (PSD_Y1_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE) );
			rawValuesY2[i] = byteToFloat( array, (PSD_Y2_ARRAY_OFFSET + i * FLOAT_BYTE_SIZE) );
			Log.d( TAG, String.format( "%.2f %.2f %.2f", refValues[i], rawValuesY1[i], rawValuesY2[i] ));
		}	
		
		psdData.setRefValues( refValues );
		psdData.setRawValuesY1( rawValuesY1 );
		psdData.setRawValuesY2( rawValuesY2 );
	}
	
	
	// Write Parcelable
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(productionData,flags);
		dest.writeParcelable(accelerometerData,flags);
		dest.writeParcelable(psdData,flags);
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	// Creator Parcelable
	
	public static final Parcelable.Creator<Tksa51CalibrationData> CREATOR = new Parcelable.Creator<Tksa51CalibrationData>()
	{
		public Tksa51CalibrationData createFromParcel( Parcel parcel )
		{
			return new Tksa51CalibrationData( parcel );
		}
	
		public Tksa51CalibrationData[] newArray( int size )
		{
			return new Tksa51CalibrationData[ size ];
		}
	};	
	
	
	// Getters and Setters
	@Override
	public AlignmentData getAlignmentData() {
		return psdData;
	}
	
	@Override
	public void setAlignmentData( AlignmentData pAlignmentData ) {
		// A null argument also fails the instanceof test and throws, so the PSD field never holds
		// another AlignmentData type through this setter.
		if( pAlignmentData instanceof PsdData )
			this.psdData = (PsdData) pAlignmentData;
		else{
			throw new IllegalArgumentException( "ShaftLaser and TKSA 51 Requires PsdData" );
		}
	}
	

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

	// Overrides
	
	@Override
	public boolean equals( Object pCalibrationData )
	{
		if ( this == pCalibrationData )
		{
			return true;
		}
		if ( !( pCalibrationData instanceof Tksa51CalibrationData ) )
		{
			return false;
		}
		Tksa51CalibrationData other = (Tksa51CalibrationData)pCalibrationData;
		// Equality needs all three parts to be equal in turn; the first mismatch returns false.
		if ( !productionData.equals(other.productionData))
		{
			return false;
		}
		if( !accelerometerData.equals(other.accelerometerData )){
			return false;
		}
		if( !psdData.equals( other.psdData )){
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
		hash = 31 * hash + psdData.hashCode();
		return hash;
	}
	
	
	// Helpers
	
    private int byteToInt( byte[] array, int offset )
    {
    	// The check needs four bytes starting at offset; with a 196-byte block, offset 192 passes
    	// and offset 193 returns 0.
    	if(array.length < offset + INT_BYTE_SIZE )
    	{
        	return 0;
    		
    	}
    	else
    	{
        	// Little-endian: the byte at offset+3 is the most significant. The masks drop the sign
        	// extension each byte gets when promoted to int; for example, byte 0xFF shifted by 16
        	// becomes 0xFFFF0000, and the mask cuts it to 0x00FF0000.
        	return (int)( 
        			array[offset+3] << 24 & 0xFF000000 
        			| array[offset+2] << 16 & 0x00FF0000 
        			| array[offset+1] << 8 & 0x0000FF00 
        			| array[offset+0] & 0x000000FF );
        	
    	}
    }

    private float byteToFloat( byte[] array, int offset )
    {
    	// This check runs before byteToInt, so a short array gives NaN here rather than the bits
    	// of the int fallback 0, which would read as 0.0f.
    	if(array.length < offset + FLOAT_BYTE_SIZE )
    	{
        	return Float.NaN;
    		
    	}
    	else
    	{
        	return Float.intBitsToFloat( byteToInt(array,offset) );
    	}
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
			for ( int i = 0; i < NO_OF_ACCELEROMETER_MEASUREMENTS; ++i )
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
			Log.d( TAG, "PSD values" );
			Log.d( TAG, "   Timestamp: " + getAlignmentData().getTimestamp());
			// The cast relies on setAlignmentData accepting only PsdData, so the alignment part is
			// always of that type here.
			float[] refValues = ((PsdData)getAlignmentData()).getRefValues();
			float[] rawValuesY1 = ((PsdData)getAlignmentData()).getRawValuesY1();
			float[] rawValuesY2 = ((PsdData)getAlignmentData()).getRawValuesY2();
			// Loops over the reference array's length and reads the Y1 and Y2 arrays at the same
			// indexes.
			for ( int i = 0; i < refValues.length; ++i )
			{
				Log.d( TAG, String.format("   %.2f %.2f %.2f", refValues[i], rawValuesY1[i], rawValuesY2[i] ));
			}
		}
		else
		{
			Log.w( TAG, "No PSD data!" );			
		}
	}

	@Override
	public boolean doesTimestampsMatch(CalibrationData pCalibrationData) {
		// Only the three timestamps are compared, not the sample values, so blocks whose
		// timestamps all agree count as a match even if their arrays differ.
		if(pCalibrationData == null)
			return false;
		
		if ( !( pCalibrationData instanceof Tksa51CalibrationData ) )
		{
			return false;
		}
		
		Tksa51CalibrationData other = (Tksa51CalibrationData)pCalibrationData;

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
