/*
 * Models a chain of components joined by couplings and turns per-coupling offset and angle results
 * into 3D positions. Each component has two coupling points and two feet along the z axis.
 * setResultOffset stores a coupling's results and rebuilds a fresh layout.
 * updateLockedFeetConditionally then re-anchors that layout so the first locked foot sits at x = y
 * = 0 and the second is turned to x = 0. Live readings for the selected coupling and motor are
 * applied to the motor component only, as differences from the stored results, and produce its
 * live points and display offsets and angles. A dirty flag links the two stages: every fresh
 * layout raises it, and anchoring runs only while it is raised.
 */
package com.soltador.calculation;

import android.os.Parcel;
import android.os.Parcelable;

import com.soltador.utilities.Log;

public class TrainCalculation implements Parcelable {

    private static final String TAG = TrainCalculation.class.getSimpleName();

    /**
     * A new calculation starts with two couplings and therefore three components.
     */
    private static final int DEFAULT_COUPLINGS = 2;
    /**
     * Default locked feet are indices 0 and 1, which are both feet of component 0.
     */
    private static final int DEFAULT_LOCKED_FOOT_1 = 0;
    private static final int DEFAULT_LOCKED_FOOT_2 = 1;
    /**
     * Sentinel foot index meaning that slot holds no locked foot; it sorts below every real index.
     */
    private static final int UNLOCKED = -1;

    /**
     * Component index that gets display values from its rear coupling point, unlike every later
     * component.
     */
    private static final int FIRST_MOTOR = 0;

    /**
     * couplings[i] joins components[i] and components[i+1], so components holds one more entry
     * than couplings.
     */
    private TrainCoupling[] couplings;
    private TrainComponent[] components;

    /**
     * Index of the coupling whose live readings drive updateFeetPositionsLive.
     */
    private int coupling;
    private double horizontalOffset;
    private double verticalOffset;
    private double horizontalAngle;
    private double verticalAngle;

    /**
     * Index of the component moved by live readings; live values change only when it equals
     * coupling or coupling + 1.
     */
    private int motor;
    private double frontFootHLive;
    private double backFootHLive;
    private double frontFootVLive;
    private double backFootVLive;
    private double frontFootShim;
    private double backFootShim;
    private double motorVOffsetLive;
    private double motorVAngleLive;
    private double motorHOffsetLive;
    private double motorHAngleLive;
    /**
     * Locked feet are encoded as 2 * component + side, with side 0 for foot1 and 1 for foot2;
     * setLockedFeet keeps lockedFoot1 the smaller index, or the only one set.
     */
    private int lockedFoot1;
    private int lockedFoot2;
    /**
     * Raised whenever positions are recomputed in the unanchored frame or the locked feet change;
     * cleared once updateLockedFeetConditionally has re-anchored.
     */
    private boolean lockedFeetNeedsUpdate;

    public TrainCalculation() {
        initWithNumberOfCouplings(DEFAULT_COUPLINGS);
    }

    /**
     * Replaces both arrays with fresh objects, so all lengths, results and live values are lost,
     * and resets the locked feet; the raised flag makes the next anchoring pass rebuild positions.
     */
    private void initWithNumberOfCouplings(int nbrOfCouplings) {
        Log.v(TAG, "initWithNumberOfCouplings() " + nbrOfCouplings);

        // Reset locked feet to default settings
        lockedFoot1 = DEFAULT_LOCKED_FOOT_1;
        lockedFoot2 = DEFAULT_LOCKED_FOOT_2;
        lockedFeetNeedsUpdate = true;

        couplings = new TrainCoupling[nbrOfCouplings];
        components = new TrainComponent[nbrOfCouplings + 1];

        for (int i = 0; i < nbrOfCouplings; i++) {
            couplings[i] = new TrainCoupling();
        }

        for (int i = 0; i < nbrOfCouplings + 1; i++) {
            components[i] = new TrainComponent();
        }
    }

