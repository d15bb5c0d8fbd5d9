/*
 * Owns the app's SQLite database with two tables: one holding the master password and a login
 * status, the other holding the saved password records. The activities create a new helper for
 * each operation and call one method, and each method opens the database, runs its statement and
 * returns plain values or Record objects. Master-table methods act on every row or the first row,
 * because the table is expected to hold a single entry. Text built into literal SQL has its single
 * quotes doubled, while getRecord binds its argument and addList goes through ContentValues.
 */
package com.alnerix.passwords;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Database version 1 is passed to SQLiteOpenHelper, so onCreate runs only when the database
     * file does not yet exist.
     */
    public static final String DATABASE_NAME = "master";
    public static final String TABLE_MASTER = "my_password";
    public static final String TABLE_RECORD = "my_record";
    public static final String KEY_ID = "ID";
    /**
     * Same column name as KEY_ID; deleteData writes "ID" literally and relies on this value.
     */
    public static final String KEY_RECORD_ID = "ID";
    public static final String KEY_MASTER = "master_password";
    public static final String KEY_STATUS = "status1";
    public static final String KEY_TITLE = "add_title";
    public static final String KEY_ACCOUNT = "add_account";
    public static final String KEY_PASSWORD = "add_password";
    public static final String KEY_USERNAME = "add_username";
    public static final String KEY_WEBSITE = "add_website";
    public static final String KEY_DESCRIPTION = "add_description";
    public SQLiteDatabase DB;
    private Context mContext;


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The master table stores the master password text and a status of "login" or "logout".
        String CREATE_MASTER_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_MASTER + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_MASTER
                + " TEXT," + KEY_STATUS + " TEXT" + ")";
        db.execSQL(CREATE_MASTER_TABLE);

        String CREATE_RECORD_TABLE = "CREATE TABLE IF NOT EXISTS " +
                TABLE_RECORD + "(" +
                KEY_RECORD_ID + " INTEGER PRIMARY KEY," +
                KEY_TITLE + " TEXT," +
                KEY_ACCOUNT + " TEXT," +
                KEY_PASSWORD + " TEXT," +
                KEY_USERNAME + " TEXT," +
                KEY_WEBSITE + " TEXT," +
                KEY_DESCRIPTION + " TEXT" + ")";
        db.execSQL(CREATE_RECORD_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Doubling quotes keeps the value inside its SQL literal, for example O'Neil is written as
     * 'O''Neil'; the new row starts with status "login".
     */
    public void addPassword(String master) {
        SQLiteDatabase db1 = this.getWritableDatabase();
        String query = "INSERT INTO "
                + TABLE_MASTER + " (" +
                KEY_MASTER + "," + KEY_STATUS
                + ") VALUES('" + master.replaceAll("'", "''") + "','login')";
        db1.execSQL(query);
        db1.close();
    }

    /**
     * Returns the number of master rows, so 0 means no master password has been set yet; -1 is
     * only returned if rawQuery gives no cursor.
     */
    public int isUserRegistered() {
        int record = -1;
        SQLiteDatabase db1 = this.getReadableDatabase();
        String sql = "select * from " + TABLE_MASTER;
        Cursor cursor = db1.rawQuery(sql, null);
        if (cursor != null) {
            record = cursor.getCount();
        }
        cursor.close();
        db1.close();
        return record;
    }

    public boolean isUserLoggedIn() {
        SQLiteDatabase db1 = this.getReadableDatabase();
        // True as soon as one master row has status "login".
        String sql = "select * from " + TABLE_MASTER + " where " + KEY_STATUS + " = 'login'";
        Cursor cursor = db1.rawQuery(sql, null);

        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        db1.close();
        return false;
    }

    public void updateStatus() {
        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STATUS, "logout");
        // A null WHERE clause sets every master row to "logout".
        db1.update(TABLE_MASTER, values, null, null);
        db1.close();
    }

    /**
     * Reads the first master row only; returns an empty string when the table is empty.
     */
    public String getMasterPassword() {
        String masterPassword = "";
        SQLiteDatabase db1 = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_MASTER;
        Cursor cursor = db1.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            masterPassword = cursor.getString(cursor.getColumnIndex(KEY_MASTER));
        }
        cursor.close();
        db1.close();
        return masterPassword;
    }

    public void updatePass(String master) {
        String escapedMaster = master.replaceAll("'", "''");

        SQLiteDatabase db1 = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_MASTER +
                " SET " + KEY_MASTER + "='" + escapedMaster + "'";
        db1.execSQL(query);
        db1.close();
    }

    /**
     * Same row count as isUserRegistered, returned as text, for example "1".
     */
    public String getCount() {
        SQLiteDatabase db1 = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_MASTER;
        Cursor cursor = db1.rawQuery(sql, null);
        String count = Integer.toString(cursor.getCount());
        cursor.close();
        db1.close();
        return count;
    }

    /**
     * Values are trimmed again here, and insert returns the new row id, or -1 when the insert
     * fails.
     */
    public long addList(String title, String account, String password, String username, String website, String description) {
        SQLiteDatabase db1 = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_TITLE, title.trim());
        contentValues.put(KEY_ACCOUNT, account.trim());
        contentValues.put(KEY_PASSWORD, password.trim());
        contentValues.put(KEY_USERNAME, username.trim());
        contentValues.put(KEY_WEBSITE, website.trim());
        contentValues.put(KEY_DESCRIPTION, description.trim());
        long id = db1.insert(TABLE_RECORD, null, contentValues);
        return id;
    }

    /**
     * Returns all records in the order the query yields them, and an empty list when the table has
     * none.
     */
    public List<Record> getList() {

        ArrayList<Record> recordList = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_RECORD;
        Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Record record = new Record();
                record.setId(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_ID)));
                record.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
                record.setAccount(cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT)));
                record.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
                record.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
                record.setWebsite(cursor.getString(cursor.getColumnIndex(KEY_WEBSITE)));
                record.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                recordList.add(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return recordList;
    }

    public Record getRecord(String my_id) {

        Record myRecord = null;
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        String sql = "SELECT * FROM " + TABLE_RECORD + " WHERE " + KEY_RECORD_ID + "=?";
        Log.e("status", "Error" + sql);
        // The id is bound as a parameter rather than pasted into the SQL; null is returned when no
        // row has that id.
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{my_id});
        if (cursor != null && cursor.moveToFirst()) {
            myRecord = new Record();
            myRecord.setId(cursor.getInt(cursor.getColumnIndex(KEY_RECORD_ID)));
            myRecord.setTitle(cursor.getString(cursor.getColumnIndex(KEY_TITLE)));
            myRecord.setAccount(cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT)));
            myRecord.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
            myRecord.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
            myRecord.setWebsite(cursor.getString(cursor.getColumnIndex(KEY_WEBSITE)));
            myRecord.setDescription(cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));

        }
        cursor.close();
        sqLiteDatabase.close();
        return myRecord;
    }

    /**
     * Every text field is quote-doubled before being pasted into the statement; the id is an int
     * so it needs none. Always returns true.
     */
    public boolean updateList(int id, String title, String account, String password, String username, String website, String description) {
        SQLiteDatabase db2 = this.getWritableDatabase();
        String query = "UPDATE " + TABLE_RECORD +
                " SET " + KEY_TITLE + "='" + title.replaceAll("'", "''") + "',"
                + KEY_ACCOUNT + "='" + account.replaceAll("'", "''") + "',"
                + KEY_PASSWORD + "='" + password.replaceAll("'", "''") + "',"
                + KEY_USERNAME + "='" + username.replaceAll("'", "''") + "',"
                + KEY_WEBSITE + "='" + website.replaceAll("'", "''") + "',"
                + KEY_DESCRIPTION + "='" + description.replaceAll("'", "''") + "'" +
                " WHERE " + KEY_RECORD_ID + "=" + id;
        db2.execSQL(query);
        return true;
    }

    public void deleteData(int id) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes the record with that id; a missing id deletes nothing.
        db.execSQL(" DELETE FROM " + TABLE_RECORD + " WHERE ID=" + id);
        db.close();
    }

    /**
     * Empties the record table only; the master password row is left in place.
     */
    public void deleteDataAll() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(" DELETE FROM " + TABLE_RECORD);
        db.close();
    }

}
