/*
 * Shows the disposition history of one incoming letter, whose id arrives as the "id_surat_masuk"
 * intent extra. onCreate sets up a one-column list and then calls getData. getData POSTs that id
 * to AppConfig.URL_GET_DISPOSISI while a progress dialog is shown. If the reply's "error" flag is
 * false, each element of "data" becomes a DisposisiLog and a new DisposisiLogAdapter is installed.
 * Otherwise the server's message, or the JSON parse error, is shown as a toast.
 */
package im.digitaloffice.desa.module.disposisi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.disposisi.adapter.DisposisiLogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.DisposisiLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class LogDisposisiActivity extends AppCompatActivity {
    RecyclerView rvLog;
    DisposisiLogAdapter adapter;
    String id_surat_masuk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disposisi_log_activity);

        // Needs a theme with an action bar, since getSupportActionBar() returns null without one;
        // the up arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rvLog = (RecyclerView) findViewById(R.id.rvLogDisposisi);
        rvLog.setLayoutManager(new GridLayoutManager(this, 1));

        // Read before getData because it is the only request parameter.
        id_surat_masuk = getIntent().getStringExtra("id_surat_masuk");
        getData();
    }

    private void getData() {
        // A new dialog is made on each call, so each retry through tryAgain shows its own.
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id_surat_masuk", id_surat_masuk);

        progressDialog.show(getSupportFragmentManager(), "");

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    // A reply missing "error", "data" or any of the three row keys throws
                    // JSONException and lands in the catch below, leaving the list as it was.
                    JSONObject Json = new JSONObject(response);
                    if (!Json.getBoolean("error")) {
                        JSONArray data = Json.getJSONArray("data");
                        List<DisposisiLog> mData = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String nama = jsonObject.getString("penerima_disposisi");
                            String petunjuk = jsonObject.getString("instruksi");
                            String tanggal = jsonObject.getString("_tgl_terima");
                            mData.add(new DisposisiLog(nama, petunjuk, tanggal));
                        }

                        // The adapter is rebuilt from the parsed list on each successful reply
                        // rather than updated in place.
                        adapter = new DisposisiLogAdapter(getApplicationContext(), mData);
                        rvLog.setAdapter(adapter);
                    } else {
                        String message = Json.getString("message");
                        Toast.makeText(LogDisposisiActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
                // Retries by issuing a whole new request, with a new dialog.
                getData();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        WebService request = new WebService(getApplicationContext(), callback, AppConfig.URL_GET_DISPOSISI, Request.Method.POST, params);
        request.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes this activity, and still returns whatever the superclass reports.
        finish();
        return super.onSupportNavigateUp();
    }

}
