/*
 * Holds one machine's alignment settings and moves them between memory, database rows and Android
 * parcels. Those settings are tolerance limits, shaft lengths and heights, materials, eight
 * temperatures, target and thermal growth values, and two report ids. A new object starts from
 * defaultValues, a copy takes every field from another Machine, a loaded one is filled from the
 * current Cursor row, and a passed one is rebuilt from a Parcel. getValues turns the fields back
 * into a ContentValues map under the column names the Cursor constructor reads. writeToParcel
 * writes values in the exact order the Parcel constructor reads them back. All four construction
 * paths set state through the plain setters below, so a setter with side effects, such as the
 * logging one, runs on every path.
 */
package com.soltador.objects;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Comparable is typed to String, not to Machine, so compareTo weighs this machine's machineId
 * against a bare tag string rather than against another Machine.
 */
public class Machine extends OrmObject implements Parcelable, Comparable<String> {
    /**
     * Row id, set only through setId. The copy constructor carries it over, but writeToParcel and
     * getValues leave it out, so a Machine rebuilt from a Parcel does not get the sender's id from
     * the parcel.
     */
    private long _id;
    /**
     * Written and read under the column "couplingID". Like _id, it is not part of the Parcel
     * written by writeToParcel.
     */
    private String couplingId;
    private String machineUuid;
    /**
     * Stored under the column "tagUUID" and carried in the Parcel as its second string, right
     * after machineUuid.
     */
    private String rawTag;
    private String photoData;
    /**
     * getValues saves the acceptable tolerances as "toleranceAngle" and "toleranceOffset". The two
     * excellent tolerances get no column there and travel only through the copy constructor and
     * the Parcel.
     */
    private double acceptableAngleTolerance;
    private double excellentAngleTolerance;
    private double acceptableOffsetTolerance;
    private double excellentOffsetTolerance;
    private double couplingDiameter;
    /**
     * Both booleans use one name for getter and setter, told apart by arguments: usesChocks()
     * reads and usesChocks(boolean) writes, and the same holds for usesGap.
     */
    private boolean usesChocks;
    private boolean usesGap;
    /**
     * getValues saves these four thermal growth values into the target* columns, and the Cursor
     * constructor loads those columns into both the thermal growth and the target fields.
     */
    private double thermalGrowthHorizontalAngle;
    private double thermalGrowthHorizontalOffset;
    private double thermalGrowthVerticalAngle;
    private double thermalGrowthVerticalOffset;

    /**
     * Key used by compareTo. While it is null or empty, every comparison returns 0.
     */
    private String machineId;
    /**
     * Instance field: each Machine keeps its own soft foot flag, set directly or through the
     * Parcel, Cursor or copy constructors.
     */
    public boolean softFootCheckPerformed;
    private double lengthSToC;
    private double lengthCToM;
    private double lengthF1ToF2;

    /**
     * Kept as its own span but saved only inside the combined column "lengthCToMF1", which holds
     * lengthCToM plus this value. The Cursor constructor subtracts lengthCToM again when it reads
     * that column.
     */
    private double lengthMToF1;
    /**
     * Starts at 0.0 in defaultValues and is saved under "lengthStoM". It is the last value in the
     * Parcel, so a field added after it must be written and read after it on both sides.
     */
    private double lengthStoM;
    /**
     * Its default is derived rather than fixed: defaultValues sets it to lengthCToM + lengthMToF1,
     * so that call must come after those two are set.
     */
    private double lengthCToSf2;
    private double lengthSf1ToSf2;
    /**
     * Position in the rpm band table that the Cursor constructor uses when no "tolerancerpm"
     * column exists. getValues saves this index, not the rpm text.
     */
    private int toleranceIndex;
    /**
     * Rpm band label such as "1000-2000". It is read from a "tolerancerpm" column when one exists,
     * and otherwise looked up from toleranceIndex.
     */
    private String toleranceRpm;

    /**
     * When loaded from a Cursor, these target fields come from the same columns as the thermal
     * growth values. getValues reads only targetHorizontalOffset, for its log line, and saves none
     * of the four.
     */
    private double targetHorizontalAngle;
    private double targetHorizontalOffset;
    private double targetVerticalAngle;
    private double targetVerticalOffset;

    /**
     * Material labels, "NONE" by default. materialS maps to the column "stationaryMaterial" and
     * materialM to "movableMaterial".
     */
    private String materialS;
    private String materialM;
    /**
     * Eight temperatures, each mapped to a snake_case column such as "ndes_high_temperature". All
     * of them start at 293.15 in defaultValues.
     */
    private double NdeSHighTemp;
    private double DeSHighTemp;
    private double DeMHighTemp;
    private double NdeMHighTemp;
    private double NdeSLowTemp;
    private double DeSLowTemp;
    private double DeMLowTemp;
    private double NdeMLowTemp;
    private double heightS;
    private double heightM;
    /**
     * These eight horizontal and vertical values are copied and parcelled, but getValues writes no
     * column for them and the Cursor constructor reads none, so they do not reach a database row
     * through this class.
     */
    private double ndesHorizontal;
    private double desHorizontal;
    private double demHorizontal;
    private double ndemHorizontal;
    private double ndesVertical;
    private double desVertical;
    private double demVertical;
    private double ndemVertical;

    /**
     * Report ids start at 0 in defaultValues. They travel through the copy constructor and the
     * Parcel but not through getValues.
     */
    private long hotReportId;
    private long coldReportId;

    @Override
    public int compareTo(String otherTag) {
        if(machineId != null && machineId.length() > 0) {
            return machineId.compareTo(otherTag);
        }
        else{
            return 0;
        }
    }

    public String getCouplingId() {
        return couplingId;
    }

    public void setCouplingId(String couplingId) {
        this.couplingId = couplingId;
    }

    public String getRawTag() {
        return rawTag;
    }

    public void setRawTag(String rawTag) {
        this.rawTag = rawTag;
    }

    public boolean usesChocks() {
        return usesChocks;
    }

