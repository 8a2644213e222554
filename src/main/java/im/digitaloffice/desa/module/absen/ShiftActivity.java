/*
 * Shows the work shifts from the server in a RecyclerView and lets the user apply one or cancel
 * the current choice. Both loading the list and making a change go through send(), whose success
 * callback tells them apart by URL. A change shows the server's message as a toast and then calls
 * send() again for the list. A list reply builds AbsenShift rows and installs a new ShiftAdapter,
 * which calls back into onApply and onCancel.
 */
package im.digitaloffice.desa.module.absen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.absen.adapter.ShiftAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.AbsenShift;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

/**
 * The work shifts with the active and the chosen one. Applying a shift or cancelling the choice
 * asks the server and reloads the list.
 */
public class ShiftActivity extends AppCompatActivity implements ShiftAdapter.ShiftAdapterCallback {
    /**
     * Receives a brand-new adapter on every list reply rather than an updated one.
     */
    RecyclerView rvShift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.absen_shift_activity);
        rvShift = (RecyclerView) findViewById(R.id.rvShift);
        rvShift.setLayoutManager(new LinearLayoutManager(this));
        // The list request sends null parameters.
        send(AppConfig.URL_ABSEN_SHIFT, null);
    }

    @Override
    public void onApply(AbsenShift shift) {
        // Applying sends the chosen shift's id together with the "terapkan" action.
        HashMap<String, String> params = new HashMap<>();
        params.put("id_shift", shift.getId_shift());
        params.put("aksi", "terapkan");
        send(AppConfig.URL_ABSEN_CHANGE_SHIFT, params);
    }

    @Override
    public void onCancel() {
        // Cancelling sends only the "batal" action, with no shift id.
        HashMap<String, String> params = new HashMap<>();
        params.put("aksi", "batal");
        send(AppConfig.URL_ABSEN_CHANGE_SHIFT, params);
    }

    /**
     * url decides how the reply is read, so it is compared by value against the two AppConfig
     * URLs.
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
                    // Replies to a change always show their message; list replies show it only on
                    // error.
                    if (o.getBoolean("error") || url.equals(AppConfig.URL_ABSEN_CHANGE_SHIFT)) {
                        Toast.makeText(ShiftActivity.this, o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                    // The list is fetched again whether or not the change succeeded, so the screen
                    // shows the server's current choice.
                    if (url.equals(AppConfig.URL_ABSEN_CHANGE_SHIFT)) {
                        send(AppConfig.URL_ABSEN_SHIFT, null);
                    } else if (!o.getBoolean("error")) {
                        JSONArray data = o.getJSONArray("data");
                        List<AbsenShift> shifts = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject d = data.getJSONObject(i);
                            // The fifth constructor argument is an empty string for every shift.
                            shifts.add(new AbsenShift(d.getString("id_shift"), d.getString("nama_shift"), d.getString("jam_masuk"),
                                    d.getString("jam_pulang"), "", d.getBoolean("aktif"), d.getBoolean("dipilih")));
                        }
                        // Replacing the adapter redraws the whole list from the fresh rows.
                        rvShift.setAdapter(new ShiftAdapter(ShiftActivity.this, shifts));
                    }
                } catch (JSONException e) {
                    Toast.makeText(ShiftActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
                // Network failures are the only path in send() that shows a fixed local message.
                Toast.makeText(ShiftActivity.this, R.string.msg_error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void tryAgain() {
                // A retry here only closes the dialog; no request is sent again.
                progressDialog.dismiss();
            }

            // This is the request callback's cancel, not the activity's onCancel that clears the
            // chosen shift.
            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        }, url, Request.Method.POST, params).sendRequest();
    }
}
