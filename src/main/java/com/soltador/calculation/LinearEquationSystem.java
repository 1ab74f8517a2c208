/*
 * Pairs a coefficient matrix A with a right-hand side b, storing both array references uncopied.
 */
package com.soltador.calculation;

public class LinearEquationSystem
{
	double[][] A;
	double[][] b;

	public LinearEquationSystem(double[][] aInv, double[][] bInv)
	{
		this.A = aInv;
		this.b = bInv;
	}

	public double[][] getA()
	{
		return A;
	}

	public double[][] getB()
	{
		return b;
	}
}
