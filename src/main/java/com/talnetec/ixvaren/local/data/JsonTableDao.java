/*
 * Stores models of one type as Gson JSON in an SQLite table with id and json columns, reading and
 * writing through the shared DBHelper database. Subclasses pass the table name, the model class
 * and how to get an id.
 */
package com.talnetec.ixvaren.local.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * A table of one kind of model, each row the model's JSON under its id, in the order they were
 * last stored. DBHelper creates the tables (TABLES).
 */
public abstract class JsonTableDao<T> {
    /**
     * Each DAO's table name must be listed here, or its table is never created.
     */
    static final String[] TABLES = {"pl_msg_group", "serving", "meeting", "classroom", "one_step_relation",
            "notice_center_message", "recently_contact"};
    private final String table;
    private final Class<T> type;
    private final ToIntFunction<T> idOf;
    private final Gson gson = new Gson();

    JsonTableDao(String table, Class<T> type, ToIntFunction<T> idOf) {
        this.table = table;
        this.type = type;
        this.idOf = idOf;
    }

    private SQLiteDatabase db() {
        return DBHelper.getInstance().getWritableDatabase();
    }

    public void insertOrUpdate(T item) {
        ContentValues values = new ContentValues();
        values.put("id", idOf.applyAsInt(item));
        values.put("json", gson.toJson(item));
        // The id column is UNIQUE, so storing an existing id replaces its row. The replacement is
        // a new row with a new rowid, which moves it to the end of the query order.
        db().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Null when there is none with this id.
     */
    public T get(int id) {
        List<T> found = query("id = ?", String.valueOf(id));
        // The UNIQUE id allows at most one match.
        return found.isEmpty() ? null : found.get(0);
    }

    public void delete(int id) {
        db().delete(table, "id = ?", new String[]{String.valueOf(id)});
    }

    protected void clear() {
        db().delete(table, null, null);
    }

    protected List<T> query(String selection, String... args) {
        List<T> list = new ArrayList<T>();
        // A null selection returns every row.
        Cursor cursor = db().query(table, new String[]{"json"}, selection, args, null, null, "rowid");
        while (cursor.moveToNext()) {
            list.add(gson.fromJson(cursor.getString(0), type));
        }
        cursor.close();
        return list;
    }
}