    /**
     * Rotates first about a vertical axis through rotationPoint in the x-z plane, then in the y-z
     * plane using the already rotated point. Example: point (1, 0, 0) with the pivot at the
     * origin, horizontal = pi/2 and vertical = 0 gives x = 0, z = -1. A NaN angle skips that
     * rotation and marks the matching coordinate NaN, so an unknown angle propagates instead of
     * acting as zero. Every branch builds a new Point3d, leaving the input point unchanged.
     */
    private Point3d rotatePoint(Point3d point, Point3d rotationPoint, double horizontal, double vertical) {
        Point3d result = point;
        if (! Double.isNaN(horizontal)) {
            result = Point3dMake(
                rotationPoint.x + (Math.cos(horizontal) * (point.x - rotationPoint.x)) + (Math.sin(horizontal) * (point.z - rotationPoint.z)),
                point.y,
                rotationPoint.z - (Math.sin(horizontal) * (point.x - rotationPoint.x)) + (Math.cos(horizontal) * (point.z - rotationPoint.z))
            );
        }
        if (! Double.isNaN(vertical)) {
            result = Point3dMake(
                result.x,
                rotationPoint.y + (Math.cos(vertical) * (result.y - rotationPoint.y)) + (Math.sin(vertical) * (result.z - rotationPoint.z)),
                rotationPoint.z - (Math.sin(vertical) * (result.y - rotationPoint.y)) + (Math.cos(vertical) * (result.z - rotationPoint.z))
            );
        }
        // These checks run after both rotations, so a NaN on one axis still lets the other
        // rotation work on real coordinates.
        if (Double.isNaN(horizontal)) {
            result = Point3dMake(Double.NaN, result.y, result.z);
        }
        if (Double.isNaN(vertical)) {
            result = Point3dMake(result.x, Double.NaN, result.z);
        }
        return result;
    }

    /**
     * Lays the components end to end along z, with each coupling's offsets accumulated into x and
     * y, then applies each coupling's angles to every component behind it.
     */
    private void updateFeetPositionsFromResult() {
        Log.v(TAG, "updateFeetPositionsFromResult()");

        double horizontal = 0.0;
        double vertical = 0.0;
        double lastZCoupling = 0.0;

        // Move components depending on lengths
        int i = 0;
        // Each component starts where the previous one's coupling2 ended, so couplings add no z
        // length here. Offsets are cumulative: with horizontal offsets 0.2 and 0.3, components 0,
        // 1 and 2 sit at x = 0, 0.2 and 0.5.
        for (TrainComponent component : components) {
            component.coupling1 = Point3dMake(horizontal, vertical, lastZCoupling);
            component.foot1 = Point3dMake(horizontal, vertical, component.coupling1.z + component.lengthCToF1);
            component.foot2 = Point3dMake(horizontal, vertical, component.foot1.z + component.lengthF1ToF2);
            component.coupling2 = Point3dMake(horizontal, vertical, component.foot2.z + component.lengthF2ToC);
            // The last component has no coupling after it; this guard handles that because
            // components is one longer than couplings.
            if (i < couplings.length) {
                horizontal += couplings[i].horizontalOffset;
                vertical += couplings[i].verticalOffset;
                lastZCoupling = component.coupling2.z;
                i++;
            }
        }

        // Rotate components depending on angles
        int n = 1;
        // Coupling j pivots component j+1 and every component behind it about the front coupling
        // point of component j+1. Rotations compound: coupling 1 turns component 2 about a point
        // that coupling 0 has already rotated.
        for (TrainCoupling coupling : couplings) {
            double hAngle = coupling.horizontalAngle;
            double vAngle = coupling.verticalAngle;
            // The pivot variable keeps the pre-rotation object, because rotatePoint returns new
            // points instead of changing this one, so the pivot stays fixed while component n
            // itself is rotated.
            Point3d coupling2 = components[n].coupling1;

            for (int k = n; k < components.length; k++) {
                TrainComponent component = components[k];
                component.coupling1 = rotatePoint(component.coupling1, coupling2, hAngle, vAngle);
                component.foot1 = rotatePoint(component.foot1, coupling2, hAngle, vAngle);
                component.foot2 = rotatePoint(component.foot2, coupling2, hAngle, vAngle);
                component.coupling2 = rotatePoint(component.coupling2, coupling2, hAngle, vAngle);
            }
            n += 1;
        }
        // The new layout is in the raw frame, so anchoring to the locked feet must run again.
        lockedFeetNeedsUpdate = true;
    }