    public void usesChocks(boolean usesChocks) {
        this.usesChocks = usesChocks;
    }

    public boolean usesGap() {
        return usesGap;
    }

    public void usesGap(boolean usesGap) {
        this.usesGap = usesGap;
    }

    public double getTargetHorizontalAngle() {
        return targetHorizontalAngle;
    }

    public void setTargetHorizontalAngle(double targetHorizontalAngle) {
        this.targetHorizontalAngle = targetHorizontalAngle;
    }

    public double getTargetHorizontalOffset() {
        return targetHorizontalOffset;
    }

    public void setTargetHorizontalOffset(double targetHorizontalOffset) {
        // Logs each new value at debug level under the "MachineCoupling" tag, so every constructor
        // that calls this setter also writes a log line here.
        Log.d("MachineCoupling", "@Machine @setTargetHorizontalOffset " + targetHorizontalOffset);
        this.targetHorizontalOffset = targetHorizontalOffset;
    }

    public double getTargetVerticalAngle() {
        return targetVerticalAngle;
    }

    public void setTargetVerticalAngle(double targetVerticalAngle) {
        this.targetVerticalAngle = targetVerticalAngle;
    }

    public double getTargetVerticalOffset() {
        return targetVerticalOffset;
    }

    public void setTargetVerticalOffset(double targetVerticalOffset) {
        this.targetVerticalOffset = targetVerticalOffset;
    }

    /**
     * Fills every field from defaultValues, so a fresh Machine has working tolerances and lengths
     * rather than Java zero values. The Cursor and Parcel constructors do not call defaultValues
     * themselves.
     */
    public Machine() {
        super();
        defaultValues();
    }

    /**
     * Copies field by field through the setters. The soft foot flag is copied like the other
     * fields.
     */
    public Machine(Machine machine){
        // Hands the source to the OrmObject copy constructor first; every field declared in
        // Machine is then copied below through its setter.
        super(machine);
        // defaultValues is not called here because each field is taken from the source. String
        // fields end up sharing references with the source, and since Java Strings cannot change,
        // later edits on one object do not show in the other.
        setId(machine.getId());
        setCouplingId(machine.getCouplingId());
        setRawTag(machine.getRawTag());
        setAcceptableAngleTolerance(machine.getAcceptableAngleTolerance());
        setExcellentAngleTolerance(machine.getExcellentAngleTolerance());
        setAcceptableOffsetTolerance(machine.getAcceptableOffsetTolerance());
        setExcellentOffsetTolerance(machine.getExcellentOffsetTolerance());
        setToleranceIndex(machine.getToleranceIndex());
        setToleranceRpm(machine.getToleranceRpm());
        setSoftFootCheckPerformed(machine.isSoftFootCheckPerformed());
        setCouplingDiameter(machine.getCouplingDiameter());
        setMachineId(machine.getMachineId());
        setMachineUuid(machine.getMachineUuid());
        setTargetHorizontalAngle(machine.getTargetHorizontalAngle());
        // This log line sits between the horizontal angle and offset setters; the offset setter
        // then logs its own value.
        Log.d("MachineCoupling", "@Machine @TobeCloned");
        setTargetHorizontalOffset(machine.getTargetHorizontalOffset());
        setTargetVerticalAngle(machine.getTargetVerticalAngle());
        setTargetVerticalOffset(machine.getTargetVerticalOffset());
        setThermalGrowthVerticalOffset(machine.getThermalGrowthVerticalOffset());
        setThermalGrowthVerticalAngle(machine.getThermalGrowthVerticalAngle());
        setThermalGrowthHorizontalOffset(machine.getThermalGrowthHorizontalOffset());
        setThermalGrowthHorizontalAngle(machine.getThermalGrowthHorizontalAngle());
        setLengthCToM(machine.getLengthCToM());
        setLengthF1ToF2(machine.getLengthF1ToF2());
        setLengthMToF1(machine.getLengthMToF1());
        setLengthSToC(machine.getLengthSToC());
        setPhotoData(machine.getPhotoData());
        usesChocks(machine.usesChocks());
        usesGap(machine.usesGap());
        setHeightS(machine.getHeightS());
        setHeightM(machine.getHeightM());
        setLengthCToSf2(machine.getLengthCToSf2());
        setLengthSf1ToSf2(machine.getLengthSf1ToSf2());
        setNdeSHighTemp(machine.getNdeSHighTemp());
        setDeSHighTemp(machine.getDeSHighTemp());
        setDeMHighTemp(machine.getDeMHighTemp());
        setNdeMHighTemp(machine.getNdeMHighTemp());
        setNdeSLowTemp(machine.getNdeSLowTemp());
        setDeSLowTemp(machine.getDeSLowTemp());
        setDeMLowTemp(machine.getDeMLowTemp());
        setNdeMLowTemp(machine.getNdeMLowTemp());
        setMaterialS(machine.getMaterialS());
        setMaterialM(machine.getMaterialM());
        setNdesVertical(machine.getNdesVertical());
        setDesVertical(machine.getDesVertical());
        setDemVertical(machine.getDemVertical());
        setNdemVertical(machine.getNdemVertical());
        setNdesHorizontal(machine.getNdesHorizontal());
        setDesHorizontal(machine.getDesHorizontal());
        setDemHorizontal(machine.getDemHorizontal());
        setNdemHorizontal(machine.getNdemHorizontal());
        setHotReportId(machine.getHotReportId());
        setColdReportId(machine.getColdReportId());
        setLengthStoM(machine.getLengthStoM());
    }

