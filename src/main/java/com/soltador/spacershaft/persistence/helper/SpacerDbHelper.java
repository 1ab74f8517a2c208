/*
 * Builds and migrates the spacer database schema through a fall-through chain of numbered version
 * steps. Creating a new database runs the base setup and then replays every step from version 1 to
 * DATABASE_VERSION, so a fresh install goes through the same statements as an upgraded one. Each
 * step gets its SQL either from a contract's SQL_CREATE() or from a migration object whose
 * upgrade() returns an ALTER TABLE string, and db.execSQL runs it here. Most ALTER statements sit
 * in their own try block, so one failing column change does not stop the others.
 */
package com.soltador.spacershaft.persistence.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.soltador.persistence.contract.ReportPhotoContract;
import com.soltador.persistence.helper.CommonDbHelper;
import com.soltador.spacershaft.persistence.contract.MachineLibraryContract;
import com.soltador.spacershaft.persistence.contract.SpacerDetailsContract;
import com.soltador.spacershaft.persistence.contract.SpacerResultContract;
import com.soltador.spacershaft.persistence.migrations.AddColumnHorizontalAngleToResults;
import com.soltador.spacershaft.persistence.migrations.AddColumnHorizontalOffseToResults;
import com.soltador.spacershaft.persistence.migrations.AddColumnVerticalAngleToResults;
import com.soltador.spacershaft.persistence.migrations.AddColumnVerticalOffsetToResults;
import com.soltador.spacershaft.persistence.migrations.AddCreatedAtToDetails;
import com.soltador.spacershaft.persistence.migrations.AddCreatedAtToResults;
import com.soltador.spacershaft.persistence.migrations.AddDeMHighTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddDeMLowTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddDeSHighTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddDeSLowTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddDeletedAtToDetails;
import com.soltador.spacershaft.persistence.migrations.AddDeletedAtToResults;
import com.soltador.spacershaft.persistence.migrations.AddLengthStoMToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddMachineUuidToDetails;
import com.soltador.spacershaft.persistence.migrations.AddNdeMHighTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddNdeMLowTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddNdeSHighTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddNdeSLowTempToMachineLib;
import com.soltador.spacershaft.persistence.migrations.AddUpdatedAtToDetails;
import com.soltador.spacershaft.persistence.migrations.AddUpdatedAtToResults;
import com.soltador.utilities.Log;

/**
 * Helper for the spacer tables. In both onCreate and onUpgrade the shared base class runs first,
 * and the version steps run after it.
 */
public class SpacerDbHelper extends CommonDbHelper {
    private static final String TAG = SpacerDbHelper.class.getSimpleName();
    /**
     * Schema version handed to the base helper. It must match the last case in onUpgrade: a
     * newVersion of 16 would fall past case 15 into default and throw, so raising this number
     * needs a new case placed before default.
     */
    private static final int DATABASE_VERSION = 15;
    /**
     * Contract objects whose SQL_CREATE() supplies the CREATE statements. The result and details
     * tables are created at step 7, machines at step 12 and report photos at step 13. Each helper
     * instance builds its own set.
     */
    private SpacerResultContract spacerResultContract = new SpacerResultContract();
    private SpacerDetailsContract spacerDetailsContract = new SpacerDetailsContract();
    private MachineLibraryContract machineLibraryContract = new MachineLibraryContract();
    private ReportPhotoContract reportPhotoContract = new ReportPhotoContract();

    public SpacerDbHelper(Context context) {
        super(context, DATABASE_VERSION);
    }