    /**
     * Works on whatever positions are stored, so live values are relative to the last layout,
     * normally the anchored one.
     */
    private void updateFeetPositionsLive() {
        Log.v(TAG, "updateFeetPositionsLive()");

        // Only the differences between live and result values matter, so a live reading equal to
        // the result leaves the motor at its stored pose.
        TrainCoupling coupling = couplings[this.coupling];

        // Difference between live and result values
        double vOffset = coupling.verticalOffsetLive - coupling.verticalOffset;
        double vAngle = coupling.verticalAngleLive - coupling.verticalAngle;
        double hOffset = coupling.horizontalOffsetLive - coupling.horizontalOffset;
        double hAngle = coupling.horizontalAngleLive - coupling.horizontalAngle;

        // Affect motor component
        TrainComponent component = components[motor];

        // Motor is in front of coupling
        if (motor == this.coupling) {

            // Compute live coupling positions
            component.coupling1Live = Point3dMake(component.coupling1.x - hOffset, component.coupling1.y - vOffset, component.coupling1.z);
            // Motor in front of the coupling: its points shift by the negated offset difference
            // and turn by the negated angle difference about coupling2Live, its end at the
            // coupling. Example: verticalOffsetLive 0.5 against verticalOffset 0.3 lowers every y
            // by 0.2.
            component.foot1Live = Point3dMake(component.foot1.x - hOffset, component.foot1.y - vOffset, component.foot1.z);
            component.foot2Live = Point3dMake(component.foot2.x - hOffset, component.foot2.y - vOffset, component.foot2.z);
            component.coupling2Live = Point3dMake(component.coupling2.x - hOffset, component.coupling2.y - vOffset, component.coupling2.z);

            // Rotate around coupling 2
            component.coupling1Live = rotatePoint(component.coupling1Live, component.coupling2Live, -hAngle, -vAngle);
            // coupling2Live is the pivot here, so it is not rotated.
            component.foot1Live = rotatePoint(component.foot1Live, component.coupling2Live, -hAngle, -vAngle);
            component.foot2Live = rotatePoint(component.foot2Live, component.coupling2Live, -hAngle, -vAngle);

            // Set data for live display
            component.hOffset = component.coupling2Live.x;
            component.vOffset = component.coupling2Live.y;
            // Angles are measured from foot1Live to coupling2Live, the span from the far foot to
            // the coupling end.
            component.hAngle = Math.atan2(component.coupling2Live.x - component.foot1Live.x, component.coupling2Live.z - component.foot1Live.z);
            component.vAngle = Math.atan2(component.coupling2Live.y - component.foot1Live.y, component.coupling2Live.z - component.foot1Live.z);
        }
        // Motor is behind coupling
        else if (motor == this.coupling + 1) {

            // Compute live coupling positions
            component.coupling1Live = Point3dMake(component.coupling1.x + hOffset, component.coupling1.y + vOffset, component.coupling1.z);
            // Motor behind the coupling: same steps with the signs kept, pivoting on
            // coupling1Live, its end at the coupling. For any other motor index nothing is updated
            // and the previous live values remain.
            component.foot1Live = Point3dMake(component.foot1.x + hOffset, component.foot1.y + vOffset, component.foot1.z);
            component.foot2Live = Point3dMake(component.foot2.x + hOffset, component.foot2.y + vOffset, component.foot2.z);
            component.coupling2Live = Point3dMake(component.coupling2.x + hOffset, component.coupling2.y + vOffset, component.coupling2.z);

            // Rotate around coupling 1
            component.foot1Live = rotatePoint(component.foot1Live, component.coupling1Live, hAngle, vAngle);
            component.foot2Live = rotatePoint(component.foot2Live, component.coupling1Live, hAngle, vAngle);
            component.coupling2Live = rotatePoint(component.coupling2Live, component.coupling1Live, hAngle, vAngle);

            // Set data for live display
            component.hOffset = component.coupling1Live.x;
            component.vOffset = component.coupling1Live.y;
            // Angles span coupling1Live to foot2Live, mirroring the front case.
            component.hAngle = Math.atan2(component.foot2Live.x - component.coupling1Live.x, component.foot2Live.z - component.coupling1Live.z);
            component.vAngle = Math.atan2(component.foot2Live.y - component.coupling1Live.y, component.foot2Live.z - component.coupling1Live.z);
        }
    }