    /**
     * Fills fields from the row the cursor currently points at, so the caller must move the cursor
     * to a row first. Every column is optional: getColumnIndex returns -1 for an absent name and
     * the matching setter is then skipped. Skipped fields keep whatever the superclass constructor
     * and Java defaults left, since defaultValues is not called here.
     */
    public Machine(Cursor cursor) {
        super(cursor);
        try {
            //toolbox id of coupling
            int couplingIdIndex = cursor.getColumnIndex("couplingID");
            if (couplingIdIndex > -1) {
                setCouplingId(cursor.getString(couplingIdIndex));
            }

            //raw tag value
            int tagUuidIndex = cursor.getColumnIndex("tagUUID");
            if (tagUuidIndex > -1) {
                setRawTag(cursor.getString(tagUuidIndex));
            }

            //height of movable (machine under review)
            int heightMIndex = cursor.getColumnIndex("heightShaftM");
            if (heightMIndex > -1) {
                setHeightM(cursor.getDouble(heightMIndex));
            }

            //height of stationary (standard, immovable machine)
            int heightSIndex = cursor.getColumnIndex("heightShaftS");
            if (heightSIndex > -1) {
                setHeightS(cursor.getDouble(heightSIndex));
            }

            //coupling diameter
            int couplingDiameterIndex = cursor.getColumnIndex("couplingDiameter");
            if (couplingDiameterIndex > -1) {
                setCouplingDiameter(cursor.getDouble(couplingDiameterIndex));
            }

            //length from machine under test to coupling (m)
            int lengthCToMIndex = cursor.getColumnIndex("lengthCToMU");
            if (lengthCToMIndex > -1) {
                setLengthCToM(cursor.getDouble(lengthCToMIndex));
            }
            // Fallback for a lowercase column name, used only when "lengthCToMU" is absent, so the
            // camelCase column wins when both exist. The next three lengths follow the same
            // pattern.
            int tLengthCToMIndex = cursor.getColumnIndex("lengthctom");
            if (lengthCToMIndex < 0 && tLengthCToMIndex > -1){
                setLengthCToM(cursor.getDouble(tLengthCToMIndex));
            }

            //length f1 to machine under test (m)
            int lengthMToF1 = cursor.getColumnIndex("lengthCToMF1");
            if (lengthMToF1 > -1) {
                setLengthMToF1(cursor.getDouble(lengthMToF1) - getLengthCToM());
            }
            // The lowercase column already holds the span alone and is taken as it is, with no
            // subtraction.
            int tLengthMToF1Index = cursor.getColumnIndex("lengthmtof1");
            if (lengthMToF1 < 0 && tLengthMToF1Index > -1) {
                setLengthMToF1(cursor.getDouble(tLengthMToF1Index));
            }

            //length f1 to f2 (m)
            int lengthF1ToF2 = cursor.getColumnIndex("lengthMF1ToMF2");
            if (lengthF1ToF2 > -1) {
                setLengthF1ToF2(cursor.getDouble(lengthF1ToF2));
            }
            int tLengthF1ToF2Index = cursor.getColumnIndex("lengthf1tof2");
            if (lengthF1ToF2 < 0 && tLengthF1ToF2Index > -1){
                setLengthF1ToF2(cursor.getDouble(tLengthF1ToF2Index));
            }

            //length c to stationary (m)
            int lengthSToC = cursor.getColumnIndex("lengthSUToC");
            if (lengthSToC > -1) {
                setLengthSToC(cursor.getDouble(lengthSToC));
            }
            int tLengthSToCIndex = cursor.getColumnIndex("lengthstoc");
            if (lengthSToC < 0 && tLengthSToCIndex > -1){
                setLengthSToC(cursor.getDouble(tLengthSToCIndex));
            }

            //length coupling to sf2 (m)
            int lengthCToSf2 = cursor.getColumnIndex("lengthSF2ToC");
            if (lengthCToSf2 > -1) {
                setLengthCToSf2(cursor.getDouble(lengthCToSf2));
            }

            //length sf1 to sf2 (m)
            int lengthSf1ToSf2 = cursor.getColumnIndex("lengthSF1ToSF2");
            if (lengthSf1ToSf2 > -1) {
                setLengthSf1ToSf2(cursor.getDouble(lengthSf1ToSf2));
            }

            //location of coupling (latitude)
            cursor.getColumnIndex("locationLatitude");

            //location of coupling (longitude)
            cursor.getColumnIndex("locationLongitude");

            //location of coupling (human readable)
            cursor.getColumnIndex("locationName");

            //toolbox id of machine under review
            int machineIdIndex = cursor.getColumnIndex("machineid");
            if (machineIdIndex > -1) {
                setMachineId(cursor.getString(machineIdIndex));
            }

            //uuid of machine under review
            int machineUuidIndex = cursor.getColumnIndex("machineUuid");
            if (machineUuidIndex > -1) {
                setMachineUuid(cursor.getString(machineUuidIndex));
            }

            //toolbox id of movable object
            cursor.getColumnIndex("movableID");

            //material of movable object
            int movableMaterialIndex = cursor.getColumnIndex("movableMaterial");
            if (movableMaterialIndex > -1) {
                setMaterialM(cursor.getString(movableMaterialIndex));
            }

            //notes about coupling
            cursor.getColumnIndex("notes");

            //serialized photo data
            int photoDataIndex = cursor.getColumnIndex("photodata");
            if (photoDataIndex > -1) {
                setPhotoData(cursor.getString(photoDataIndex));
            }

            //toolbox id of stationary object
            cursor.getColumnIndex("stationaryID");

            //material of stationary object
            int stationaryMaterialIndex = cursor.getColumnIndex("stationaryMaterial");
            if (stationaryMaterialIndex > -1) {
                setMaterialS(cursor.getString(stationaryMaterialIndex));
            }

            //target horizontal angle
            int targetHorizontalAngleIndex = cursor.getColumnIndex("targetHorizontalAngle");
            // One column feeds two fields: thermal growth and target both get the stored value.
            // This mirrors getValues, which saves thermal growth under this target column.
            if (targetHorizontalAngleIndex > -1) {
                setThermalGrowthHorizontalAngle(cursor.getDouble(targetHorizontalAngleIndex));
                setTargetHorizontalAngle(cursor.getDouble(targetHorizontalAngleIndex));
            }
            // Unlike the length fallbacks, this lowercase column is read whether or not the target
            // column exists. When present, it overwrites the thermal growth value set just above,
            // while the target field keeps the target column's value. The other three pairs below
            // work the same way.
            int tGrowthHorizontalAngleIndex = cursor.getColumnIndex("thermalgrowthhorizontalangle");
            if (tGrowthHorizontalAngleIndex > -1){
                setThermalGrowthHorizontalAngle(cursor.getDouble(tGrowthHorizontalAngleIndex));
            }

            //target horizontal offset
            int targetHorizontalOffsetIndex = cursor.getColumnIndex("targetHorizontalOffset");
            if (targetHorizontalOffsetIndex > -1) {
                setThermalGrowthHorizontalOffset(cursor.getDouble(targetHorizontalOffsetIndex));
                setTargetHorizontalOffset(cursor.getDouble(targetHorizontalOffsetIndex));
            }
            int tGrowthHorizontalOffsetIndex = cursor.getColumnIndex("thermalgrowthhorizontaloffset");
            if (tGrowthHorizontalOffsetIndex > -1){
                setThermalGrowthHorizontalOffset(cursor.getDouble(tGrowthHorizontalOffsetIndex));
            }

            //target vertical angle
            int targetVerticalAngleIndex = cursor.getColumnIndex("targetVerticalAngle");
            if (targetVerticalAngleIndex > -1) {
                setThermalGrowthVerticalAngle(cursor.getDouble(targetVerticalAngleIndex));
                setTargetVerticalAngle(cursor.getDouble(targetVerticalAngleIndex));
            }
            int tGrowthVerticalAngleIndex = cursor.getColumnIndex("thermalgrowthverticalangle");
            if (tGrowthVerticalAngleIndex > -1){
                setThermalGrowthVerticalAngle(cursor.getDouble(tGrowthVerticalAngleIndex));
            }

            //target vertical offset
            int targetVerticalOffsetIndex = cursor.getColumnIndex("targetVerticalOffset");
            if (targetVerticalOffsetIndex > -1) {
                setThermalGrowthVerticalOffset(cursor.getDouble(targetVerticalOffsetIndex));
                setTargetVerticalOffset(cursor.getDouble(targetVerticalOffsetIndex));
            }
            int tGrowthVerticalOffsetIndex = cursor.getColumnIndex("thermalgrowthverticaloffset");
            if (tGrowthVerticalOffsetIndex > -1){
                setThermalGrowthVerticalOffset(cursor.getDouble(tGrowthVerticalOffsetIndex));
            }

            // The eight temperature columns, and "lengthStoM" after them, have no lowercase
            // fallback.
            int NdeSHighIndex = cursor.getColumnIndex("ndes_high_temperature");
            if (NdeSHighIndex > -1) {
                setNdeSHighTemp(cursor.getDouble(NdeSHighIndex));
            }

            int DeSHighIndex = cursor.getColumnIndex("des_high_temperature");
            if (DeSHighIndex > -1) {
                setDeSHighTemp(cursor.getDouble(DeSHighIndex));
            }

            int DeMHighIndex = cursor.getColumnIndex("dem_high_temperature");
            if (DeMHighIndex > -1) {
                setDeMHighTemp(cursor.getDouble(DeMHighIndex));
            }

            int NdeMHighIndex = cursor.getColumnIndex("ndem_high_temperature");
            if (NdeMHighIndex > -1) {
                setNdeMHighTemp(cursor.getDouble(NdeMHighIndex));
            }

            int NdeSLowIndex = cursor.getColumnIndex("ndes_low_temperature");
            if (NdeSLowIndex > -1) {
                setNdeSLowTemp(cursor.getDouble(NdeSLowIndex));
            }

            int DeSLowIndex = cursor.getColumnIndex("des_low_temperature");
            if (DeSLowIndex > -1) {
                setDeSLowTemp(cursor.getDouble(DeSLowIndex));
            }

            int DeMLowIndex = cursor.getColumnIndex("dem_low_temperature");
            if (DeMLowIndex > -1) {
                setDeMLowTemp(cursor.getDouble(DeMLowIndex));
            }

            int NdeMLowIndex = cursor.getColumnIndex("ndem_low_temperature");
            if (NdeMLowIndex > -1) {
                setNdeMLowTemp(cursor.getDouble(NdeMLowIndex));
            }

            int lengthStoMIndex = cursor.getColumnIndex("lengthStoM");
            if (lengthStoMIndex > -1){
                setLengthStoM(cursor.getDouble(lengthStoMIndex));
            }

            //tolerance rpm
            int toleranceRpmIndex = cursor.getColumnIndex("tolerancerpm");
            if (toleranceRpmIndex > -1){
                setToleranceRpm(cursor.getString(toleranceRpmIndex));
            }
            else{
                int toleranceIndexIndex = cursor.getColumnIndex("toleranceIndex");
                if(toleranceIndexIndex > -1){
                    setToleranceIndex(cursor.getInt(toleranceIndexIndex));
                    // Maps the stored index to its label; for example, index 1 gives "1000-2000"
                    // and index 6 gives "Custom". The column is read twice, once for the index and
                    // once for the lookup. An index outside 0 to 6 throws
                    // ArrayIndexOutOfBoundsException, which the catch below does not handle.
                    String[] rpms = {"0-1000", "1000-2000", "2000-3000", "3000-4000", "4000-5000", "5000-6000", "Custom"};
                    setToleranceRpm(rpms[cursor.getInt(toleranceIndexIndex)]);
                }
            }

            //tolerance angle
            int toleranceAngleIndex = cursor.getColumnIndex("toleranceAngle");
            if (toleranceAngleIndex > -1) {
                setAcceptableAngleTolerance(cursor.getDouble(toleranceAngleIndex));
            }
            else{
                int tAcceptableAngleToleranceIndex = cursor.getColumnIndex("acceptableangletolerance");
                if (tAcceptableAngleToleranceIndex > -1) {
                    setAcceptableAngleTolerance(cursor.getDouble(tAcceptableAngleToleranceIndex));
                }
            }

            //tolerance offset
            int toleranceOffsetIndex = cursor.getColumnIndex("toleranceOffset");
            if (toleranceOffsetIndex > -1) {
                setAcceptableOffsetTolerance(cursor.getDouble(toleranceOffsetIndex));
            }
            else{
                int tAcceptableOffsetToleranceIndex = cursor.getColumnIndex("acceptableoffsettolerance");
                if (tAcceptableOffsetToleranceIndex > -1){
                    setAcceptableOffsetTolerance(cursor.getDouble(tAcceptableOffsetToleranceIndex));
                }
            }

            //usesChocks
            int usesChocksIndex = cursor.getColumnIndex("usesChocks");
            // Any nonzero integer counts as true; for example, a stored 2 gives true. usesGap
            // below reads the same way, with "usegap" as its fallback column.
            if (usesChocksIndex > -1)
                usesChocks(cursor.getInt(usesChocksIndex) == 0 ? false : true);

            //usesGap
            int usesGapIndex = cursor.getColumnIndex("usesGap");
            if (usesGapIndex > -1)
                usesGap(cursor.getInt(usesGapIndex) == 0 ? false : true);
            else{
                int tUsesGapIndex = cursor.getColumnIndex("usegap");
                if (tUsesGapIndex > -1)
                    usesGap(cursor.getInt(tUsesGapIndex) == 0 ? false : true);
            }

            //soft foot check performed
            int sfCheckIndex = cursor.getColumnIndex("softfootcheckperformed");
            // Stricter than the chocks and gap columns: only exactly 1 sets the flag, so a stored
            // 2 reads as false.
            if (sfCheckIndex > -1){
                setSoftFootCheckPerformed(cursor.getInt(sfCheckIndex) == 1);
            }
        }
        catch (StaleDataException e){
            // Only a stale cursor is caught here. Fields set before the failure keep their new
            // values, the remaining columns go unread, and the trace is printed with no rethrow.
            e.printStackTrace();
        }
    }

