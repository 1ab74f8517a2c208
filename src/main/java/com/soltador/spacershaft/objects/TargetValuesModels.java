/*
 * Groups eight angles as boxed Doubles: A and B, vertical and horizontal, once as found and once
 * as corrected. Getters return exactly what the setters stored, with no checks, and every field
 * starts null until set.
 */
package com.soltador.spacershaft.objects;

public class TargetValuesModels {

    /**
     * The four as-found values; each is null until its setter runs, and unboxing a null into a
     * double throws NullPointerException.
     */
    private Double vertical_Aangle_asFound;
    private Double vertical_Bangle_asFound;
    private Double horizontial_Aangle_asFound;
    private Double horizontial_Bangle_asFound;
    /**
     * The same four angles after correction, under the same null rule.
     */
    private Double vertical_Aangle_asCorrected;
    private Double vertical_Bangle_asCorrected;
    private Double horizontial_Aangle_asCorrected;
    private Double horizontial_Bangle_asCorrected;


    /**
     * May return null when no value has been set.
     */
    public Double getVertical_Aangle_asFound() {
        return vertical_Aangle_asFound;
    }

    /**
     * Accepts null, which returns the field to its unset state.
     */
    public void setVertical_Aangle_asFound(Double vertical_Aangle_asFound) {
        this.vertical_Aangle_asFound = vertical_Aangle_asFound;
    }

    public Double getVertical_Bangle_asFound() {
        return vertical_Bangle_asFound;
    }

    public void setVertical_Bangle_asFound(Double vertical_Bangle_asFound) {
        this.vertical_Bangle_asFound = vertical_Bangle_asFound;
    }

    public Double getHorizontial_Aangle_asFound() {
        return horizontial_Aangle_asFound;
    }

    public void setHorizontial_Aangle_asFound(Double horizontial_Aangle_asFound) {
        this.horizontial_Aangle_asFound = horizontial_Aangle_asFound;
    }

    public Double getHorizontial_Bangle_asFound() {
        return horizontial_Bangle_asFound;
    }

    public void setHorizontial_Bangle_asFound(Double horizontial_Bangle_asFound) {
        this.horizontial_Bangle_asFound = horizontial_Bangle_asFound;
    }

    public Double getVertical_Aangle_asCorrected() {
        return vertical_Aangle_asCorrected;
    }

    public void setVertical_Aangle_asCorrected(Double vertical_Aangle_asCorrected) {
        this.vertical_Aangle_asCorrected = vertical_Aangle_asCorrected;
    }

    public Double getVertical_Bangle_asCorrected() {
        return vertical_Bangle_asCorrected;
    }

    public void setVertical_Bangle_asCorrected(Double vertical_Bangle_asCorrected) {
        this.vertical_Bangle_asCorrected = vertical_Bangle_asCorrected;
    }

    public Double getHorizontial_Aangle_asCorrected() {
        return horizontial_Aangle_asCorrected;
    }

    public void setHorizontial_Aangle_asCorrected(Double horizontial_Aangle_asCorrected) {
        this.horizontial_Aangle_asCorrected = horizontial_Aangle_asCorrected;
    }

    public Double getHorizontial_Bangle_asCorrected() {
        return horizontial_Bangle_asCorrected;
    }

    public void setHorizontial_Bangle_asCorrected(Double horizontial_Bangle_asCorrected) {
        this.horizontial_Bangle_asCorrected = horizontial_Bangle_asCorrected;
    }
}
