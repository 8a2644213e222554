/*
 * Stores and reads notification rows in the notifications table created by Database. add() inserts
 * one row from a key-to-value map and closes the connection. get() returns every row, newest
 * created_at first.
 */
package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

public class Notification extends Database {

    public Notification(Context context){
        super(context);
    }

    public void add(HashMap<String, String> queryValues){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Keys missing from the map are stored as NULL. If the notification_id already exists,
        // insert returns -1 and adds no row.
        values.put(KEY_NOTIFICATION_ID,queryValues.get(KEY_NOTIFICATION_ID));
        values.put(KEY_TITLE,queryValues.get(KEY_TITLE));
        values.put(KEY_MESSAGE,queryValues.get(KEY_MESSAGE));
        values.put(KEY_CREATED_AT,queryValues.get(KEY_CREATED_AT));
        values.put(KEY_UPDATED_AT,queryValues.get(KEY_UPDATED_AT));
        values.put(KEY_DATA,queryValues.get(KEY_DATA));
        values.put(KEY_DATA_ID,queryValues.get(KEY_DATA_ID));
        values.put(KEY_LINK,queryValues.get(KEY_LINK));

        db.insert(TABLE_NOTIFICATIONS, null, values);
        db.close();
        Log.d("_debug","add notification success...");
    }

    public Cursor get(){
        SQLiteDatabase db = this.getReadableDatabase();
        // created_at is sorted as text, descending.
        String query = "select * from "+TABLE_NOTIFICATIONS+" order by "+ KEY_CREATED_AT + " desc";
        // The database is left open because the returned Cursor reads from it; the caller must
        // close the Cursor.
        Cursor cursor = db.rawQuery(query,null);
        return cursor;
    }
}