    /**
     * Must read exactly the types and order that writeToParcel writes; each read takes the next
     * value, so a field added, dropped or moved on one side shifts every later field. With no
     * explicit super call, OrmObject's no-argument constructor runs, and the parcel carries no _id
     * or couplingId.
     */
    public Machine(Parcel parcel) {
        setMachineUuid(parcel.readString());
        setRawTag(parcel.readString());
        // Any nonzero byte reads as true, matching the 0x01 or 0x00 written for the two flags.
        usesChocks(parcel.readByte() != 0x00 ? true : false);
        usesGap(parcel.readByte() != 0x00 ? true : false);
        setMachineId(parcel.readString());
        setAcceptableAngleTolerance(parcel.readDouble());
        setExcellentAngleTolerance(parcel.readDouble());
        setAcceptableOffsetTolerance(parcel.readDouble());
        setExcellentOffsetTolerance(parcel.readDouble());
        setToleranceIndex(parcel.readInt());
        setToleranceRpm(parcel.readString());
        // The soft foot flag travels as an int rather than a byte like the two flags above; any
        // nonzero value reads as true.
        setSoftFootCheckPerformed(parcel.readInt() != 0 ? true : false);
        setCouplingDiameter(parcel.readDouble());
        setLengthCToM(parcel.readDouble());
        setLengthF1ToF2(parcel.readDouble());
        setLengthMToF1(parcel.readDouble());
        setLengthSToC(parcel.readDouble());
        setPhotoData(parcel.readString());
        Log.d("MachineCoupling", "@Machine @Parcel");
        setTargetHorizontalAngle(parcel.readDouble());
        setTargetHorizontalOffset(parcel.readDouble());
        setTargetVerticalAngle(parcel.readDouble());
        setTargetVerticalOffset(parcel.readDouble());
        // Thermal growth is read in its written order (vertical offset, horizontal offset,
        // vertical angle, horizontal angle), which differs from the horizontal-first order of the
        // target values above.
        setThermalGrowthVerticalOffset(parcel.readDouble());
        setThermalGrowthHorizontalOffset(parcel.readDouble());
        setThermalGrowthVerticalAngle(parcel.readDouble());
        setThermalGrowthHorizontalAngle(parcel.readDouble());
        setLengthCToSf2(parcel.readDouble());
        setLengthSf1ToSf2(parcel.readDouble());
        setMaterialS(parcel.readString());
        setMaterialM(parcel.readString());
        setNdeSHighTemp(parcel.readDouble());
        setDeSHighTemp(parcel.readDouble());
        setDeMHighTemp(parcel.readDouble());
        setNdeMHighTemp(parcel.readDouble());
        setNdeSLowTemp(parcel.readDouble());
        setDeSLowTemp(parcel.readDouble());
        setDeMLowTemp(parcel.readDouble());
        setNdeMLowTemp(parcel.readDouble());
        setHeightS(parcel.readDouble());
        setHeightM(parcel.readDouble());
        setNdesVertical(parcel.readDouble());
        setDesVertical(parcel.readDouble());
        setDemVertical(parcel.readDouble());
        setNdemVertical(parcel.readDouble());
        setNdesHorizontal(parcel.readDouble());
        setDesHorizontal(parcel.readDouble());
        setDemHorizontal(parcel.readDouble());
        setNdemHorizontal(parcel.readDouble());
        setHotReportId(parcel.readLong());
        setColdReportId(parcel.readLong());
        setLengthStoM(parcel.readDouble());
    }

