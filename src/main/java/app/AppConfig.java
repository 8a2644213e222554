/*
 * Holds the app's static settings: server base URLs built from two host aliases, API endpoint URLs
 * and file-path prefixes joined onto those bases, the local SQLite database name and version,
 * notification ids and shared-preference names. Every URL is built by string concatenation when
 * the class is first initialized, with static fields set in textual order, so each base must be
 * declared above the fields that use it. The fields are not final, but assigning SERVER_ALIAS or
 * SERVER_URL later does not rebuild URLs that were already concatenated.
 */
package app;

public class AppConfig {

    public static String APP_KEY = "base64:YOUR_APP_KEY_HERE";

    public static String SERVER_ALIAS = "office-portal.example";
    public static String SERVER_ALIAS_eoffice = "main-portal.example";
    public static String SERVER_URL = "https://" + SERVER_ALIAS;
    /**
     * Base for the two _E_OFFICE path fields only; no endpoint URL uses this host.
     */
    public static String SERVER_URL_E_OFFICE = "https://" + SERVER_ALIAS_eoffice;

    /**
     * Read by AppController.getRequestQueue only when the queue is first created, so changing it
     * afterwards has no effect on an existing queue.
     */
    public static boolean SSL_ENABLED = true;

    public static String URL_LOGIN = SERVER_URL + "/api/v1/user/login";
    public static String URL_LOGOUT = SERVER_URL + "/api/v1/user/logout";
    public static String URL_REGISTER = SERVER_URL + "/api/v1/user/register";
    public static String URL_SOCIAL_LOGIN = SERVER_URL + "/api/v1/user/social_login";
    public static String URL_SET_PASSWORD = SERVER_URL + "/api/v1/user/set-password";
    public static String URL_CHANGE_PASSWORD = SERVER_URL + "/api/v1/user/change-password";
    public static String URL_UPDATE_PROFILE = SERVER_URL + "/api/v1/user/update-profile";
    public static String URL_GET_PROFILE = SERVER_URL + "/api/v1/user/profile";
    /**
     * Unlike its neighbours, this path has no /api/v1 prefix.
     */
    public static String URL_FORGET_PWD = SERVER_URL + "/password/reset";
    public static String URL_REFRESH_TOKEN = SERVER_URL + "/api/v1/user/refresh-token";
    public static String URL_GET_NOTIFICATION = SERVER_URL + "/api/v1/user/get-notification";
    public static String URL_GET_PENGUMUMAN = SERVER_URL + "/api/v1/user/get-pengumuman";
    public static String URL_CHECK_FOR_UPDATE = SERVER_URL + "/api/v1/app/check-for-update";

    /**
     * The endpoints mix /api/v1 and /api/v2 prefixes, so the list URL here and its detail URL
     * below sit under different API versions.
     */
    public static String URL_SURAT_MASUK = SERVER_URL + "/api/v2/surat/masuk";
    public static String URL_SURAT_MASUK_DETAIL = SERVER_URL + "/api/v1/surat/masuk/detail";
    public static String URL_ADD_DISPOSISI = SERVER_URL + "/api/v1/surat/disposisi/add";
    public static String URL_GET_DISPOSISI = SERVER_URL + "/api/v1/surat/masuk/disposisi/get";
    public static String URL_SURAT_KELUAR = SERVER_URL + "/api/v1/surat/keluar";
    public static String URL_SURAT_KELUAR_DETAIL = SERVER_URL + "/api/v1/surat/keluar/detail";
    /**
     * Points to /surat/disposisi/get, while URL_GET_DISPOSISI above points to
     * /surat/masuk/disposisi/get.
     */
    public static String URL_DISPOSISI = SERVER_URL + "/api/v1/surat/disposisi/get";

    public static String URL_DISPOSISI_MASUK = SERVER_URL + "/api/v1/surat/disposisi/masuk";
    public static String URL_DISPOSISI_KELUAR = SERVER_URL + "/api/v1/surat/disposisi/keluar";

    public static String URL_DISPOSISI_DETAIL = SERVER_URL + "/api/v2/surat/disposisi/detail";
    public static String URL_TEMBUSAN = SERVER_URL + "/api/v1/surat/tembusan/get";
    public static String URL_TEMBUSAN_DETAIL = SERVER_URL + "/api/v1/surat/tembusan/detail";

    public static String URL_GET_VERIFIKASI_SURAT = SERVER_URL + "/api/v1/surat/verifikasi/get";
    public static String URL_VERIFIKASI_SURAT = SERVER_URL + "/api/v1/surat/verifikasi";

    public static String URL_GET_TTD = SERVER_URL + "/api/v1/surat/ttd/get";
    public static String URL_TTD = SERVER_URL + "/api/v1/surat/ttd";
    public static String URL_UNREAD = SERVER_URL + "/api/v1/surat/unread";

