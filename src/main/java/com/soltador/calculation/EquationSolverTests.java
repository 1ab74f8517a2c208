/*
 * Declares an empty public class with no fields or methods.
 */
package com.soltador.calculation;

public class EquationSolverTests
{
}
