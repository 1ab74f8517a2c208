package com.soltador.objects;

import android.content.ContentValues;
import android.os.Parcelable;

/**
 * Define the methods common to the measurement result types, such as {@linkplain MeasurementResult}
 *
 */
public interface IMeasurementResult extends Parcelable {

    /**
     * Database row id of the result.
     */
    public long getId();

    public void setId(long id);

    public String getImageData();

    public void setImageData(String imageData);

    public ContentValues getValues();
}