    /**
     * Shifts only x and y; z is kept, so the reference point's z still works as the rotation pivot
     * afterwards. Each point is replaced by a new object, so passing one of the train's own feet
     * as the offset keeps the offset constant through the loop.
     */
    private void offsetTrain(Point3d offset) {
        Log.v(TAG, "offsetTrain() " + offset.toString());
        for (TrainComponent component : components) {
            component.coupling1 = Point3dMake(component.coupling1.x - offset.x, component.coupling1.y - offset.y, component.coupling1.z);
            component.foot1 = Point3dMake(component.foot1.x - offset.x, component.foot1.y - offset.y, component.foot1.z);
            component.foot2 = Point3dMake(component.foot2.x - offset.x, component.foot2.y - offset.y, component.foot2.z);
            component.coupling2 = Point3dMake(component.coupling2.x - offset.x, component.coupling2.y - offset.y, component.coupling2.z);
        }
    }

    /**
     * Applies one rigid rotation to all four points of every component, unlike the layout
     * rotations, which move only the components behind a coupling.
     */
    private void rotateTrainAround(Point3d point, double horizontal, double vertical) {
        Log.v(TAG, "rotateTrainAround() point: " + point.toString() + " hAngle: " + horizontal + " vAngle: " + vertical);
        for (TrainComponent component : components) {

            // Rotate points horizontally, then vertically
            component.coupling1 = rotatePoint(component.coupling1, point, horizontal, vertical);
            component.foot1 = rotatePoint(component.foot1, point, horizontal, vertical);
            component.foot2 = rotatePoint(component.foot2, point, horizontal, vertical);
            component.coupling2 = rotatePoint(component.coupling2, point, horizontal, vertical);
        }
    }

    /**
     * Factory used for every point in this class; a fresh object on each call is what lets callers
     * hold old points as fixed pivots.
     */
    public static Point3d Point3dMake(double x, double y, double z) {
        Point3d newPoint = new Point3d();
        newPoint.x = x;
        newPoint.y = y;
        newPoint.z = z;
        return newPoint;
    }

    // Setters
    public void setCoupling(int coupling) {
        Log.v(TAG, "setCoupling() coupling: " + coupling);
        // An index at or above the coupling count is ignored and the previous selection kept.
        if (coupling < couplings.length) {
            this.coupling = coupling;
        }
    }

    public void setMotor(int motor) {
        Log.v(TAG, "setMotor() motor: " + motor);
        // Motor indices past the last component are ignored and the previous selection kept.
        if (motor < components.length) {
            this.motor = motor;
        }
    }

    public boolean isMotorLocked(int motor) {
        // A motor counts as locked only when its two feet are exactly the locked pair, in sorted
        // order. Example: motor 2 needs lockedFoot1 = 4 and lockedFoot2 = 5.
        int foot1 = 2 * motor;
        int foot2 = foot1 + 1;
        boolean locked = (lockedFoot1 == foot1 && lockedFoot2 == foot2);
        Log.d(TAG, "isMotorLocked() motor: " + motor + " isLocked: " + locked + " foot1 " + foot1 + " foot2 " + foot2
                + " lockedfoot1 " + lockedFoot1 + " lockedfoot2 " + lockedFoot2);
        return locked;
    }

