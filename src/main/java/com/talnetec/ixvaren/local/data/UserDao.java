/*
 * Stores the signed-in user in the user table: saveUser wipes the table and writes one row holding
 * the id, the user as Gson JSON and the token. getLoginedUser and getToken read the first row
 * back, and clearUser empties the table. Each call takes the database from DBHelper afresh.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.talnetec.ixvaren.model.User;

/**
 * The signed-in user and the access token, one row of the user table.
 */
public class UserDao {
    private static UserDao instance;
    private Gson gson = new Gson();

    public static synchronized UserDao getInstance() {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * Replaces the stored user.
     */
    public void saveUser(User user, String accessToken) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("user_json", gson.toJson(user));
        values.put("access_token", accessToken);
        // Deleting first leaves the new row as the only one, so the readers' moveToFirst finds
        // this user rather than an earlier one.
        DBHelper.getInstance().getWritableDatabase().delete("user", null, null);
        DBHelper.getInstance().getWritableDatabase().insert("user", null, values);
    }

    /**
     * Null when nobody is signed in.
     */
    public User getLoginedUser() {
        Cursor c = DBHelper.getInstance().getReadableDatabase().query("user", new String[]{"user_json"}, null, null, null, null, null);
        try {
            // An empty table makes moveToFirst false and the result null; the finally closes the
            // cursor even when fromJson throws.
            return c.moveToFirst() ? gson.fromJson(c.getString(0), User.class) : null;
        } finally {
            c.close();
        }
    }

    public String getToken() {
        Cursor c = DBHelper.getInstance().getReadableDatabase().query("user", new String[]{"access_token"}, null, null, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Empties the table, after which getLoginedUser and getToken both return null.
     */
    public void clearUser() {
        DBHelper.getInstance().getWritableDatabase().delete("user", null, null);
    }
}
