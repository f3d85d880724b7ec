package com.xy.xydownloadviewsdk.greendao;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases are named by their full path, so the download database can live in
 * the download cache folder instead of the app's databases folder.
 */
public class GreenDaoContext extends ContextWrapper {

    public GreenDaoContext(Context base) {
        super(base.getApplicationContext() != null ? base.getApplicationContext() : base);
    }

    @Override
    public File getDatabasePath(String name) {
        File file = new File(name);
        if (!file.isAbsolute()) {
            return super.getDatabasePath(name);
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return file;
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
