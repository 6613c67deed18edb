/*
 * Opens a SQLite file through SQLiteOpenHelper and works on one table, Notifier, with an
 * autoincrement id and a Length text column. Callers keep a single row, id 1, holding the last
 * file count. onCreate and onUpgrade do nothing, so CREATE_NOTI_TABLE must be run through
 * queryData before any other call. addNotiSize inserts a row, getNotiCounter counts rows, and
 * updateNotifications and getNotiSize write and read row 1 only.
 */
package com.jalrevel.com.statussaver;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

public class NotificationsTable extends  SQLiteOpenHelper{
    public static final String CREATE_NOTI_TABLE="CREATE TABLE IF NOT EXISTS Notifier (" +
            "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
            "Length TEXT NOT NULL )";

    public NotificationsTable(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    /**
     * Runs any SQL statement that returns no rows, without bound arguments.
     */
    public void queryData(String executeQuery){
        SQLiteDatabase database=getWritableDatabase();
        database.execSQL(executeQuery);
    }

    public void dropTable(){
        SQLiteDatabase database=getWritableDatabase();
        String query = "DROP TABLE IF EXISTS Notifier";
        database.execSQL(query);
    }
    /**
     * The NULL id lets AUTOINCREMENT assign one, and the first insert into a fresh table gets 1,
     * which is the id the update and read methods use. The database is closed afterwards, so the
     * next getWritableDatabase call reopens it.
     */
    public void addNotiSize(String size) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        String sql = "INSERT INTO Notifier VALUES (NULL, ?)";
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(sql);
        sqLiteStatement.clearBindings();

        sqLiteStatement.bindString(1, size);
        sqLiteStatement.executeInsert();

        sqLiteDatabase.close();

    }
    /**
     * Loads every row only to count them.
     */
    public int getNotiCounter() {
        String countQuery = "SELECT  * FROM Notifier";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count =  cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the number of rows changed, which is 0 when there is no row with id 1.
     */
    public int updateNotifications(String newSize) {
        int defaultID=1;
        // Get reference to writable database
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Length", newSize);
        // updating row
        return db.update("Notifier", values, "id = ?",
                new String[] { String.valueOf(defaultID) });
    }

    /**
     * Column index 1 is Length. If row 1 is absent, the cursor has no current row and getString
     * throws, so callers read only after getNotiCounter has returned a nonzero count.
     */
    public String getNotiSize() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("Notifier", new String[]{"id","Length"}, "id=?",
                new String[]{String.valueOf(1)}, null, null, "id");

        if (cursor != null) {
            cursor.moveToFirst();
        }

        String size = cursor.getString(1);
        cursor.close();
        return size;
    }
}
