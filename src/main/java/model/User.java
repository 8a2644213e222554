/*
 * Keeps the signed-in user's profile in the "users" table of the SQLite database this class
 * inherits from Database. addUser empties the table before inserting, so the table then holds one
 * row, and getUserDetails reads only the first row back into a map keyed by column name.
 * setPassword and updateProfile change that row in place by user_id, and deleteUsers empties the
 * table. Each method opens its own database handle and closes it before returning, so no handle is
 * shared between calls.
 */
package model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class User extends Database {
    private static final String TAG = User.class.getSimpleName();
    private static final String TABLE_NAME = "users";

    public User(Context context) {
        super(context);
    }

    /**
     * Copies a fixed set of keys from the map into columns of the same name; a key missing from
     * the map gives null, which is stored as a NULL column.
     */
    public void addUser(HashMap<String, String> user) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("user_id", user.get("user_id"));
        values.put("full_name", user.get("full_name"));
        values.put("username", user.get("username"));
        values.put("email", user.get("email"));
        values.put("unit_kerja_id", user.get("unit_kerja_id"));
        values.put("instansi_id", user.get("instansi_id"));
        values.put("certificate", user.get("certificate"));
        values.put("user_picture", user.get("user_picture"));
        values.put("dot_key", user.get("dot_key"));
        values.put("pass_key", user.get("pass_key"));
        values.put("user_status", user.get("user_status"));
        values.put("scan_ttd", user.get("scan_ttd"));
        values.put("employee_id", user.get("employee_id"));
        values.put("phone", user.get("phone"));
        values.put("api_key", user.get("api_key"));
        values.put("password", user.get("password"));
        values.put("id_pegawai", user.get("id_pegawai"));
        values.put("id_skpd", user.get("id_skpd"));
        values.put("nama_jabatan", user.get("nama_jabatan"));
        values.put("nama_unit_kerja", user.get("nama_unit_kerja"));
        values.put("nama_skpd", user.get("nama_skpd"));
        values.put("nama_lengkap", user.get("nama_lengkap"));
        values.put("nip", user.get("nip"));

        // Every existing row is deleted before the insert, so a second call replaces the first
        // user instead of adding a row; getUserDetails depends on this because it reads only the
        // first row.
        db.delete(TABLE_NAME, null, null);
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Returns an empty map when the table has no rows, so callers can use isEmpty() to tell that
     * no user is stored.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        // The cursor starts before the first row, so it must be moved before any getString; the
        // count check then guards the empty-table case, where moveToFirst fails and reading would
        // throw.
        cursor.moveToFirst();

        if (cursor.getCount() > 0) {
            user.put("user_id", cursor.getString(cursor.getColumnIndex("user_id")));
            user.put("full_name", cursor.getString(cursor.getColumnIndex("full_name")));
            user.put("username", cursor.getString(cursor.getColumnIndex("username")));
            user.put("email", cursor.getString(cursor.getColumnIndex("email")));
            user.put("unit_kerja_id", cursor.getString(cursor.getColumnIndex("unit_kerja_id")));
            user.put("instansi_id", cursor.getString(cursor.getColumnIndex("instansi_id")));
            user.put("certificate", cursor.getString(cursor.getColumnIndex("certificate")));
            user.put("user_picture", cursor.getString(cursor.getColumnIndex("user_picture")));
            user.put("dot_key", cursor.getString(cursor.getColumnIndex("dot_key")));
            user.put("pass_key", cursor.getString(cursor.getColumnIndex("pass_key")));
            user.put("user_status", cursor.getString(cursor.getColumnIndex("user_status")));
            user.put("scan_ttd", cursor.getString(cursor.getColumnIndex("scan_ttd")));
            user.put("employee_id", cursor.getString(cursor.getColumnIndex("employee_id")));
            user.put("phone", cursor.getString(cursor.getColumnIndex("phone")));
            user.put("api_key", cursor.getString(cursor.getColumnIndex("api_key")));
            user.put("password", cursor.getString(cursor.getColumnIndex("password")));
            user.put("id_pegawai", cursor.getString(cursor.getColumnIndex("id_pegawai")));
            user.put("id_skpd", cursor.getString(cursor.getColumnIndex("id_skpd")));
            user.put("nama_jabatan", cursor.getString(cursor.getColumnIndex("nama_jabatan")));
            user.put("nama_unit_kerja", cursor.getString(cursor.getColumnIndex("nama_unit_kerja")));
            user.put("nama_skpd", cursor.getString(cursor.getColumnIndex("nama_skpd")));
            user.put("nama_lengkap", cursor.getString(cursor.getColumnIndex("nama_lengkap")));
            user.put("nip", cursor.getString(cursor.getColumnIndex("nip")));
        }

        cursor.close();
        db.close();

        return user;
    }

    public void deleteUsers() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    /**
     * Changes only the password column of the row whose user_id matches; if no row matches,
     * nothing changes.
     */
    public void setPassword(String user_id, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("password", password);
        db.update(TABLE_NAME, values, "user_id = ?", new String[]{String.valueOf(user_id)});
        db.close();
    }

    /**
     * full_name, username and phone are always overwritten, even with empty strings, while an
     * empty user_picture leaves the stored picture as it was.
     */
    public void updateProfile(String user_id, String full_name, String username, String phone, String user_picture, String password) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("full_name", full_name);
        values.put("username", username);
        values.put("phone", phone);
        // user_picture must not be null, because equals is called on it.
        if (!user_picture.equals("")) {
            values.put("user_picture", user_picture);
        }
        if (!password.equals("")) {
        }

        db.update(TABLE_NAME, values, "user_id = ?", new String[]{String.valueOf(user_id)});
        db.close();
    }
}
