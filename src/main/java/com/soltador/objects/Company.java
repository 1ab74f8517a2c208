/*
 * Holds a company name, operator and logo filename and carries them through a Parcel. The Parcel
 * constructor reads the three strings in the order writeToParcel writes them: company, operator,
 * then logo filename. CREATOR lets Parcel readers such as readParcelable rebuild instances.
 */
package com.soltador.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Company implements Parcelable {
    private String company;
    private String operator;
    private String logoFilename;

    public Company() {
    }

    /**
     * Leaves the logo filename null.
     */
    public Company(String pCompany, String pOperator) {
        this(pCompany, pOperator, null);
    }

    public Company(String pCompany, String pOperator, String pLogoFilename) {
        company = pCompany;
        operator = pOperator;
        logoFilename = pLogoFilename;
    }

    /**
     * The read order must match writeToParcel; swapping two of these lines would swap those fields
     * on every parcel round trip.
     */
    public Company(Parcel in) {
        company = in.readString();
        operator = in.readString();
        logoFilename = in.readString();
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String pCompany) {
        company = pCompany;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String pOperator) {
        operator = pOperator;
    }

    public String getLogoFilename() {
        return logoFilename;
    }

    public void setLogoFilename(String pLogoFilename) {
        logoFilename = pLogoFilename;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(operator);
        dest.writeString(logoFilename);
    }

    /**
     * Parcel readers look up this static field by name to create Company objects and arrays.
     */
    public static final Parcelable.Creator<Company> CREATOR = new Parcelable.Creator<Company>() {
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

}
