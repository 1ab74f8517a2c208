package com.soltador.spacershaft.persistence.migrations;

import com.soltador.persistence.helper.DbMigration;

/**
 * This class is an abstract class containing references to static recommended values
 * for the temperature columns added in the DB
 */

public abstract class AddTemperatureColumnsMigration extends DbMigration
{
    /**
     * 293 K (about 20 °C) is the default for new temperature columns, so existing rows never read
     * NULL.
     */
    protected static final double DEFAULT_KELVIN = 293.0;
}
