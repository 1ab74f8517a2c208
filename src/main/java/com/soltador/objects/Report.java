/*
 * Report bound to a single Machine, kept in this class's own field and returned by getMachine. The
 * machine is parceled after all superclass data. A static factory builds a filled sample report,
 * and two overrides decide database writes: modify only when an as-found result exists, insert
 * when the id is still 0.
 */
package com.soltador.objects;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.ValueFormatter;

import java.util.Date;

public class Report extends CommonReport<Machine> {

    public static final Parcelable.Creator<Report> CREATOR = new Parcelable.Creator<Report>() {
        public Report createFromParcel(Parcel in) {
            return new Report(in);
        }

        public Report[] newArray(int size) {
            return new Report[size];
        }
    };
    private Machine machine;

    public Report() {
        super();
        setCompany(new Company());
        // The inner assignment fills the field and setMachine then stores the same object, so the
        // field holds a new Machine either way.
        setMachine(machine = new Machine());
        // A new report starts dated now, unread and in the system default display unit.
        setDate(new Date());
        setUnread(true);
        setDisplayUnit(ValueFormatter.DisplayUnit.SYSTEM_DEFAULT);
    }

    /**
     * The superclass constructor calls setMachine, which keeps the machine in the local field, so
     * getMachine returns it.
     */
    public Report(Company company, Machine machine) {
        super(company, machine);
    }

    public Report(Parcel in) {
        super(in);
        // Read after super(in) because writeToParcel writes the machine after the superclass data.
        machine = in.readParcelable(Machine.class.getClassLoader());
    }

    public Report(Cursor cursor) {
        super(cursor);
    }

    /**
     * Builds an in-memory sample with fixed values and stores nothing; it writes straight to
     * m.machine, which the no-arg constructor filled.
     */
    public static Report setupFakeMeasurementsWithManagedObjectContext() {

        Report m = new Report();
        m.setUnread(false);
        m.setName("Test 3");
        m.setNotes("Test notes for third report.");
        m.setDate(new Date());
        m.setSerialDeviceUnitS("10075");
        m.setSerialDeviceUnitM("10076");
        m.setDisplayUnit(ValueFormatter.DisplayUnit.IMPERIAL_THOU);
        m.setUsesGap(true);

        m.setCompany(new Company("Foo company", "Sam Tester"));
        m.machine.setCouplingDiameter(0.114);
        m.machine.setLengthSToC(0.1);
        m.machine.setLengthCToM(0.1);
        m.machine.setLengthMToF1(0.2);
        m.machine.setLengthF1ToF2(0.3);

        m.machine.setAcceptableOffsetTolerance(0.00013);
        m.machine.setAcceptableAngleTolerance(0.001);
        m.machine.setExcellentOffsetTolerance(0.00006);
        m.machine.setExcellentAngleTolerance(0.0006);
        m.machine.setToleranceRpm("0000-1000");
        return m;
    }

    @Override
    public Machine getMachine() {
        return machine;
    }

    public void setMachine(Machine machine) {
        this.machine = machine;
    }

    @Override
    public boolean shouldWeModifyDb() {
        // A null as-found result means there is nothing to store.
        return getResultAsFound() != null;
    }

    @Override
    public boolean shouldWeUseInsert() {
        // An id of 0 is taken as not yet stored, so an insert is chosen; any other id returns
        // false.
        return 0L == getId();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(machine, flags);
    }
}
