/*
 * Carries horizontal and vertical offset and angle values through an Android Parcel. writeToParcel
 * and the Parcel constructor must handle the four doubles in the same order (horizontal offset,
 * horizontal angle, vertical offset, vertical angle), because Parcel values are read back by
 * position.
 */
package com.soltador.calculation;

import android.os.Parcel;
import android.os.Parcelable;

class OffsetData implements Parcelable {

	double horizontalOffset;
	double horizontalAngle;
	
	double verticalOffset ;
    double verticalAngle ;
	
	@Override
	  public int describeContents() {
	    // Zero means the parcel holds no file descriptors.
	    return 0;
	  }

	  @Override
	  public void writeToParcel(Parcel dest, int flags) {
	    dest.writeDouble(horizontalOffset);
	    dest.writeDouble(horizontalAngle);
	    dest.writeDouble(verticalOffset);
	    dest.writeDouble(verticalAngle);
	  }

	  // constructor that takes a Parcel and gives you an object populated with its values
	  protected OffsetData(Parcel in) {
		  horizontalOffset = in.readDouble();
		  horizontalAngle = in.readDouble();
		  verticalOffset = in.readDouble();
		  verticalAngle = in.readDouble();
	  }
	  
	  // empty constructor
	  protected OffsetData() {
	  }
	  



	  /**
	   * Android looks up this static CREATOR to rebuild instances through the Parcel constructor.
	   */
	  public static final Parcelable.Creator<OffsetData> CREATOR
	            = new Parcelable.Creator<OffsetData>() {
	        @Override
	        public OffsetData createFromParcel(Parcel in) {
	            return new OffsetData(in);
	        }

	        @Override
	        public OffsetData[] newArray(int size) {
	            return new OffsetData[size];
	        }
	    };
	
	
}
