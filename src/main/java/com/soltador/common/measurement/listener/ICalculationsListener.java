/*
 * Empty base type shared by the soft-foot and vertical calculation listeners.
 */
package com.soltador.common.measurement.listener;

public interface ICalculationsListener
{
}
