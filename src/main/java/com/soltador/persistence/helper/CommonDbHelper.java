package com.soltador.persistence.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public abstract class CommonDbHelper extends SQLiteOpenHelper {

    private static final String TAG = CommonDbHelper.class.getSimpleName();
    @Deprecated
    public static final int DATABASE_VERSION = 11;
    public static final String DATABASE_NAME = "ShaftAlignment.db";


    /**
     * Constructs the database helper and sets the database name and version
     *
     * @param context A context
     */
    public CommonDbHelper(Context context) {
        // Every helper opens the same file, so all subclasses share one database and its version
        // number.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Constructs the database helper and sets the database name and version
     *
     * @param context A context
     * @param version The target database version
     */
    public CommonDbHelper(Context context, int version) {
        super(context, DATABASE_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {}

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs before create, upgrade or open, and foreign keys must be switched on
        // there so each connection enforces them.
        db.setForeignKeyConstraintsEnabled(true); // Enable the support for foreign keys
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Returns the content of a ContentValues object, formatted as a string
     *
     * @param cv The ContentValues object to be dumped
     * @return A formatted string
     */
    public static String dumpContentValuesToString(ContentValues cv) {
        Set<Entry<String, Object>> content = cv.valueSet();
        Iterator<Entry<String, Object>> iter = content.iterator();
        StringBuilder res = new StringBuilder("{\n");

        while (iter.hasNext()) {
            Entry<String, Object> entry = iter.next();
            String columnName = entry.getKey().toString();
            Object columnValue = entry.getValue();
            // A null value is printed as "null"; each entry goes on its own tab-indented line
            // inside braces.
            res.append("\t").append(columnName).append(" = ").append(columnValue == null ? null : columnValue.toString()).append("\n");
        }

        return res.append("}").toString();
    }


    public static void copyToExternalStorage(Context context) throws IOException {
        File sd = Environment.getExternalStorageDirectory();

        // Nothing is copied, and no error is raised, when the external directory is not writable
        // or the database file is missing.
        if (sd.canWrite()) {
            File currentDB = new File(getDbPath(context), DATABASE_NAME);
            // Every copy overwrites the same backup file.
            File backupDB = new File(sd, "backupname.db");

            if (currentDB.exists()) {
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // Copies the whole file from offset 0 in one transfer.
                dst.transferFrom(src, 0, src.size());

                src.close();
                dst.close();
            }
        }
    }

    private static String getDbPath(Context context) {
        // Derives the databases directory by replacing "files" in the files-dir path, e.g.
        // /data/data/app/files becomes /data/data/app/databases/. Every occurrence of "files" is
        // replaced.
        return context.getFilesDir().getAbsolutePath().replace("files", "databases") + File.separator;
    }
}
