/*
 * Declares an empty class with no fields or methods.
 */
package com.soltador.objects;

public class MachinePhoto {
}
