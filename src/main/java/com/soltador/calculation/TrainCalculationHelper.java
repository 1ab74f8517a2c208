package com.soltador.calculation;

@Deprecated
public class TrainCalculationHelper {
    /*@General Rotiere einen Punkt um einen anderen
     @Param Point3d point: Punkt, der rotiert werden soll (wird veraendert)
     @Param Point3d pivot: Punkt, um den rotiert werden soll
     @Param horizontalAngle: Drehwinkel um die Y-Achse in Radiant
     @Param verticalAngle: Drehwinkel um die X-Achse in Radiant
     */
    protected void rotateAround(Point3d point, Point3d pivot, double horizontalAngle, double verticalAngle)
    {
        /* Drehen um Y-Achse */
        if(!Double.isNaN(horizontalAngle))
        {
            double nx = pivot.x
                    + Math.cos(horizontalAngle) * (point.x - pivot.x)
                    + Math.sin(horizontalAngle) * (point.z - pivot.z);
            double ny = point.y;
            double nz = pivot.z
                    - Math.sin(horizontalAngle) * (point.x - pivot.x)
                    + Math.cos(horizontalAngle) * (point.z - pivot.z);

            point.set(nx, ny, nz);
        }

        /* Drehen um X-Achse */
        if(!Double.isNaN(verticalAngle))
        {
            double nx = point.x;
            double ny = pivot.y
                    + Math.cos(verticalAngle) * (point.y - pivot.y)
                    + Math.sin(verticalAngle) * (point.z - pivot.z);
            double nz = pivot.z
                    - Math.sin(verticalAngle) * (point.y - pivot.y)
                    + Math.cos(verticalAngle) * (point.z - pivot.z);

            point.set(nx, ny, nz);
        }

        // Fehlender Winkel macht die zugehoerige Koordinate ungueltig
        if(Double.isNaN(horizontalAngle))
        {
            point.set(Double.NaN, point.y, point.z);
        }

        if(Double.isNaN(verticalAngle))
        {
            point.set(point.x, Double.NaN, point.z);
        }
    }

    // Setzt einen Punkt verschoben relativ zu einem Bezugspunkt
    // Arg: Point3d point - Punkt, der gesetzt wird
    // Arg: Point3d pivot - Bezugspunkt der Verschiebung
    // Arg: horizontalOffset horizontale Verschiebung
    // Arg: verticalOffset vertikale Verschiebung
    protected void shift(Point3d point, Point3d pivot, double horizontalOffset, double verticalOffset)
    {
        // z is copied from the pivot, so the point lies in the pivot's plane no matter where it
        // was before.
        point.set(horizontalOffset + pivot.x, verticalOffset + pivot.y, pivot.z);
    }

    /**
     * The offsets are taken from the pivot position. miny only swaps the direction of the vector,
     * so the angle signs follow the side the drag point is on.
     */
    protected void updateAngleAndOffset(OffsetData data, Point3d pivot, Point3d dragPoint, boolean miny)
    {
        data.horizontalOffset = pivot.x;
        data.verticalOffset = pivot.y;

        // die Winkel sind jetzt Winkel zwischen  Messarm und der Koppel
        if(miny)
        {
            data.horizontalAngle = Math.atan2(dragPoint.x - pivot.x, dragPoint.z - pivot.z);
            data.verticalAngle = Math.atan2(dragPoint.y - pivot.y, dragPoint.z - pivot.z);
        }
        else
        {
            data.horizontalAngle = Math.atan2(pivot.x - dragPoint.x, pivot.z - dragPoint.z);
            data.verticalAngle = Math.atan2(pivot.y - dragPoint.y, pivot.z - dragPoint.z);
        }
    }
}
