/*
 * Holds the authority prefix that the DAOs extend with ".reports" or ".machines".
 */
package com.soltador.spacershaft.persistence;

public class ProviderGeneral {
    public static final String PROVIDER = "com.soltador.spacershaft.persistence.providers";
}
