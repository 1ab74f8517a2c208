package com.soltador.common.measurement.state;

/** Marks a state as a result state */
public interface IResultState
{
}