    public void setLockedFeet(int foot1, int foot2) {
        Log.d(TAG, "setLockedFeet() foot1: " + foot1 + " foot2: " + foot2);

        // Valid foot indices are below twice the component count; an out-of-range value leaves
        // that slot unchanged, and an unchanged value does not raise the flag.
        int maxIndex = components.length * 2;
        if (lockedFoot1 != foot1 && foot1 < maxIndex) {
            lockedFoot1 = foot1;
            lockedFeetNeedsUpdate = true;
        }
        if (lockedFoot2 != foot2 && foot2 < maxIndex) {
            lockedFoot2 = foot2;
            lockedFeetNeedsUpdate = true;
        }

        // Sort them in order
        if (lockedFoot1 == UNLOCKED && lockedFoot2 != UNLOCKED) {
            // If only the second slot is set, it moves to the first, so lockedFoot1 is the
            // reference whenever any foot is locked.
            lockedFoot1 = lockedFoot2;
            lockedFoot2 = UNLOCKED;
        } else if (UNLOCKED < lockedFoot2 && lockedFoot2 < lockedFoot1) {
            // Both set but out of order: swap so the lower index comes first. Example:
            // setLockedFeet(5, 2) stores 2 then 5.
            int previousFoot1 = lockedFoot1;
            lockedFoot1 = lockedFoot2;
            lockedFoot2 = previousFoot1;
        }

        // Anchoring runs here only if something changed; otherwise the stored positions are kept.
        updateLockedFeetConditionally();
    }

    /**
     * Public entry point for anchoring positions to the locked feet. Length setters do not raise
     * the flag, so new lengths show up only after something else raises it.
     */
    public void updateLockedFeetConditionally() {
        Log.v(TAG, "updateLockedFeetConditionally() lockedFeetNeedsUpdate: " + lockedFeetNeedsUpdate);

        if (lockedFeetNeedsUpdate) {

            // Rebuilding from results first means the offset and rotation below apply to a raw
            // layout, so repeated anchoring never compounds.
            updateFeetPositionsFromResult();

            Point3d referenceFoot;
            Point3d secondFoot;
            double hAngle;
            double vAngle;

            // Each component has two feet: index >> 1 is the component, parity selects the foot
            int component1 = lockedFoot1 >> 1;
            // Example: foot 3 gives component 1, side 1, which is components[1].foot2. UNLOCKED
            // (-1) shifts to component -1, which the checks below catch.
            int side1 = lockedFoot1 % 2;
            int component2 = lockedFoot2 >> 1;
            int side2 = lockedFoot2 % 2;

            // First locked foot
            if (component1 < 0) {
                // No first locked foot: fall back to the first foot of component 0.
                referenceFoot = components[FIRST_MOTOR].foot1;
            } else if (side1 == 0){
                referenceFoot = components[component1].foot1;
            } else {
                referenceFoot = components[component1].foot2;
            }

            // Second locked foot
            if (component2 < 0) {
                // No second locked foot: the train is only shifted, not turned.
                hAngle = 0.0;
                vAngle = 0.0;
            } else {
                if (side2 == 0) {
                    secondFoot = components[component2].foot1;
                } else {
                    secondFoot = components[component2].foot2;
                }
                // Rotating by the negatives of these angles below brings the second foot to x = 0.
                // Example: a difference of (0.1, 0, 1) gives hAngle about 0.0997, and the foot
                // lands at x = 0, z about 1.005 relative to the reference.
                hAngle = Math.atan2(secondFoot.x - referenceFoot.x, secondFoot.z - referenceFoot.z);
                vAngle = Math.atan2(secondFoot.y - referenceFoot.y, secondFoot.z - referenceFoot.z);
            }

            // Offset and rotates train
            offsetTrain(referenceFoot);
            // The pivot is the reference foot after the shift, which now sits at x = y = 0 with
            // its z unchanged.
            rotateTrainAround(Point3dMake(0.0, 0.0, referenceFoot.z), -hAngle, -vAngle);

            lockedFeetNeedsUpdate = false;

            // Update coupling 1 and 2 for live calculation
            components[FIRST_MOTOR].hOffset = components[FIRST_MOTOR].coupling2.x;
            // Component 0 takes display values from coupling2, its rear end, with angles from
            // foot1 to coupling2, matching the front case of the live calculation.
            components[FIRST_MOTOR].vOffset = components[FIRST_MOTOR].coupling2.y;
            components[FIRST_MOTOR].hAngle = Math.atan2(
                    components[FIRST_MOTOR].coupling2.x - components[FIRST_MOTOR].foot1.x,
                    components[FIRST_MOTOR].coupling2.z - components[FIRST_MOTOR].foot1.z);
            components[FIRST_MOTOR].vAngle = Math.atan2(
                    components[FIRST_MOTOR].coupling2.y - components[FIRST_MOTOR].foot1.y,
                    components[FIRST_MOTOR].coupling2.z - components[FIRST_MOTOR].foot1.z);

            // Every later component takes display values from coupling1, its front end, with
            // angles from coupling1 to foot2, matching the behind case of the live calculation.
            for (int i = FIRST_MOTOR + 1; i < components.length; i++) {
                components[i].hOffset = components[i].coupling1.x;
                components[i].vOffset = components[i].coupling1.y;
                components[i].hAngle = Math.atan2(
                        components[i].foot2.x - components[i].coupling1.x,
                        components[i].foot2.z - components[i].coupling1.z);
                components[i].vAngle = Math.atan2(
                        components[i].foot2.y - components[i].coupling1.y,
                        components[i].foot2.z - components[i].coupling1.z);
            }
        }
    }