    /**
     * Gives a working starting point to every field set here. The method is protected and not
     * final, so a subclass may override it, and the no-argument constructor then runs that
     * override.
     */
    protected void defaultValues(){
        setAcceptableAngleTolerance(.0008);
        setExcellentAngleTolerance(.00006);
        setAcceptableOffsetTolerance(.000101);
        setExcellentOffsetTolerance(.00006);
        // Index 1 and the label "1000-2000" agree with the band table in the Cursor constructor,
        // which maps index 1 to that same label.
        setToleranceIndex(1);
        setToleranceRpm("1000-2000");
        setCouplingDiameter(.1);
        setLengthSToC(.10000000149011612);//default to 4" in meters
        setLengthCToM(.10000000149011612); //default to 4" in meters
        setLengthMToF1(.20000000298023224); //default to 8" in meters
        setLengthF1ToF2(.30000001192092896); //default to 12" in meters
        // Two defaults are derived and must stay after the four length setters. lengthSf1ToSf2
        // copies lengthF1ToF2, and lengthCToSf2 is lengthCToM + lengthMToF1, about 0.1 + 0.2 =
        // 0.3.
        setLengthSf1ToSf2(getLengthF1ToF2());
        setLengthCToSf2(getLengthCToM() + getLengthMToF1());
        setMaterialS("NONE");
        setMaterialM("NONE");
        setHeightS(.02);
        setHeightM(.02);
        usesChocks(false);
        usesGap(false);
        // All eight temperatures start at the same value, so high and low readings match until one
        // is set.
        setNdeSHighTemp(293.15);
        setDeSHighTemp(293.15);
        setDeMHighTemp(293.15);
        setNdeMHighTemp(293.15);
        setNdeSLowTemp(293.15);
        setDeSLowTemp(293.15);
        setDeMLowTemp(293.15);
        setNdeMLowTemp(293.15);
        setNdesVertical(0.00);
        setDesVertical(0.00);
        setDemVertical(0.00);
        setNdemVertical(0.00);
        setNdesHorizontal(0.00);
        setDesHorizontal(0.00);
        setDemHorizontal(0.00);
        setNdemHorizontal(0.00);
        setHotReportId(0l);
        setColdReportId(0l);
        setLengthStoM(0.0);
    }

