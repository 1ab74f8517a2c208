/*
 * Builds two quaternions with fromAngles, then prints a third quaternion as constructed and after
 * slerp between the two at t = 0 and t = 0.5.
 */
package com.soltador.opengllib.math;

public class TestSlerp {

    public static void main(String[] args) {
        Quaternion q1 = new Quaternion().fromAngles(0,0,3.1415927f);
        Quaternion q2 = new Quaternion().fromAngles(0,0,4.712389f);


        Quaternion q3 = new Quaternion();
        System.out.println("Slerp 1 " + q3);
        q3.slerp(q1,q2, 0);
        System.out.println("Slerp 2 " + q3);
        q3.slerp(q1,q2,0.5f);
        System.out.println("Slerp 3 " + q3);
        q3.slerp(q1, q2, 1f);
    }
}