    // Getters
    public double getVerticalOffset() {
        return verticalOffset;
    }

    public double getVerticalAngle() {
        return verticalAngle;
    }

    public double getHorizontalOffset() {
        return horizontalOffset;
    }

    public double getHorizontalAngle() {
        return horizontalAngle;
    }

    public double getFrontFootHLive() {
        return frontFootHLive;
    }

    public double getBackFootHLive() {
        return backFootHLive;
    }

    public double getFrontFootVLive() {
        return frontFootVLive;
    }

    public double getBackFootVLive() {
        return backFootVLive;
    }

    public double getFrontFootShim() {
        return frontFootShim;
    }

    public double getBackFootShim() {
        return backFootShim;
    }

    public double getMotorVOffsetLive() {
        return motorVOffsetLive;
    }

    public double getMotorVAngleLive() {
        return motorVAngleLive;
    }

    public double getMotorHOffsetLive() {
        return motorHOffsetLive;
    }

    public double getMotorHAngleLive() {
        return motorHAngleLive;
    }

    public int getNbrOfCouplings() {
        return couplings.length;
    }

    public int getLockedFoot1() {
        return lockedFoot1;
    }

    public int getLockedFoot2() {
        return lockedFoot2;
    }

    // Getters and setters for components
    public void setResultOffset(int i, double horizontal, double vertical, double hAngle, double vAngle) {
        Log.d(TAG, "setResultOffset() coupling: " + i + " hOffset: " + horizontal + " vOffset: " + vertical + " hAngle: " + hAngle + " vAngle: " + vAngle);

        // Stores the solved values of coupling i and rebuilds the raw layout, which raises the
        // anchoring flag; positions stay unanchored until updateLockedFeetConditionally runs. An
        // index outside the couplings array throws ArrayIndexOutOfBoundsException.
        couplings[i].horizontalOffset = horizontal;
        couplings[i].verticalOffset = vertical;

        couplings[i].horizontalAngle = hAngle;
        couplings[i].verticalAngle = vAngle;

        updateFeetPositionsFromResult();
    }

    public void setLiveCouplingOffset(int coupling, double horizontal, double vertical, double hAngle, double vAngle) {
        Log.v(TAG, "setLiveCouplingOffset() coupling: " + coupling + " hOffset: " + horizontal + " vOffset: " + vertical + " hAngle: " + hAngle + " vAngle: " + vAngle);

        // Live values are kept for each coupling, but only the coupling currently chosen with
        // setCoupling feeds the recomputation below.
        couplings[coupling].horizontalOffsetLive = horizontal;
        couplings[coupling].verticalOffsetLive = vertical;

        couplings[coupling].horizontalAngleLive = hAngle;
        couplings[coupling].verticalAngleLive = vAngle;

        updateFeetPositionsLive();
    }

    public boolean areLockedFeetValid() {
        return true;
    }

    public void setCouplingsCount(int couplingsCount) {
        Log.v(TAG, "setCouplingsCount() couplingsCount: " + couplingsCount);
        // Reinitializes only on a real change, so repeating the current count keeps all lengths,
        // results and locked feet.
        if (couplingsCount != couplings.length) {
            initWithNumberOfCouplings(couplingsCount);
        }
    }

