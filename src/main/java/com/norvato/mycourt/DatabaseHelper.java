/*
 * Local SQLite store for a user's court cases, kept in one database file at schema version 1.
 * onCreate builds MAIN_TABLE, where each insertCase call adds a new row, so one case number can
 * collect many rows for its successive updates. The case lookups filter by the signed-in email
 * held in AppSession and treat the highest id as the newest row. Other methods work on my_table,
 * TABLE_SAVED or a table named by the caller, and on columns such as tube_id, view_int and
 * executed, which must exist in that table. Each returned Cursor is the caller's to close.
 */
package com.norvato.mycourt;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "MY_COURT.db";
    public static final String SAVED_TABLE_NAME = "TABLE_SAVED";

    public DatabaseHelper(Context context)
    {
        // Version 1 is passed here; raising it makes SQLiteOpenHelper call onUpgrade on an
        // existing file, and onUpgrade drops MAIN_TABLE and every stored case with it.
        super(context, DATABASE_NAME,null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // id is INTEGER PRIMARY KEY, so SQLite assigns it on insert; the lookups below treat the
        // largest id for a case as its newest row.
        db.execSQL(
                "CREATE TABLE MAIN_TABLE(id INTEGER PRIMARY KEY," + "title TEXT, des TEXT, last_update TEXT, tracking_id TEXT, case_no TEXT, user_email TEXT)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Nothing is migrated: all local case rows are lost before the schema is rebuilt.
        db.execSQL("DROP TABLE IF EXISTS MAIN_TABLE");
        onCreate(db);
    }

    /**
     * Always adds a row and never replaces one, so a second call with the same case_no leaves both
     * rows and findLatestCases picks the one with the higher id. The row id returned by insert is
     * not passed back.
     */
    public void insertCase(String title , String des , String last_update , String tracking_id , String case_no , String user_email)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("des", des);
        contentValues.put("last_update", last_update);
        contentValues.put("tracking_id", tracking_id);
        contentValues.put("case_no", case_no);
        contentValues.put("user_email", user_email);
        db.insert("MAIN_TABLE",
                null,
                contentValues
        );
    }

    public Cursor findCaseByNumber(String case_no)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // LIKE with no wildcards matches the whole value, but SQLite's LIKE ignores ASCII case and
        // treats % and _ in the arguments as wildcards. String.valueOf turns a null
        // AppSession.userEmail into the text "null" rather than a null argument. Rows come newest
        // first.
        return db.rawQuery("select * from MAIN_TABLE WHERE user_email LIKE ? AND case_no LIKE ? ORDER BY id DESC ",
                new String[]{String.valueOf(AppSession.userEmail), String.valueOf(case_no)});
    }

    public Cursor findLatestCases()
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The subquery takes the highest id for each case_no across all rows, and the outer filter
        // keeps those that belong to the current email. Example: rows 3 and 7 for the same case
        // number yield only row 7.
        return db.rawQuery("select * from MAIN_TABLE WHERE user_email LIKE ? AND id IN (SELECT MAX(id) FROM MAIN_TABLE GROUP BY case_no) ORDER BY id DESC ",
                new String[]{String.valueOf(AppSession.userEmail)});
    }

    public Cursor findCaseByTitle(String title)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // Matches titles across every user's rows, not only the current email's.
        return db.rawQuery("select * from MAIN_TABLE where title like ?", new String[]{String.valueOf(title)});
    }

    public Integer deleteCaseByNumber(String case_no)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with exactly this case number, for all emails, and returns how many
        // rows went.
        return db.delete(
                "MAIN_TABLE",
                "case_no = ? ",
                new String[] {
                        case_no
                }
        );
    }

    /**
     * Removes rows only; the table definitions stay in place.
     */
    public void clearAllTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from my_table");
        db.execSQL("delete from MAIN_TABLE");
    }

    /**
     * Writes into the table the caller names; done is stored in the executed column, which
     * resetExecutedFlags and deleteStaleEntries read.
     */
    public void insertVideo(String table, String load_from, String tube_id , String title , String all_view , String duration , String published , int view_int , String done)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tube_id", tube_id);
        contentValues.put("title", title);
        contentValues.put("all_view", all_view);
        contentValues.put("duration", duration);
        contentValues.put("published", published);
        contentValues.put("view_int", view_int);
        contentValues.put("load_from", load_from);
        contentValues.put("executed", done);
        db.insert(table,
                null,
                contentValues
        );
    }

    public boolean hasTubeId(String tube_id, String table) {

        SQLiteDatabase db = this.getReadableDatabase();
        // Only the row count matters, so one match or many both give true.
        Cursor cursor = db.query(table, new String[] {"tube_id"}, "tube_id=?", new String[]{tube_id}, null, null, null, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    public Integer deleteByTubeId(String table, String tube_id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(
                table,
                "tube_id = ? ",
                new String[] {
                        tube_id
                }
        );
    }

    /**
     * Returns the number of my_table rows deleted, 0 when no id matches.
     */
    public Integer deleteById(Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(
                "my_table",
                "id = ? ",
                new String[] {
                        Integer.toString(id)
                }
        );
    }

    /**
     * Overwrites all the given values on every row of the table whose tube_id equals the argument;
     * tube_id is written back unchanged, and nothing is inserted when no row matches.
     */
    public void updateVideo(String table, String load_from, String tube_id , String title , String all_view , String duration , String published , int view_int , String done) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("tube_id", tube_id);
        contentValues.put("title", title);
        contentValues.put("all_view", all_view);
        contentValues.put("duration", duration);
        contentValues.put("published", published);
        contentValues.put("load_from", load_from);
        contentValues.put("view_int", view_int);
        contentValues.put("executed", done);

        db.update(
                table,
                contentValues,
                "tube_id = ? ",
                new String[] {
                        tube_id
                }
        );
    }
    /**
     * Changes only song_link, on the my_table row with this id.
     */
    public void updateSongLink(String song_link , Integer Id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("song_link", song_link);
        db.update(
                "my_table",
                contentValues,
                "id = ? ",
                new String[] {
                        Integer.toString(Id)
                }
        );
    }

    public Cursor findSavedByFileName(String file_name)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        // The table name is joined into the SQL text, while the file name is bound as a parameter.
        return db.rawQuery("select * from " + SAVED_TABLE_NAME + " where file_name = ?", new String[]{String.valueOf(file_name)});
    }

    public boolean hasSavedFile(String file_name){

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(SAVED_TABLE_NAME, new String[] {"file_name"}, "file_name=?", new String[]{file_name}, null, null, null, null);
        if(cursor.getCount() <= 0){
            cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * Renames by matching old_file_name and writing new_file_name, with the other fields, onto
     * each matching row.
     */
    public void updateSavedFile(String user, String old_file_name, String new_file_name, String date, String main_text) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("email", user);
        contentValues.put("file_name", new_file_name);
        contentValues.put("date", date);
        contentValues.put("main_text", main_text);

        db.update(
                SAVED_TABLE_NAME,
                contentValues,
                "file_name = ? ",
                new String[]{old_file_name}
        );
    }

    public Cursor findByDjName(String dj_name)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from my_table where dj_name=? order by id asc", new String[]{String.valueOf(dj_name)});
    }

    public Cursor queryAllFrom(String TableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        // TableName is placed into the SQL text as given, so it must name an existing table that
        // has an id column for the ORDER BY.
        return db.rawQuery("select * from "+TableName+" ORDER BY id DESC", null);
    }

    // Falls back to a title match when no tube_id matches
    public Cursor searchByTubeIdOrTitle(String msg) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Both searches bind msg to LIKE, so a caller wanting partial matches must put % in msg.
        // The first cursor is closed before it is replaced, so only the returned one is left for
        // the caller to close.
        Cursor cursor = db.rawQuery("select * from MAIN_TABLE where tube_id like ? order by view_int desc", new String[]{String.valueOf(msg)});
        if (cursor.getCount()<=0){
            cursor.close();
            cursor = db.rawQuery("select * from MAIN_TABLE where title like ? order by view_int desc", new String[]{String.valueOf(msg)});
        }

        return cursor;
    }

    public void resetExecutedFlags() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("executed", "0");
        // A null where clause updates every row of MAIN_TABLE.
        db.update("MAIN_TABLE", cv, null, null);
    }

    // Looks at up to 12 newest rows and removes those whose executed flag contains "0"
    public void deleteStaleEntries() {

        Cursor cursor = queryAllFrom("MAIN_TABLE");
        int ct = 0;
        String idTube = "";
        String done = "";
        while (cursor.moveToNext())
        {
            ct++;
            // Columns are read by position: index 1 is taken as the tube id and index 8 as the
            // executed flag, so the table's column order must match.
            idTube = cursor.getString(1);
            done = cursor.getString(8);
            // contains rather than equals, so a flag such as "10" also counts; a null flag throws
            // here.
            if (done.contains("0")) {
                // The same tube id is removed from MAIN_TABLE and from my_table.
                deleteByTubeId("MAIN_TABLE", idTube);
                deleteByTubeId("my_table", idTube);
            }
            // ct counts rows read, not rows deleted, so the loop stops after 12 rows whether or
            // not any were removed.
            if (ct >= 12) break;
        }
        cursor.close();

    }

    public void readTopByViews(String tableName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + tableName + " order by view_int desc limit 1", null);
        if (cursor.moveToNext()) {
            cursor.getString(1);
            cursor.getString(2);
        }
        cursor.close();
    }

}