    public String getMachineId() {
        return machineId;
    }

    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    public String getMachineUuid() {
        return machineUuid;
    }

    public void setMachineUuid(String machineUuid) {
        this.machineUuid = machineUuid;
    }

    public double getAcceptableAngleTolerance() {
        return acceptableAngleTolerance;
    }

    public void setAcceptableAngleTolerance(double acceptableAngleTolerance) {
        this.acceptableAngleTolerance = acceptableAngleTolerance;
    }

    public double getExcellentAngleTolerance() {
        return excellentAngleTolerance;
    }

    public void setExcellentAngleTolerance(double excellentAngleTolerance) {
        this.excellentAngleTolerance = excellentAngleTolerance;
    }

    public double getAcceptableOffsetTolerance() {
        return acceptableOffsetTolerance;
    }

    public void setAcceptableOffsetTolerance(double acceptableOffsetTolerance) {
        this.acceptableOffsetTolerance = acceptableOffsetTolerance;
    }

    public double getExcellentOffsetTolerance() {
        return excellentOffsetTolerance;
    }

    public void setExcellentOffsetTolerance(double excellentOffsetTolerance) {
        this.excellentOffsetTolerance = excellentOffsetTolerance;
    }

    public int getToleranceIndex() {
        return toleranceIndex;
    }

    public void setToleranceIndex(int toleranceIndex) {
        this.toleranceIndex = toleranceIndex;
    }

    public String getToleranceRpm() {
        return toleranceRpm;
    }

    public void setToleranceRpm(String toleranceRpm) {
        this.toleranceRpm = toleranceRpm;
    }

    public boolean isSoftFootCheckPerformed() {
        return softFootCheckPerformed;
    }

    /**
     * Writes this instance's flag only.
     */
    public void setSoftFootCheckPerformed(boolean softFootCheckPerformed) {
        this.softFootCheckPerformed = softFootCheckPerformed;
    }

    public double getLengthCToM() {
        return lengthCToM;
    }

   public void setLengthCToM(double lengthCToM){
        this.lengthCToM = lengthCToM;
    }

    public double getLengthF1ToF2() {
        return lengthF1ToF2;
    }

    public void setLengthF1ToF2(double lengthF1ToF2){
        this.lengthF1ToF2 = lengthF1ToF2;
    }

    public double getLengthMToF1() {
        return lengthMToF1;
    }

    public void setLengthMToF1(double lengthMToF1){
        this.lengthMToF1 = lengthMToF1;
    }

    public double getLengthSToC() {
        return lengthSToC;
    }

    public void setLengthSToC(double lengthSToC){
        this.lengthSToC = lengthSToC;
    }

    public double getCouplingDiameter() {
        return couplingDiameter;
    }

    public void setCouplingDiameter(double couplingDiameter) {
        this.couplingDiameter = couplingDiameter;
    }

    public String getPhotoData() {
        return photoData;
    }

    public void setPhotoData(String photoData) {
        this.photoData = photoData;
    }

    public double getThermalGrowthHorizontalAngle() {
        return thermalGrowthHorizontalAngle;
    }

    public void setThermalGrowthHorizontalAngle(double thermalGrowthHorizontalAngle) {
        this.thermalGrowthHorizontalAngle = thermalGrowthHorizontalAngle;
    }

    public double getThermalGrowthHorizontalOffset() {
        return thermalGrowthHorizontalOffset;
    }

    public void setThermalGrowthHorizontalOffset(double thermalGrowthHorizontalOffset) {
        this.thermalGrowthHorizontalOffset = thermalGrowthHorizontalOffset;
    }

    public double getThermalGrowthVerticalAngle() {
        return thermalGrowthVerticalAngle;
    }

    public void setThermalGrowthVerticalAngle(double thermalGrowthVerticalAngle) {
        this.thermalGrowthVerticalAngle = thermalGrowthVerticalAngle;
    }

    public double getThermalGrowthVerticalOffset() {
        return thermalGrowthVerticalOffset;
    }

    public void setThermalGrowthVerticalOffset(double thermalGrowthVerticalOffset) {
        this.thermalGrowthVerticalOffset = thermalGrowthVerticalOffset;
    }

    public double getHeightS() {
        return heightS;
    }

    public void setHeightS(double heightS){
        this.heightS = heightS;
    }

