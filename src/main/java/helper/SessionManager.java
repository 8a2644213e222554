package helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's api key and id_pegawai. Both read as "" when no one is signed in.
 */
public class SessionManager {
    SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public void createSession(String apiKey, String idPegawai) {
        pref.edit().putString("api_key", apiKey).putString("id_pegawai", idPegawai).apply();
    }

    public boolean isLoggedIn() {
        return !getApiKey().equals("");
    }

    public void logout() {
        pref.edit().clear().apply();
    }

    public String getApiKey() {
        return pref.getString("api_key", "");
    }

    public String getIdPegawai() {
        return pref.getString("id_pegawai", "");
    }
}