    public double getLengthCtoF1(int motor) {
        return components[motor].lengthCToF1;
    }

    public void setLengthCtoF1(int motor, double distance) {
        Log.d(TAG, "setLengthCtoF1() motor: " + motor + " newDistance: " + distance);
        // Length setters only store the value; positions change on the next layout rebuild.
        components[motor].lengthCToF1 = distance;
    }

    public double getLengthF1toF2(int motor) {
        return components[motor].lengthF1ToF2;
    }

    public void setLengthF1toF2(int motor, double distance) {
        Log.v(TAG, "setLengthF1toF2() motor: " + motor + " newDistance: " + distance);
        components[motor].lengthF1ToF2 = distance;
    }

    public double getLengthF2toC(int motor) {
        return components[motor].lengthF2ToC;
    }

    public void setLengthF2toC(int motor, double distance) {
        Log.v(TAG, "setLengthF2toC() motor: " + motor + " newDistance: " + distance);
        components[motor].lengthF2ToC = distance;
    }

    public double getLengthStoC(int coupling) {
        return couplings[coupling].lengthSUToC;
    }

    public void setLengthStoC(int coupling, double distance) {
        Log.v(TAG, "setLengthStoC() motor: " + motor + " newDistance: " + distance);
        couplings[coupling].lengthSUToC = distance;
    }

    public double getLengthMtoC(int coupling) {
        return couplings[coupling].lengthMUToC;
    }

    public void setLengthMtoC(int coupling, double distance) {
        Log.v(TAG, "setLengthMtoC() coupling: " + coupling + " newDistance: " + distance);
        couplings[coupling].lengthMUToC = distance;
    }

    public TrainComponent getComponent(int i) {
        return components[i];
    }

    public boolean[] getLockedFeet() {
        // One slot per foot, in foot-index order. Example with 3 components and feet 0 and 1
        // locked: true, true, false, false, false, false.
        boolean[] lockedFeet = new boolean[components.length * 2];

        if (lockedFoot1 != UNLOCKED) {
            lockedFeet[lockedFoot1] = true;
        }
        if (lockedFoot2 != UNLOCKED) {
            lockedFeet[lockedFoot2] = true;
        }

        return lockedFeet;
    }