    public double getHeightM() {
        return heightM;
    }

    public void setHeightM(double heightM){
        this.heightM = heightM;
    }

    public double getLengthCToSf2() {
        return lengthCToSf2;
    }

    public void setLengthCToSf2(double lengthCToSf2){
        this.lengthCToSf2 = lengthCToSf2;
    }

    public double getLengthSf1ToSf2() {
        return lengthSf1ToSf2;
    }

    public void setLengthSf1ToSf2(double lengthSf1ToSf2){
        this.lengthSf1ToSf2 = lengthSf1ToSf2;
    }

    public String getMaterialM() {
        return materialM;
    }

    public void setMaterialM(String materialM) {
        this.materialM = materialM;
    }

    public String getMaterialS() {
        return materialS;
    }

    public void setMaterialS(String materialS) {
        this.materialS = materialS;
    }

    public double getNdeSHighTemp() {
        return NdeSHighTemp;
    }

    public void setNdeSHighTemp(double ndeSHighTemp) {
        NdeSHighTemp = ndeSHighTemp;
    }

    public double getNdeSLowTemp() {
        return NdeSLowTemp;
    }

    public void setNdeSLowTemp(double ndeSLowTemp) {
        NdeSLowTemp = ndeSLowTemp;
    }

    public double getDeSHighTemp() {
        return DeSHighTemp;
    }

    public void setDeSHighTemp(double deSHighTemp) {
        DeSHighTemp = deSHighTemp;
    }

    public double getDeSLowTemp() {
        return DeSLowTemp;
    }

    public void setDeSLowTemp(double deSLowTemp) {
        DeSLowTemp = deSLowTemp;
    }

    public double getDeMHighTemp() {
        return DeMHighTemp;
    }

    public void setDeMHighTemp(double deMHighTemp) {
        DeMHighTemp = deMHighTemp;
    }

    public double getDeMLowTemp() {
        return DeMLowTemp;
    }

    public void setDeMLowTemp(double deMLowTemp) {
        DeMLowTemp = deMLowTemp;
    }

    public double getNdeMHighTemp() {
        return NdeMHighTemp;
    }

    public void setNdeMHighTemp(double ndeMHighTemp) {
        NdeMHighTemp = ndeMHighTemp;
    }

    public double getNdeMLowTemp() {
        return NdeMLowTemp;
    }

    public void setNdeMLowTemp(double ndeMLowTemp) {
        NdeMLowTemp = ndeMLowTemp;
    }

    public double getNdesVertical() {
        return ndesVertical;
    }

    public void setNdesVertical(double ndesVertical) {
        this.ndesVertical = ndesVertical;
    }

    public double getDesVertical() {
        return desVertical;
    }

    public void setDesVertical(double desVertical) {
        this.desVertical = desVertical;
    }

    public double getDemVertical() {
        return demVertical;
    }

    public void setDemVertical(double demVertical) {
        this.demVertical = demVertical;
    }

    public double getNdemVertical() {
        return ndemVertical;
    }

    public void setNdemVertical(double ndemVertical) {
        this.ndemVertical = ndemVertical;
    }

    public double getNdesHorizontal() {
        return ndesHorizontal;
    }

    public void setNdesHorizontal(double ndesHorizontal) {
        this.ndesHorizontal = ndesHorizontal;
    }

    public double getDesHorizontal() {
        return desHorizontal;
    }

    public void setDesHorizontal(double desHorizontal) {
        this.desHorizontal = desHorizontal;
    }

    public double getDemHorizontal() {
        return demHorizontal;
    }

    public void setDemHorizontal(double demHorizontal) {
        this.demHorizontal = demHorizontal;
    }

    public double getNdemHorizontal() {
        return ndemHorizontal;
    }

    public void setNdemHorizontal(double ndemHorizontal) {
        this.ndemHorizontal = ndemHorizontal;
    }

    public long getHotReportId() {
        return hotReportId;
    }

    public void setHotReportId(long hotReportId) {
        this.hotReportId = hotReportId;
    }

    public long getColdReportId() {
        return coldReportId;
    }

    public void setColdReportId(long coldReportId) {
        this.coldReportId = coldReportId;
    }

    public double getLengthStoM() {
        return lengthStoM;
    }

    public void setLengthStoM(double lengthStoM) {
        this.lengthStoM = lengthStoM;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(machineUuid);
        parcel.writeString(rawTag);
        // The two booleans go out as single bytes, 1 or 0.
        parcel.writeByte((byte)(usesChocks ? 0x01 : 0x00));
        parcel.writeByte((byte)(usesGap ? 0x01 : 0x00));
        parcel.writeString(machineId);
        parcel.writeDouble(acceptableAngleTolerance);
        parcel.writeDouble(excellentAngleTolerance);
        parcel.writeDouble(acceptableOffsetTolerance);
        parcel.writeDouble(excellentOffsetTolerance);
        parcel.writeInt(toleranceIndex);
        parcel.writeString(toleranceRpm);
        // Soft foot goes out as an int, 1 or 0, and is read back with readInt.
        parcel.writeInt(softFootCheckPerformed ? 1 : 0);
        parcel.writeDouble(couplingDiameter);
        parcel.writeDouble(lengthCToM);
        parcel.writeDouble(lengthF1ToF2);
        parcel.writeDouble(lengthMToF1);
        parcel.writeDouble(lengthSToC);
        parcel.writeString(photoData);
        parcel.writeDouble(targetHorizontalAngle);
        parcel.writeDouble(targetHorizontalOffset);
        parcel.writeDouble(targetVerticalAngle);
        parcel.writeDouble(targetVerticalOffset);
        // Thermal growth is written vertical offset first and horizontal angle last; the Parcel
        // constructor reads it in this same order.
        parcel.writeDouble(thermalGrowthVerticalOffset);
        parcel.writeDouble(thermalGrowthHorizontalOffset);
        parcel.writeDouble(thermalGrowthVerticalAngle);
        parcel.writeDouble(thermalGrowthHorizontalAngle);
        parcel.writeDouble(lengthCToSf2);
        parcel.writeDouble(lengthSf1ToSf2);
        parcel.writeString(materialS);
        parcel.writeString(materialM);
        parcel.writeDouble(NdeSHighTemp);
        parcel.writeDouble(DeSHighTemp);
        parcel.writeDouble(DeMHighTemp);
        parcel.writeDouble(NdeMHighTemp);
        parcel.writeDouble(NdeSLowTemp);
        parcel.writeDouble(DeSLowTemp);
        parcel.writeDouble(DeMLowTemp);
        parcel.writeDouble(NdeMLowTemp);
        parcel.writeDouble(heightS);
        parcel.writeDouble(heightM);
        parcel.writeDouble(ndesVertical);
        parcel.writeDouble(desVertical);
        parcel.writeDouble(demVertical);
        parcel.writeDouble(ndemVertical);
        parcel.writeDouble(ndesHorizontal);
        parcel.writeDouble(desHorizontal);
        parcel.writeDouble(demHorizontal);
        parcel.writeDouble(ndemHorizontal);
        parcel.writeLong(hotReportId);
        parcel.writeLong(coldReportId);
        parcel.writeDouble(lengthStoM);
    }

