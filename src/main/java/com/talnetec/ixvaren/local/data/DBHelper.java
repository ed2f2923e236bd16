/*
 * Opens the app's SQLite database through one shared helper, and creates the user table plus one
 * JSON table for each name in JsonTableDao.TABLES.
 */
package com.talnetec.ixvaren.local.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnetec.ixvaren.App;

/**
 * The app's local database; each DAO's table is created here.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ixvaren.db";
    /**
     * onCreate runs only when the database file is new, so a name added to TABLES appears on
     * existing installs only through onUpgrade with a higher version.
     */
    private static final int DB_VERSION = 1;
    private static DBHelper instance;
    private Context context;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * The helper of the running application.
     */
    public static synchronized DBHelper getInstance() {
        // A helper built for another context is closed and replaced, so callers always get one
        // tied to the current application context.
        if (instance == null || instance.context != App.getAppContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new DBHelper(App.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, user_json TEXT NOT NULL, access_token TEXT)");
        for (String table : JsonTableDao.TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id INTEGER UNIQUE, json TEXT NOT NULL)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
