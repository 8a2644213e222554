/*
 * Switches one layout between a sign-in form and a home screen, depending on whether
 * SessionManager holds an api key. Sign-in and sign-out both go through send, which posts to the
 * given URL. A successful sign-in stores every field of data in User and the key and id in the
 * session; sign-out clears both and removes the shown fragment. After each answer, showScreen
 * redraws the visible part and refreshes the menu. Home buttons either start another activity or
 * put a fragment into R.id.container.
 */
package im.digitaloffice.desa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.NotificationFragment;
import fragment.PopupProgressDialog;
import fragment.SuratFragment;

import helper.SessionManager;

import im.digitaloffice.desa.module.absen.ShiftActivity;
import im.digitaloffice.desa.module.disposisi.DisposisiActivity;
import im.digitaloffice.desa.module.lkh.LkhActivity;
import im.digitaloffice.desa.module.lkh.VerifikasiLkhActivity;

import java.util.HashMap;
import java.util.Iterator;

import model.User;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

/**
 * The start: a sign-in form without a session, the home with one.
 */
public class MainActivity extends AppCompatActivity {
    SessionManager session;
    EditText etUsername, etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(this);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etPassword = (EditText) findViewById(R.id.etPassword);

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> params = new HashMap<>();
                params.put("username", etUsername.getText().toString());
                params.put("password", etPassword.getText().toString());
                // Empty fields are still sent; the server's message reports what is wrong.
                send(AppConfig.URL_LOGIN, params);
            }
        });

        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btnNotifikasi) {
                    // replace swaps out whatever fragment is in container, so only one section
                    // shows at a time.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotificationFragment()).commit();
                } else if (view.getId() == R.id.btnDisposisi) {
                    startActivity(new Intent(MainActivity.this, DisposisiActivity.class));
                } else if (view.getId() == R.id.btnLkh) {
                    startActivity(new Intent(MainActivity.this, LkhActivity.class));
                } else if (view.getId() == R.id.btnVerifikasiLkh) {
                    startActivity(new Intent(MainActivity.this, VerifikasiLkhActivity.class));
                } else if (view.getId() == R.id.btnShift) {
                    startActivity(new Intent(MainActivity.this, ShiftActivity.class));
                } else {
                    // Each letter button must carry its section flag as a String tag; a tag
                    // "disposisi" opens SuratFragment for dispositions.
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, SuratFragment.newInstance((String) view.getTag())).commit();
                }
            }
        };
        findViewById(R.id.btnNotifikasi).setOnClickListener(open);
        findViewById(R.id.btnDisposisi).setOnClickListener(open);
        findViewById(R.id.btnLkh).setOnClickListener(open);
        findViewById(R.id.btnVerifikasiLkh).setOnClickListener(open);
        findViewById(R.id.btnShift).setOnClickListener(open);
        for (int id : new int[]{R.id.btnSuratMasuk, R.id.btnSuratDisposisi, R.id.btnSuratKeluar, R.id.btnTembusan, R.id.btnVerifikasiSurat, R.id.btnTtd}) {
            findViewById(id).setOnClickListener(open);
        }

        // This runs on every create, so with a stored session the home shows at once, without
        // signing in again.
        showScreen();
    }

    private void showScreen() {
        boolean loggedIn = session.isLoggedIn();
        findViewById(R.id.login).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.home).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        // Makes onCreateOptionsMenu run again, so the logout item follows the new state.
        invalidateOptionsMenu();
    }

    /**
     * Sends sign-in (with params) or sign-out (without) and applies the server's answer.
     */
    private void send(final String url, HashMap<String, String> params) {
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "");
        new WebService(this, new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    // For sign-in, an error answer leaves the session empty and the form visible.
                    if (o.getBoolean("error")) {
                        Toast.makeText(MainActivity.this, o.getString("message"), Toast.LENGTH_SHORT).show();
                    } else if (url.equals(AppConfig.URL_LOGIN)) {
                        JSONObject data = o.getJSONObject("data");
                        HashMap<String, String> user = new HashMap<>();
                        // Every field of data is copied as a string whatever its JSON type; a
                        // number 5 is stored as "5".
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            user.put(key, data.getString(key));
                        }
                        new User(MainActivity.this).addUser(user);
                        // If data lacks api_key or id_pegawai, this throws after User already
                        // holds the row, and the session stays empty.
                        session.createSession(data.getString("api_key"), data.getString("id_pegawai"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // This is outside the try, so sign-out clears local state whenever the server
                // answers, even with error true or unreadable JSON; only a network error or cancel
                // skips it.
                if (url.equals(AppConfig.URL_LOGOUT)) {
                    new User(MainActivity.this).deleteUsers();
                    session.logout();
                    // Removing the shown section leaves no earlier list in the container behind
                    // the sign-in form.
                    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (shown != null) getSupportFragmentManager().beginTransaction().remove(shown).commit();
                    // Only the password is cleared; the username stays filled in for the next
                    // sign-in.
                    etPassword.setText("");
                }
                showScreen();
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MainActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void tryAgain() {
                // Neither tryAgain nor onCancel resends; the user has to press the button again.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        }, url, Request.Method.POST, params).sendRequest();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // This runs again after each showScreen, because showScreen calls invalidateOptionsMenu.
        menu.findItem(R.id.action_logout).setVisible(session.isLoggedIn());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // Sign-out passes null params, which send hands to WebService unchanged.
            send(AppConfig.URL_LOGOUT, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