    /**
     * Android looks up this CREATOR to rebuild Machines from a Parcel. createFromParcel hands the
     * parcel to the Parcel constructor, and newArray only makes an array of i null slots.
     */
    public static Creator<Machine> CREATOR = new Creator<Machine>() {
        @Override
        public Machine createFromParcel(Parcel parcel) {
            return new Machine(parcel);
        }

        @Override
        public Machine[] newArray(int i) {
            return new Machine[i];
        }
    };

    /**
     * Plain accessor pair for _id; getValues does not put it in the map.
     */
    public long getId() {
        return _id;
    }

    public void setId(long id) {
        this._id = id;
    }

    @Override
    public ContentValues getValues() {
        Log.d("MachineCoupling", "@Machine @getValues");
        ContentValues cv = new ContentValues();
        cv.put("couplingDiameter", getCouplingDiameter());
        cv.put("couplingID", getCouplingId());
        cv.put("heightShaftM", getHeightM());
        cv.put("heightShaftS", getHeightS());
        // Saves the sum, not lengthMToF1 alone: with 0.1 and 0.2 the column holds about 0.3. The
        // Cursor constructor subtracts "lengthCToMU" back out when reading it.
        cv.put("lengthCToMF1", getLengthCToM() + getLengthMToF1());
        cv.put("lengthCToMU", getLengthCToM());
        cv.put("lengthMF1ToMF2", getLengthF1ToF2());
        cv.put("lengthSF1ToSF2", getLengthSf1ToSf2());
        cv.put("lengthSF2ToC", getLengthCToSf2());
        cv.put("lengthSUToC", getLengthSToC());
        cv.put("machineid", getMachineId());
        cv.put("machineUuid", getMachineUuid());
        cv.put("movableMaterial", getMaterialM());
        cv.put("photodata", getPhotoData());
        cv.put("stationaryMaterial", getMaterialS());
        cv.put("tagUUID", getRawTag());
        // The target columns receive the thermal growth values. When the row is read back, both
        // the target and the thermal growth fields are set from these columns.
        cv.put("targetHorizontalAngle", getThermalGrowthHorizontalAngle());
        Log.d("MachineCoupling", " @Machine @getValues getTargetHorizontalOffset " + getTargetHorizontalOffset() + " " + getThermalGrowthHorizontalAngle() + " " + getThermalGrowthVerticalAngle() + " " + getThermalGrowthVerticalOffset());
        cv.put("targetHorizontalOffset", getThermalGrowthHorizontalOffset());
        cv.put("targetVerticalAngle", getThermalGrowthVerticalAngle());
        cv.put("targetVerticalOffset", getThermalGrowthVerticalOffset());
        // Only the index is saved. When reading back without a "tolerancerpm" column, the Cursor
        // constructor rebuilds the rpm label from this index.
        cv.put("toleranceIndex", getToleranceIndex());
        cv.put("toleranceAngle", getAcceptableAngleTolerance());
        cv.put("toleranceOffset", getAcceptableOffsetTolerance());
        // The flags go in as Boolean values; the Cursor constructor reads them back with getInt
        // and treats any nonzero value as true.
        cv.put("usesChocks", usesChocks());
        cv.put("usesGap", usesGap());
        cv.put("ndes_high_temperature", getNdeSHighTemp());
        cv.put("des_high_temperature", getDeSHighTemp());
        cv.put("dem_high_temperature", getDeMHighTemp());
        cv.put("ndem_high_temperature", getNdeMHighTemp());
        cv.put("ndes_low_temperature", getNdeSLowTemp());
        cv.put("des_low_temperature", getDeSLowTemp());
        cv.put("dem_low_temperature", getDeMLowTemp());
        cv.put("ndem_low_temperature", getNdeMLowTemp());
        cv.put("lengthStoM", getLengthStoM());
        return cv;
    }

    /**
     * Bundle of one rpm band and its four tolerance limits, all final and fixed after
     * construction. Being a non-static inner class, each instance is tied to an enclosing Machine
     * and is created through one, for example machine.new Tolerances(...).
     */
    public class Tolerances {
        public final String rpm;
        public final double acceptableAngle;
        public final double excellentAngle;
        public final double acceptableOffset;
        public final double excellentOffset;

        /**
         * The arguments are stored in order: acc_ang, exc_ang, acc_off and exc_off become
         * acceptableAngle, excellentAngle, acceptableOffset and excellentOffset, with no check or
         * conversion.
         */
        public Tolerances(String rpm, double acc_ang, double exc_ang, double acc_off, double exc_off){
            this.rpm = rpm;
            this.acceptableAngle = acc_ang;
            this.excellentAngle = exc_ang;
            this.acceptableOffset = acc_off;
            this.excellentOffset = exc_off;
        }
    }
}
