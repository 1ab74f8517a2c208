/*
 * Deprecated hook for upgrading a helper's database between versions; BASE_NAME holds a fully
 * qualified class name.
 */
package com.soltador.persistence.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.soltador.persistence.helper.CommonDbHelper;

@Deprecated
public interface DatabaseUpgradeInterface {
    String BASE_NAME = "com.soltador.persistence.upgrade.DatabaseUpgrader";

    void onUpgrade(CommonDbHelper dbHelper, SQLiteDatabase db, int oldVersion, int newVersion);
}
