/*
 * Static helpers for 3x3 matrices held as nine-element float arrays in row order (indices 0 to 8
 * are a through i), plus an inverse square root. invert3x3 uses determinant3x3 to detect a
 * singular input and multLocal3x3 to divide the adjugate by the determinant. The scale and
 * transpose helpers change the passed array in place and return it.
 */
package com.soltador.opengllib.math;

public class MathUtil {
        /**
         * Computes in double precision and narrows to float, so zero gives positive infinity and a
         * negative input gives NaN.
         */
        public static float invSqrt(float x) {
                return (float) (1.0d / Math.sqrt(x));
        }

        public static float[] invert3x3(float[] toInvert, float[] store) {

                // A null store gets a fresh array. Store must not be the same array as toInvert,
                // because later entries read elements that are already overwritten.
                if (store == null) {
                        store = new float[9];
                }

                float fDet = determinant3x3(toInvert);

                // Only an exact zero determinant counts as singular, and then a new all-zero array
                // is returned and store is left unchanged.
                if (Math.abs(fDet) <= 0f) {
                        return new float[9];
                }
//[a, b, c,
//d, e, f,
//g, h, i]

                //A.e * A.i - A.h * A.f | A.h * A.c - A.b * A.i | A.b * A.f - A.e * A.c
                //A.g * A.f - A.d * A.i | A.a * A.i - A.g * A.c | A.d * A.c - A.a * A.f
                //A.d * A.h - A.g * A.e | A.g * A.b - A.a * A.h | A.a * A.e - A.d * A.b
                store[0] = toInvert[4] * toInvert[8] - toInvert[5] * toInvert[7];
                store[1] = toInvert[2] * toInvert[7] - toInvert[1] * toInvert[8];
                store[2] = toInvert[1] * toInvert[5] - toInvert[2] * toInvert[4];
                store[3] = toInvert[5] * toInvert[6] - toInvert[3] * toInvert[8];
                store[4] = toInvert[0] * toInvert[8] - toInvert[2] * toInvert[6];
                store[5] = toInvert[2] * toInvert[3] - toInvert[0] * toInvert[5];
                store[6] = toInvert[3] * toInvert[7] - toInvert[6] * toInvert[4];
                store[7] = toInvert[1] * toInvert[6] - toInvert[0] * toInvert[7];
                store[8] = toInvert[0] * toInvert[4] - toInvert[1] * toInvert[3];

                // For diag(2, 3, 4), the adjugate diagonal is 12, 8, 6 and the determinant is 24,
                // so the inverse diagonal is 0.5, 0.333 and 0.25.
                multLocal3x3(store, 1 / fDet);

                return store;
        }

        public static float determinant3x3(float[] mat) {
                // Expands along the first row, so for the identity only fCofactor00 is 1 and the
                // result is 1.
                float fCofactor00 = mat[4] * mat[8] - mat[5] * mat[7];
                float fCofactor10 = mat[5] * mat[6] - mat[3] * mat[8];
                float fCofactor20 = mat[3] * mat[7] - mat[4] * mat[6];

                return mat[0] * fCofactor00 + mat[1] * fCofactor10 + mat[2] * fCofactor20;
        }

        public static float[] multLocal3x3(float[] mat, float scalar) {
                mat[0] *= scalar;
                mat[1] *= scalar;
                mat[2] *= scalar;
                mat[3] *= scalar;
                mat[4] *= scalar;
                mat[5] *= scalar;
                mat[6] *= scalar;
                mat[7] *= scalar;
                mat[8] *= scalar;
                return mat;
        }

        public static float[] transposeMatrix3x3(float[] mat) {
                float temp;
                // Swaps each mirrored off-diagonal pair and leaves the diagonal at 0, 4 and 8
                // unchanged.
                temp = mat[1];
                mat[1] = mat[3];
                mat[3] = temp;

                temp = mat[2];
                mat[2] = mat[6];
                mat[6] = temp;

                temp = mat[5];
                mat[5] = mat[7];
                mat[7] = temp;

                return mat;
        }
}
