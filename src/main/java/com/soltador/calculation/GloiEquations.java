/*
 * Fits linear models by least squares using plain double[][] matrices. A caller builds a design
 * matrix A and a right-hand side b. leastSquareTransform forms the normal equations AᵀA·x = Aᵀb as
 * a LinearEquationSystem, and solveLinear appends b to A and runs gaussJordan to read x from the
 * appended columns. calculateRollInclinationWithRollArray fits c0 + c1·cos(roll) + c2·sin(roll) to
 * measured values. polynomForFittingMeasuredValues fits polynomial coefficients from x^0 upward,
 * the same order polynomValue evaluates them in.
 */
package com.soltador.calculation;

import com.soltador.calculation.calibration.RollInclinationResult;
import com.soltador.utilities.Log;

public class GloiEquations
{
	private static final String TAG = "GloiEquations";

	/**
	 * Returns null when the augmented system is singular.
	 */
	public static double[][] solveLinear(double[][] a, double[][] b)
	{
		int aRows = a.length, aCols = a[0].length;
		int bCols = b[0].length;

		// The augmented matrix is [A | b], so one elimination solves every column of b at once; a
		// and b are only read, never changed.
		double ab[][] = new double[aRows][aCols + bCols];

		for (int i = 0; i < aRows; i++)
		{
			for (int j = 0; j < aCols; j++)
			{
				ab[i][j] = a[i][j];
			}
			for (int j = 0; j < bCols; j++)
			{
				ab[i][j + aCols] = b[i][j];
			}
		}

		// Pivots run down the diagonal for aRows rows, so A must be square for the left block to
		// reduce to the identity.
		if (!gaussJordan(ab))
		{
			return null;
		}

		// After the reduction the left block is the identity, so column aCols+j of row i is
		// x[i][j].
		double[][] x = new double[aRows][bCols];

		for (int i = 0; i < aRows; i++)
		{
			for (int j = 0; j < bCols; j++)
			{
				x[i][j] = ab[i][aCols + j];
			}
		}

		return x;
	}

	public static double[][] transposed(double[] v)
	{
		// Wraps v as a single row, so transposing gives a column; for example {1,2} becomes
		// {{1},{2}}.
		double[][] vv = { {} };
		vv[0] = v;
		return transposed(vv);
	}

	public static double[][] transposed(double[][] a)
	{
		int aRows = a.length, aCols = a[0].length;
		double tmp[][] = new double[aCols][aRows];
		for (int i = 0; i < aRows; i++)
			for (int j = 0; j < aCols; j++)
				tmp[j][i] = a[i][j];
		return tmp;
	}

	public static double[][] multiply(double[][] a, double[][] b) throws Exception
	{
		int aRows = a.length, aCols = a[0].length;
		int bRows = b.length, bCols = b[0].length;

		// The inner dimensions must match; for example 3×2 times 2×1 gives 3×1.
		if (aCols != bRows)
		{
			throw new Exception("Matrix size mismatch");
		}

		double result[][] = new double[aRows][bCols];

		for (int i = 0; i < aRows; i++)
		{
			for (int j = 0; j < bCols; j++)
			{
				double sum = 0;
				for (int p = 0; p < aCols; p++)
				{
					sum += a[i][p] * b[p][j];
				}
				result[i][j] = sum;
			}
		}

		return result;
	}

	public static LinearEquationSystem leastSquareTransform(double[][] a, double[][] b) throws Exception
	{
		// AᵀA is square (aCols×aCols) and Aᵀb is aCols×bCols; solving them gives the x that
		// minimizes |Ax − b|.
		double[][] aTranspose = GloiEquations.transposed(a);
		double[][] aInv = GloiEquations.multiply(aTranspose, a);
		double[][] bInv = GloiEquations.multiply(aTranspose, b);

		LinearEquationSystem result = new LinearEquationSystem(aInv, bInv);

		return result;
	}