    public static String URL_GET_PEGAWAI = SERVER_URL + "/api/v1/pegawai/get";
    public static String URL_GET_SKPD = SERVER_URL + "/api/v1/skpd/get";

    /**
     * PATH_ values end with "/", so a file name can be appended directly to form a download URL.
     */
    public static String PATH_SURAT_MASUK_INTERNAL = SERVER_URL + "/data/surat_internal/surat_masuk/";
    public static String PATH_SURAT_MASUK_EKSTERNAL = SERVER_URL + "/data/surat_eksternal/surat_masuk/";

    /**
     * Same folder layout as the two paths above, but on the second host.
     */
    public static String PATH_SURAT_MASUK_INTERNAL_E_OFFICE = SERVER_URL_E_OFFICE + "/data/surat_internal/surat_masuk/";
    public static String PATH_SURAT_MASUK_EKSTERNAL_E_OFFICE = SERVER_URL_E_OFFICE + "/data/surat_eksternal/surat_masuk/";

    public static String PATH_SURAT_KELUAR_INTERNAL_TTD = SERVER_URL + "/data/surat_internal/ttd/";
    public static String PATH_SURAT_KELUAR_EKSTERNAL_TTD = SERVER_URL + "/data/surat_eksternal/ttd/";
    public static String PATH_SURAT_KELUAR_INTERNAL_VERIFIKASI = SERVER_URL + "/data/surat_internal/draf_pdf/";
    public static String PATH_SURAT_KELUAR_EKSTERNAL_VERIFIKASI = SERVER_URL + "/data/surat_eksternal/draf_pdf/";

    public static String PATH_SURAT_KELUAR_INTERNAL_DRAFT = SERVER_URL + "/data/surat_internal/keluar/";
    public static String PATH_SURAT_KELUAR_EKSTERNAL_DRAFT = SERVER_URL + "/data/surat_eksternal/keluar/";

    /**
     * Holds the same string as PATH_SURAT_KELUAR_INTERNAL_VERIFIKASI, and the next line matches
     * its eksternal counterpart.
     */
    public static String PATH_SURAT_KELUAR_INTERNAL_SUDAH_VERIFIKASI = SERVER_URL + "/data/surat_internal/draf_pdf/";
    public static String PATH_SURAT_KELUAR_EKSTERNAL_SUDAH_VERIFIKASI = SERVER_URL + "/data/surat_eksternal/draf_pdf/";
    /**
     * Holds the same string as PATH_SURAT_KELUAR_INTERNAL_DRAFT, and the next line matches its
     * eksternal counterpart.
     */
    public static String PATH_SURAT_KELUAR_INTERNAL_BELUM_VERIFIKASI = SERVER_URL + "/data/surat_internal/keluar/";
    public static String PATH_SURAT_KELUAR_EKSTERNAL_BELUM_VERIFIKASI = SERVER_URL + "/data/surat_eksternal/keluar/";

    public static String URL_ABSEN_INQUIRY = SERVER_URL + "/api/v2/absen/inquiry";
    public static String URL_ABSEN_INSERT_LOG = SERVER_URL + "/api/v2/absen/insert-log";
    public static String URL_ABSEN_SHIFT = SERVER_URL + "/api/v1/absen/shift";
    public static String URL_ABSEN_CHANGE_SHIFT = SERVER_URL + "/api/v1/absen/change-shift";

    public static String URL_LKH_ADD = SERVER_URL + "/api/v1/lkh/add";
    public static String URL_LKH_EDIT = SERVER_URL + "/api/v1/lkh/edit";
    public static String URL_LKH_DELETE = SERVER_URL + "/api/v1/lkh/delete";
    public static String URL_LKH_VERIFIKATOR = SERVER_URL + "/api/v1/lkh/verifikator";
    public static String URL_LKH_LIST = SERVER_URL + "/api/v1/lkh/list";
    public static String URL_LKH_VERIFIKASI_LIST = SERVER_URL + "/api/v1/lkh/verifikasi/list";
    public static String URL_LKH_VERIFIKASI = SERVER_URL + "/api/v1/lkh/verifikasi";

    // Database Configuration
    public static int DATABASE_VERSION = 1;
    public static String DATABASE_NAME = "db_digital_office_desa"; //nama database sqlite

    // Notifikasi ID
    public static final int NOTIFICATION_ID_BIG_IMAGE = 51;
    /**
     * Android replaces a shown notification that is posted again with the same id, so 50 and 51
     * keep the two kinds of notification from replacing each other.
     */
    public static final int NOTIFICATION_ID = 50;

    public static String DOWNLOAD_DIR = "e-office-desa";

    // SharedPref file name
    public static final String SHARED_PREF = "ah_firebase";

    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOPIC_GLOBAL = "global";
}
