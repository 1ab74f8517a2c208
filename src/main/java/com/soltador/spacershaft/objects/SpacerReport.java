/*
 * Ties a SpacerMachine to a report and stores that machine's settings in the report's own row.
 * Reading mirrors writing: the Cursor constructor builds the machine from the same row, and
 * getValues flattens the machine's fields into report columns or nulls them when there is no
 * machine. In a parcel the machine follows the base report data, and shouldWeModifyDb and
 * shouldWeUseInsert decide whether and how the row is saved.
 */
package com.soltador.spacershaft.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.objects.CommonReport;
import com.soltador.objects.Company;
import com.soltador.utilities.ValueFormatter;

import java.util.Date;

public class SpacerReport extends CommonReport<SpacerMachine> {

    /**
     * Rebuilds reports from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<SpacerReport> CREATOR = new Parcelable.Creator<SpacerReport>() {

        @Override
        public SpacerReport createFromParcel(Parcel source) {

            return new SpacerReport(source);
        }

        @Override
        public SpacerReport[] newArray(int size) {

            return new SpacerReport[size];
        }
    };
    /**
     * Kept here and returned by the getMachine and setMachine overrides.
     */
    private SpacerMachine machine;

    public SpacerReport(Company c, SpacerMachine s) {

        super(c, s);
    }

    public SpacerReport(Parcel parcel) {

        super(parcel);

        // Read after the base fields to match writeToParcel; the SpacerMachine class loader lets
        // Android find the machine's CREATOR.
        this.machine = parcel.readParcelable(SpacerMachine.class.getClassLoader());
    }

    public SpacerReport(Cursor inRowData) {

        super(inRowData);

        // The machine is read from the report's own row, so machine columns are expected alongside
        // the report columns.
        this.setMachine(new SpacerMachine(inRowData));
    }

    /**
     * Builds a blank report: empty company, a default machine with coupling length 0.2 and angle
     * tolerance 0.0008, the current date, unread, system-default units.
     */
    public SpacerReport() {

        setCompany(new Company());
        this.setMachine(new SpacerMachine());
        this.setDate(new Date());
        this.setUnread(true);
        this.setDisplayUnit(ValueFormatter.DisplayUnit.SYSTEM_DEFAULT);
    }

    /**
     * Returns a filled sample report built on the blank one above, so machine values not set here
     * keep what the default constructor gave, and the angle tolerance 0.001 replaces 0.0008.
     */
    public static SpacerReport setupFakeMeasurementsWithManagedObjectContext() {
        SpacerReport testReport = new SpacerReport();
        testReport.setUnread(false);
        testReport.setName("Test 3");
        testReport.setNotes("Test notes for third report.");
        testReport.setDate(new Date());
        testReport.setSerialDeviceUnitS("10075");
        testReport.setSerialDeviceUnitM("10076");
        testReport.setDisplayUnit(ValueFormatter.DisplayUnit.IMPERIAL_THOU);
        testReport.setUsesGap(true);

        testReport.setCompany(new Company("Foo company", "Jane Doe"));

        testReport.getMachine().setCouplingDiameter(0.114);
        testReport.getMachine().setLengthSToC(0.1);
        testReport.getMachine().setLengthCToM(0.1);
        testReport.getMachine().setLengthCoupling(0.1);
        testReport.getMachine().setLengthMToF1(0.2);
        testReport.getMachine().setLengthF1ToF2(0.3);
        testReport.getMachine().setAcceptableOffsetTolerance(0.00013);
        testReport.getMachine().setAcceptableAngleTolerance(0.001);
        testReport.getMachine().setExcellentOffsetTolerance(0.00006);
        testReport.getMachine().setExcellentAngleTolerance(0.0006);
        testReport.getMachine().setToleranceRpm("0000-1000");

        return testReport;
    }

    @Override
    public SpacerMachine getMachine() {
        return this.machine;
    }

    @Override
    public void setMachine(SpacerMachine newMachine) {
        this.machine = newMachine;
    }

    @Override
    public boolean shouldWeModifyDb() {

        // Saving is requested only when an as-found result is present.
        return this.getResultAsFound() != null;
    }

    /**
     * Any id other than 0, negative ones included, returns false, so the insert path is not taken.
     */
    @Override
    public boolean shouldWeUseInsert() {

        // ID == 0 means insert
        return (0 == this.getId());
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        super.writeToParcel(out, flags);

        // Written last so the Parcel constructor reads the machine after the base report data.
        out.writeParcelable(this.machine, flags);
    }

    @Override
    public ContentValues getValues() {

        // Report columns come from the base class; the machine's columns are added on top.
        ContentValues contentValues = super.getValues();

        SpacerMachine machine = this.getMachine();
        if (machine != null) {

            contentValues.put("softfootcheckperformed", machine.isSoftFootCheckPerformed());
            contentValues.put("acceptableangletolerance", machine.getAcceptableAngleTolerance());
            contentValues.put("acceptableoffsettolerance", machine.getAcceptableOffsetTolerance());
            contentValues.put("couplingdiameter", machine.getCouplingDiameter());
            contentValues.put("excellentangletolerance", machine.getExcellentAngleTolerance());
            contentValues.put("lengthstoc", this.getMachine().getLengthSToC());
            // Stored as lengthcoupling, which SpacerMachine's cursor constructor also accepts, so
            // the coupling length comes back when the report row is read.
            contentValues.put("lengthcoupling", this.getMachine().getLengthCoupling());
            contentValues.put("lengthctom", this.getMachine().getLengthCToM());
            contentValues.put("lengthmtof1", this.getMachine().getLengthMToF1());
            contentValues.put("lengthf1tof2", this.getMachine().getLengthF1ToF2());
            contentValues.put("tolerancerpm", machine.getToleranceRpm());
            contentValues.put("machineid", machine.getMachineId());
            contentValues.put("machineUuid", machine.getMachineUuid());
            contentValues.put("photodata", machine.getPhotoData());
            contentValues.put("thermalgrowthverticaloffset", machine.getThermalGrowthVerticalOffset());
            contentValues.put("thermalgrowthhorizontaloffset", machine.getThermalGrowthHorizontalOffset());
            contentValues.put("thermalgrowthverticalangle", machine.getThermalGrowthVerticalAngle());
            contentValues.put("thermalgrowthhorizontalangle", machine.getThermalGrowthHorizontalAngle());

        } else {

            // Explicit nulls keep every machine column in the values, so an update sets them to
            // NULL instead of leaving old data.
            contentValues.putNull("softfootcheckperformed");
            contentValues.putNull("acceptableangletolerance");
            contentValues.putNull("acceptableoffsettolerance");
            contentValues.putNull("couplingdiameter");
            contentValues.putNull("excellentangletolerance");
            contentValues.putNull("lengthstoc");
            contentValues.putNull("lengthcoupling");
            contentValues.putNull("lengthctom");
            contentValues.putNull("lengthmtof1");
            contentValues.putNull("lengthf1tof2");
            contentValues.putNull("tolerancerpm");
            contentValues.putNull("machineid");
            contentValues.putNull("machineUuid");
            contentValues.putNull("photodata");
            contentValues.putNull("thermalgrowthverticaloffset");
            contentValues.putNull("thermalgrowthhorizontaloffset");
            contentValues.putNull("thermalgrowthverticalangle");
            contentValues.putNull("thermalgrowthhorizontalangle");
        }

        return contentValues;
    }

}
