/*
 * Gives static access to one SQLite table through a greenDAO Database that init opens; every other
 * method uses db, so init must run first. save inserts a row only when the id is absent and then
 * updates it in full, so ADD_TIME keeps the first save's time. Reads map each row to a ClassBean
 * by column position in the order of COLUMNS. The public methods are synchronized on the class, so
 * the service's threads never interleave their statements.
 */
package com.xy.xydownloadviewsdk.greendao;

import android.content.Context;
import android.database.Cursor;

import com.xy.xydownloadviewsdk.bean.ClassBean;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of downloaded classes with their states, in the database file given to init.
 */
public class DownloadDBManager {
    private static final String TABLE = "DOWNLOAD_CLASS";
    /**
     * Column order here fixes the cursor indexes in query, 0 for ID through 8 for TOTAL_SIZE;
     * ADD_TIME is kept out of reads.
     */
    private static final String COLUMNS = "ID, NAME, COURSE_ID, COURSE_NAME, IMG_URL, TOKEN, STATUS, PROGRESS, TOTAL_SIZE";

    private static Database db;

    private static class OpenHelper extends DatabaseOpenHelper {
        OpenHelper(Context context, String name) {
            // Schema version 1 with no upgrade step.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            // ID is the primary key, so there is at most one row per class; ADD_TIME orders
            // getAll.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (ID TEXT PRIMARY KEY NOT NULL, NAME TEXT,"
                    + " COURSE_ID TEXT, COURSE_NAME TEXT, IMG_URL TEXT, TOKEN TEXT, STATUS INTEGER NOT NULL,"
                    + " PROGRESS INTEGER NOT NULL, TOTAL_SIZE INTEGER NOT NULL, ADD_TIME INTEGER NOT NULL)");
        }
    }

    /**
     * A second init closes the old handle before opening the given file.
     */
    public static synchronized void init(GreenDaoContext context, String dbPath) {
        if (db != null) {
            db.close();
        }
        db = new OpenHelper(context, dbPath).getWritableDb();
    }

    /** Adds the class, or updates every field of a stored one (its adding time stays). */
    public static synchronized void save(ClassBean bean) {
        // INSERT OR IGNORE does nothing when the ID exists, and the UPDATE then writes every field
        // either way: a first save at T1 sets ADD_TIME T1, and a later save at T2 keeps T1 and
        // changes only the state.
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (" + COLUMNS + ", ADD_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{bean.getId(), bean.getName(), bean.getCourseId(), bean.getCourseName(), bean.getImgUrl(),
                        bean.getToken(), bean.getStatus(), bean.getProgress(), bean.getTotalSize(), System.currentTimeMillis()});
        db.execSQL("UPDATE " + TABLE + " SET NAME = ?, COURSE_ID = ?, COURSE_NAME = ?, IMG_URL = ?, TOKEN = ?, STATUS = ?,"
                        + " PROGRESS = ?, TOTAL_SIZE = ? WHERE ID = ?",
                new Object[]{bean.getName(), bean.getCourseId(), bean.getCourseName(), bean.getImgUrl(), bean.getToken(),
                        bean.getStatus(), bean.getProgress(), bean.getTotalSize(), bean.getId()});
    }

    public static synchronized ClassBean get(String id) {
        // The primary key allows one match at most, so null means the class was never saved.
        List<ClassBean> list = query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE ID = ?", new String[]{id});
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every stored class, the last added first. */
    public static synchronized List<ClassBean> getAll() {
        // Descending ADD_TIME puts the most recently added class first.
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY ADD_TIME DESC", null);
    }

    /** Classes left downloading or waiting when the last run stopped go back to not downloading. */
    public static synchronized void resetUnfinished() {
        // Downloading (1) and waiting (4) rows become 0, while failed and done rows keep their
        // status.
        db.execSQL("UPDATE " + TABLE + " SET STATUS = ? WHERE STATUS = ? OR STATUS = ?",
                new Object[]{ClassBean.STATUS_NONE, ClassBean.STATUS_DOWNING, ClassBean.STATUS_WAIT});
    }

    private static List<ClassBean> query(String sql, String[] args) {
        List<ClassBean> list = new ArrayList<>();
        // getAll passes null args because its statement has no placeholders.
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(new ClassBean(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getInt(6), cursor.getLong(7), cursor.getLong(8)));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            cursor.close();
        }
        return list;
    }
}