	public static boolean gaussJordan(double[][] a)
	{
		int m = a.length, n = a[0].length;

		// Forward elimination with partial pivoting: for each column k, the row at or below k with
		// the largest |a[i][k]| is swapped into row k.
		for (int k = 0; k < m; k++)
		{
			int i_max = k;
			for (int i = k + 1; i < m; i++)
			{
				if (Math.abs(a[i][k]) > Math.abs(a[i_max][k]))
				{
					i_max = i;
				}
			}
			double[] swapTmp = a[k];
			a[k] = a[i_max];
			a[i_max] = swapTmp;
			// Even the largest available pivot is near zero, so the column has no usable pivot;
			// false is returned with a only partly reduced.
			if (Math.abs(a[k][k]) < 1e-10)
			{
				Log.w(TAG, "Gauss Jordan test failed, is singular " + a[k][k]);
				return false;
			}
			for (int i = k + 1; i < m; i++)
			{
				double c = a[i][k] / a[k][k];
				// j starts at k because the columns left of k are already zero in these rows.
				for (int j = k; j < n; j++)
				{
					a[i][j] = a[i][j] - a[k][j] * c;
				}
			}
		}
		// Back substitution from the bottom row: row i clears column i in every row above it, then
		// row i is divided by its pivot v.
		for (int i = m - 1; i >= 0; i--)
		{
			double v = a[i][i];
			for (int j = 0; j < i; j++)
			{
				// k runs down to i so that a[j][i], which the factor reads, is changed last, after
				// every other column of row j.
				for (int k = n - 1; k >= i; k--)
				{
					a[j][k] -= a[i][k] * a[j][i] / v;
				}
			}
			// The other left-block entries of row i are already zero, so only the diagonal is set
			// and only the augmented columns j ≥ m are divided.
			a[i][i] = 1;
			for (int j = m; j < n; j++)
			{
				a[i][j] /= v;
			}
		}

		return true;
	}
	
	public static RollInclinationResult calculateRollInclinationWithRollArray(double[] rolls, double[] measuredValues) throws Exception
	{
		// Row i models measurement i as c0 + c1·cos(roll) + c2·sin(roll), with rolls given in
		// degrees; for example, 90° gives about {1, 0, 1}.
		double[][] A = new double[rolls.length][3];

		for (int i = 0; i < rolls.length; i++)
		{
			double rollRad = rolls[i] / 180.0 * Math.PI;
			A[i] = new double[] { 1.0, Math.cos(rollRad), Math.sin(rollRad) };
		}

		// measuredValues becomes an n×1 column. With fewer than three rolls, AᵀA is singular.
		LinearEquationSystem afterLeastSquareTransform = GloiEquations.leastSquareTransform(A, GloiEquations.transposed(new double[][] { measuredValues }));
		double[][] x = GloiEquations.solveLinear(afterLeastSquareTransform.getA(), afterLeastSquareTransform.getB());

		// x is 3×1, holding the constant, cosine and sine coefficients in that order.
		RollInclinationResult result = new RollInclinationResult(x[0][0], x[1][0], x[2][0]);

		return result;
	}
	
	
	public static double[][] polynomForFittingMeasuredValues(double[] x, double[][] y, int order)
	{
		double[][] a = new double[y.length][order];

		double[][] b = new double[y.length][y[0].length];

		for (int i = 0; i < y.length; i++)
		{
			// Row i holds 1, x, …, x^order. Each column of y is a separate series, fitted in the
			// same solve.
			a[i] = GloiEquations.powersOfX(x[i], order);
			b[i] = y[i];
		}
		LinearEquationSystem result = null;
		try
		{
			result = GloiEquations.leastSquareTransform(a, b);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return GloiEquations.solveLinear(result.getA(), result.getB());
	}
	
	/**
	 * Calculates potenzes of x. 
	 * @param x Input value
	 * @param potenzes Power of x
	 * @return Array of result, starting from x^0.
	 */
	public static double[] powersOfX(double x, int potenzes)
	{
		// Index i holds x^i; for example x=2 with potenzes=2 gives {1, 2, 4}.
		double[] result = new double[potenzes + 1];
		for (int i = potenzes; i > -1; i--)
		{
			result[i] = Math.pow(x, i);
		}

		return result;
	}

	public static double polynomValue(double[] polynomKoefficents, double x)
	{
		double result = 0.0;
		// xCurrent holds x^i incrementally; for example {1,2,3} at x=2 gives 1 + 4 + 12 = 17.
		double xCurrent = 1.0;
		for (int i = 0; i < polynomKoefficents.length; i++)
		{
			result += polynomKoefficents[i] * xCurrent;
			xCurrent *= x;
		}

		return result;
	}

}
