package com.talnetec.ixvaren.local.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talnetec.ixvaren.App;

/**
 * The app's local database; each DAO's table is created here.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "ixvaren.db";
    private static final int DB_VERSION = 1;
    private static DBHelper instance;

    private DBHelper() {
        super(App.getAppContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized DBHelper getInstance() {
        if (instance == null) {
            instance = new DBHelper();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE user (id INTEGER PRIMARY KEY, user_json TEXT NOT NULL, access_token TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
