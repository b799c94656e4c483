/*
 * Wraps a named, versioned SQLite database with three helpers: a statement runner, a raw query
 * that returns a cursor, and a bound-parameter insert of an image row. onCreate creates only the
 * CurrentValues table. insert_IMG writes to IMG_List, which it expects to have five columns in
 * order.
 */
package com.crystal.care;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class DatabaseHelper  extends SQLiteOpenHelper {
    public DatabaseHelper(Context context,
                          String name,
                          SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs any SQL text with no bindings and returns nothing; a bad statement throws SQLException
     * to the caller.
     */
    public void QueryData(String sql) {
        SQLiteDatabase database = getWritableDatabase();
        database.execSQL(sql);
    }

    /** Returns false when the row could not be stored. */
    public boolean insert_IMG(String txt_class, String txt_Year, String txt_Month, byte[] image_Rec) {
        try {
            SQLiteDatabase database = getWritableDatabase();

            String tbl_Name = "IMG_List";

            // NULL fills the first column and the four values bind by position, so IMG_List must
            // have exactly five columns in this order.
            String sql = "INSERT INTO " + tbl_Name + " VALUES(NULL,?,?,?,?)";

            SQLiteStatement statement = database.compileStatement(sql);

            statement.clearBindings();
            statement.bindString(1, txt_class);
            statement.bindString(2, txt_Year);
            statement.bindString(3, txt_Month);
            statement.bindBlob(4, image_Rec);

            // executeInsert gives the new row id, or -1 on failure. A thrown exception also ends
            // in false.
            return statement.executeInsert() != -1;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor GetData(String sql) {
        SQLiteDatabase database = getReadableDatabase();
        return database.rawQuery(sql, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String Table_Name = "CurrentValues";
        // IF NOT EXISTS makes a repeat harmless. NameID as primary key allows one stored value per
        // name.
        String sql_Create_Table = "CREATE TABLE IF NOT EXISTS " + Table_Name + "(NameID varchar(100) PRIMARY KEY, txt_Values TEXT)";

        db.execSQL(sql_Create_Table);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
