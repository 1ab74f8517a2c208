package com.soltador.persistence.helper;

import android.database.sqlite.SQLiteDatabase;

/**
 * A migration script interface
 */
public abstract class DbMigration {

    /**
     * Upgrades the database from a certain version to a higher version
     *
     * @param db   The database to upgrade
     * @param from The database's current version
     * @param to   The target database version
     * @return The SQL operations the script has executed
     */
    public abstract String upgrade(SQLiteDatabase db, int from, int to);

    /**
     * Downgrades the database from a certain version to a lower version
     *
     * @param db   The database to downgrade
     * @param from The database's current version
     * @param to   The target database version
     * @return The SQL operations the script has executed
     */
    public abstract String downgrade(SQLiteDatabase db, int from, int to);
}
