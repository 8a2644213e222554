/*
 * Defines the app's local SQLite database on SQLiteOpenHelper: the name and version, the users and
 * notifications table names, and their column names as shared constants. When the database file
 * does not exist yet, the framework calls onCreate on the first open, which creates both tables.
 * Subclasses such as Notification inherit the constants and the open helpers, and build their
 * ContentValues and queries from the same names.
 */
package model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppConfig;

public class Database extends SQLiteOpenHelper {

    // TABLE NAME
    public static final String TABLE_USERS = "users";

    public static final String TABLE_NOTIFICATIONS = "notifications";

    // DATABASE NAME AND VERSION
    public static final String DATABASE_NAME = AppConfig.DATABASE_NAME;
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file to decide between
     * onCreate, onUpgrade or nothing.
     */
    public static final int DATABASE_VERSION = AppConfig.DATABASE_VERSION;

    private Context mContext;

    // COLUMN NAME FOR USERS
    public static final String KEY_USER_ID              = "user_id";
    public static final String KEY_NAME                 = "full_name";
    public static final String KEY_USERNAME             = "username";
    public static final String KEY_EMAIL                = "email";
    public static final String KEY_INSTANSI_ID          = "instansi_id";
    public static final String KEY_UNIT_KERJA_ID        = "unit_kerja_id";
    public static final String KEY_SERTIFICATE          = "certificate";
    public static final String KEY_USER_PICTURE         = "user_picture";
    public static final String KEY_DOT_KEY              = "dot_key";
    public static final String KEY_PASS_KEY             = "pass_key";
    public static final String KEY_USER_STATUS          = "user_status";
    public static final String KEY_SCAN_TTD             = "scan_ttd";
    public static final String KEY_EMPLOYEE_ID          = "employee_id";
    public static final String KEY_PHONE                = "phone";
    public static final String KEY_API_KEY              = "api_key";
    public static final String KEY_ID_PEGAWAI           = "id_pegawai";
    public static final String KEY_ID_SKPD              = "id_skpd";
    public static final String KEY_NAMA_LENGKAP         = "nama_lengkap";
    public static final String KEY_NIP                  = "nip";
    public static final String KEY_PASSWORD             = "password";
    public static final String KEY_JABATAN              = "nama_jabatan";
    public static final String KEY_UNIT_KERJA           = "nama_unit_kerja";
    public static final String KEY_SKPD                 = "nama_skpd";

    // COLUMN NAME FOR NOTIFICATIONS
    public static final String KEY_CREATED_AT           = "created_at";
    public static final String KEY_TITLE                = "title";
    public static final String KEY_MESSAGE              = "message";
    public static final String KEY_UPDATED_AT           = "updated_at";
    public static final String KEY_DATA                 = "data";
    public static final String KEY_DATA_ID              = "data_id";
    public static final String KEY_LINK                 = "link";

    public static final String KEY_NOTIFICATION_ID       = "notification_id";

    /**
     * Opens nothing yet; the file is created or opened on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database has just been created, and builds both tables in the same
        // call.
        createTableUsers(db);
        createTableNotifications(db);
    }

    private void createTableUsers(SQLiteDatabase db){
        // user_id as INTEGER PRIMARY KEY becomes the SQLite rowid, and username is UNIQUE, so a
        // second row with the same username is rejected.
        db.execSQL("CREATE TABLE " + TABLE_USERS + "(" +
                KEY_USER_ID         + " INTEGER PRIMARY KEY, " +
                KEY_NAME            + " TEXT, " +
                KEY_USERNAME        + " TEXT UNIQUE, " +
                KEY_EMAIL           + " TEXT, " +
                KEY_UNIT_KERJA_ID   + " TEXT, " +
                KEY_INSTANSI_ID     + " TEXT, " +
                KEY_SERTIFICATE     + " TEXT, " +
                KEY_USER_PICTURE    + " TEXT, " +
                KEY_DOT_KEY         + " TEXT, " +
                KEY_PASS_KEY        + " TEXT, " +
                KEY_USER_STATUS     + " INTEGER, " +
                KEY_SCAN_TTD        + " INTEGER, " +
                KEY_EMPLOYEE_ID     + " TEXT, " +
                KEY_PHONE           + " TEXT, " +
                KEY_API_KEY         + " TEXT, " +
                KEY_ID_PEGAWAI      + " TEXT, " +
                KEY_ID_SKPD         + " TEXT, " +
                KEY_NAMA_LENGKAP    + " TEXT, " +
                KEY_NIP             + " TEXT, " +
                KEY_PASSWORD        + " TEXT, " +
                KEY_JABATAN         + " TEXT, " +
                KEY_UNIT_KERJA      + " TEXT, " +
                KEY_SKPD            + " TEXT " +
                ")");
    }

    private void createTableNotifications(SQLiteDatabase db) {
        // notification_id is a TEXT primary key, so a second notification with an existing id is
        // rejected rather than added.
        db.execSQL("CREATE TABLE " + TABLE_NOTIFICATIONS + "(" +
                KEY_NOTIFICATION_ID + " TEXT PRIMARY KEY, " +
                KEY_TITLE           + " TEXT, " +
                KEY_MESSAGE         + " TEXT, " +
                KEY_CREATED_AT      + " TEXT, " +
                KEY_UPDATED_AT      + " TEXT, " +
                KEY_DATA            + " TEXT, " +
                KEY_DATA_ID         + " TEXT, " +
                KEY_LINK            + " TEXT " +
                ")");
    }



    /**
     * Called when the stored version is below DATABASE_VERSION, with the old version in i and the
     * new one in i1; the body changes no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