    public static TrainCalculation generateFakeCalculation() {
        Log.v(TAG, "generateFakeCalculation()");

        // Builds a sample train of five couplings and six components with 0.1 spacings, anchors it
        // once, then feeds one result to each coupling.
        TrainCalculation calculation = new TrainCalculation();

        calculation.setCouplingsCount(5);
        calculation.setLengthF1toF2(0, 0.1);
        calculation.setLengthF2toC(0, 0.1);
        calculation.setLengthCtoF1(1, 0.1);
        calculation.setLengthF1toF2(1, 0.1);
        calculation.setLengthF2toC(1, 0.1);
        calculation.setLengthCtoF1(2, 0.1);
        calculation.setLengthF1toF2(2, 0.1);
        calculation.setLengthF2toC(2, 0.1);
        calculation.setLengthCtoF1(3, 0.1);
        calculation.setLengthF1toF2(3, 0.1);
        calculation.setLengthF2toC(3, 0.1);
        calculation.setLengthCtoF1(4, 0.1);
        calculation.setLengthF1toF2(4, 0.1);
        calculation.setLengthF2toC(4, 0.1);
        calculation.setLengthCtoF1(5, 0.1);
        calculation.setLengthF1toF2(5, 0.1);
        calculation.setLengthMtoC(0, 0.1);
        calculation.setLengthStoC(0, 0.1);
        calculation.setLengthMtoC(1, 0.1);
        calculation.setLengthStoC(1, 0.1);
        calculation.setLengthMtoC(2, 0.1);
        calculation.setLengthStoC(2, 0.1);
        calculation.setLengthMtoC(3, 0.1);
        calculation.setLengthStoC(3, 0.1);
        calculation.setLengthMtoC(4, 0.1);
        calculation.setLengthStoC(4, 0.1);
        // Anchors the layout with the default locked feet 0 and 1, since the flag is still raised
        // from the reinitialization.
        calculation.updateLockedFeetConditionally();

        calculation.setCoupling(0);
        // Each result call rebuilds the raw layout and raises the flag again, so the returned
        // instance holds unanchored positions until anchoring is next requested.
        calculation.setResultOffset(0, 0.00019900838728631416, 0.0003322703987711378, 0.0009841792467645619, -0.003265037569680551);
        calculation.updateFeetPositionsFromResult();
        calculation.setCoupling(1);
        calculation.setResultOffset(1, 0.00019900854097378864, 0.00033119140560976804, 0.0009841783218133774, -0.003258573018445343);
        calculation.updateFeetPositionsFromResult();
        calculation.setCoupling(2);
        calculation.setResultOffset(2, 0.00019900838728631416, 0.0003322703987711378, 0.0009841792467645619, -0.003265037569680551);
        calculation.updateFeetPositionsFromResult();
        calculation.setCoupling(3);
        calculation.setResultOffset(3, 0.00019900838728631416, 0.000332270398771124, 0.0009841792467645619, -0.003265037569680551);
        calculation.updateFeetPositionsFromResult();
        calculation.setCoupling(4);
        calculation.setResultOffset(4, 0.00019900838728631416, 0.0003322703987711378, 0.0009841792467645619, -0.003265037569680551);
        calculation.updateFeetPositionsFromResult();

        return calculation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The write order must match the read order in the Parcel constructor exactly, because a
        // Parcel is read back by position.
        dest.writeTypedArray(components, flags);
        dest.writeTypedArray(couplings, flags);

        dest.writeInt(coupling);
        dest.writeInt(motor);

        dest.writeDouble(frontFootHLive);
        dest.writeDouble(backFootHLive);
        dest.writeDouble(frontFootVLive);
        dest.writeDouble(backFootVLive);
        dest.writeDouble(frontFootShim);
        dest.writeDouble(backFootShim);
        dest.writeDouble(motorVOffsetLive);
        dest.writeDouble(motorVAngleLive);
        dest.writeDouble(motorHOffsetLive);
        dest.writeDouble(motorHAngleLive);

        dest.writeDouble(verticalOffset);
        dest.writeDouble(verticalAngle);
        dest.writeDouble(horizontalOffset);
        dest.writeDouble(horizontalAngle);

        dest.writeInt(lockedFoot1);
        dest.writeInt(lockedFoot2);
        // The flag travels as a byte, 1 for true; the reader treats any nonzero value as true.
        dest.writeByte((byte) (lockedFeetNeedsUpdate ? 1 : 0));
    }

    private TrainCalculation(Parcel in) {

        // Arrays are rebuilt through the component and coupling CREATORs, in the same order they
        // were written.
        components = in.createTypedArray(TrainComponent.CREATOR);
        couplings = in.createTypedArray(TrainCoupling.CREATOR);

        coupling = in.readInt();
        motor = in.readInt();

        frontFootHLive = in.readDouble();
        backFootHLive = in.readDouble();
        frontFootVLive = in.readDouble();
        backFootVLive = in.readDouble();
        frontFootShim = in.readDouble();
        backFootShim = in.readDouble();
        motorVOffsetLive = in.readDouble();
        motorVAngleLive = in.readDouble();
        motorHOffsetLive = in.readDouble();
        motorHAngleLive = in.readDouble();

        verticalOffset = in.readDouble();
        verticalAngle = in.readDouble();
        horizontalOffset = in.readDouble();
        horizontalAngle = in.readDouble();

        lockedFoot1 = in.readInt();
        lockedFoot2 = in.readInt();
        lockedFeetNeedsUpdate = in.readByte() != 0;
    }

    /**
     * Required by the Android Parcelable contract for recreating instances from a Parcel.
     */
    public static final Creator<TrainCalculation> CREATOR = new Creator<TrainCalculation>() {
        @Override
        public TrainCalculation createFromParcel(Parcel source) {
            return new TrainCalculation(source);
        }

        @Override
        public TrainCalculation[] newArray(int size) {
            return new TrainCalculation[size];
        }
    };
}