    /**
     * Runs the base class's creation, then treats the new database as version 1 and replays every
     * step. onUpgrade(db, 1, 15) enters case 1 and falls through to case 15, so the tables from
     * steps 7, 12 and 13 and every added column are created here as well.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        onUpgrade(db, 1, DATABASE_VERSION);
    }

    /**
     * Applies each version step above oldVersion in order, after the base class's own upgrade.
     * Control enters at case oldVersion and falls through. A step runs only when oldVersion is
     * below its number and newVersion reaches it, and the chain stops at the case equal to
     * newVersion. For oldVersion 12 and newVersion 15: case 12 skips its body because 12 < 12 is
     * false, then steps 13, 14 and 15 run, and case 15 breaks.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);

        Log.e(TAG, "onUpgrade(db, " + oldVersion + ", " + newVersion + ")");
        // this falls through so whatever version they are upgrading from
        // will get ALL of the updates. this way if a version is missed it
        // will still get the proper migration
        switch (oldVersion) {
            case 1:
                // Case 1 is entered only with oldVersion 1, so only newVersion is checked. Steps 1
                // to 6 and 8 to 11 just log.
                if (newVersion >= 1) {
                    // run version 1 migrations
                    Log.d(TAG, "running version 1 scripts");
                }

                // These checks end the chain at the target version. Without the break, the later
                // cases would still skip their bodies because newVersion is below their number,
                // but control would reach default and throw.
                if (newVersion == 1) {
                    break;
                }
            case 2:
                if (oldVersion < 2 && newVersion >= 2) {
                    // run version 2 migrations
                    Log.d(TAG, "running version 2 scripts");
                }

                if (newVersion == 2) {
                    break;
                }
            case 3:
                if (oldVersion < 3 && newVersion >= 3) {
                    // run version 3 migrations
                    Log.d(TAG, "running version 3 scripts");
                }

                if (newVersion == 3) {
                    break;
                }
            case 4:
                if (oldVersion < 4 && newVersion >= 4) {
                    // run version 4 migrations
                    Log.d(TAG, "running version 4 scripts");
                }

                if (newVersion == 4) {
                    break;
                }
            case 5:
                if (oldVersion < 5 && newVersion >= 5) {
                    // run version 5 migrations
                    Log.d(TAG, "running version 5 scripts");
                }

                if (newVersion == 5) {
                    break;
                }
            case 6:
                if (oldVersion < 6 && newVersion >= 6) {
                    // run version 6 migrations
                    Log.d(TAG, "running version 6 scripts");
                }

                if (newVersion == 6) {
                    break;
                }
            case 7:
                if (oldVersion < 7 && newVersion >= 7) {
                    // run version 7 migrations
                    Log.d(TAG, "running version 7 scripts");
                    // Creates the details and result tables. These two calls are not wrapped in
                    // try, so an SQLiteException here leaves onUpgrade and no later step runs.
                    db.execSQL(spacerDetailsContract.SQL_CREATE());
                    db.execSQL(spacerResultContract.SQL_CREATE());
                }

                if (newVersion == 7) {
                    break;
                }
            case 8:
                if (oldVersion < 8 && newVersion >= 8) {
                    // run version 8 migrations
                    Log.d(TAG, "running version 8 scripts");
                }

                if (newVersion == 8) {
                    break;
                }
            case 9:
                if (oldVersion < 9 && newVersion >= 9) {
                    // run version 9 migrations
                    Log.d(TAG, "running version 9 scripts");
                }

                if (newVersion == 9) {
                    break;
                }
            case 10:
                if (oldVersion < 10 && newVersion >= 10) {
                    // run version 10 migrations
                    Log.d(TAG, "running version 10 scripts");
                }

                if (newVersion == 10) {
                    break;
                }
            case 11:
                if (oldVersion < 11 && newVersion >= 11) {
                    // run version 11 migrations
                    Log.d(TAG, "running version 11 scripts");
                }

                if (newVersion == 11) {
                    break;
                }
            case 12:
                if (oldVersion < 12 && newVersion >= 12) {
                    // run version 12 migrations
                    Log.d(TAG, "running version 12 scripts");
                    // The machines table is created before the ALTER statements below, including
                    // the machineUuid column that refers to it. Like step 7, this call is outside
                    // any try block, so a failure here ends the upgrade.
                    db.execSQL(machineLibraryContract.SQL_CREATE());
                    // Each migration object only builds its ALTER string and db.execSQL runs it.
                    // The empty catch swallows any SQLiteException, so the next column change
                    // still runs and the chain continues.
                    try {
                        db.execSQL(new AddMachineUuidToDetails().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddColumnHorizontalAngleToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddColumnHorizontalOffseToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddColumnVerticalAngleToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddColumnVerticalOffsetToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                }

                if (newVersion == 12) {
                    break;
                }
            case 13:
                if (oldVersion < 13 && newVersion >= 13) {
                    // run version 13 migrations
                    Log.d(TAG, "running version 13 scripts");
                    // Creates the report photo table from the shared contract, again outside a try
                    // block.
                    db.execSQL(reportPhotoContract.SQL_CREATE());
                    // Six column additions follow on the result and details tables. Each has its
                    // own try, so one SQLiteException skips only that statement.
                    try {
                        db.execSQL(new AddCreatedAtToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddUpdatedAtToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeletedAtToResults().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddCreatedAtToDetails().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddUpdatedAtToDetails().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeletedAtToDetails().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                }

                if (newVersion == 13) {
                    break;
                }

            case 14:
                if (oldVersion < 14 && newVersion >= 14) {
                    // run version 14 migrations
                    Log.d(TAG, "running version 14 scripts");
                    // Adds eight columns to the machines table. The temperature columns whose SQL
                    // is shown default to 293.0, so rows already in the table get that value
                    // instead of NULL.
                    try {
                        db.execSQL(new AddNdeSHighTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeSHighTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeMHighTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddNdeMHighTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddNdeSLowTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeSLowTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddDeMLowTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                    try {
                        db.execSQL(new AddNdeMLowTempToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }

                }

                if (newVersion == 14) {
                    break;
                }

            case 15:
                if (oldVersion < 15 && newVersion >= 15) {
                    // run version 15 migrations
                    Log.d(TAG, "running version 15 scripts");
                    // Step 15 adds lengthStoM with no default, so existing machine rows read NULL
                    // in it.
                    try {
                        db.execSQL(new AddLengthStoMToMachineLib().upgrade(db, newVersion, oldVersion));
                    } catch (SQLiteException e) {
                    }
                }

                // With DATABASE_VERSION at 15, this break is the normal end of every upgrade and
                // of the replay done by onCreate.
                if (newVersion == 15) {
                    break;
                }
            // Reached only when oldVersion is outside 1 to 15, or when newVersion is above 15. The
            // exception propagates out of onUpgrade.
            default:
                throw new IllegalStateException("Unknown old version database");
        }
    }
}
