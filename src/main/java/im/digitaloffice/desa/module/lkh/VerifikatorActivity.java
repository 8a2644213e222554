/*
 * Shows the staff list from URL_LKH_VERIFIKATOR, narrows it as the user types in the search box,
 * and hands the chosen person back to the caller as the activity result. loadData fills a
 * VerifikatorAdapter from the reply's verifikator array. The text watcher forwards each change to
 * that adapter's setSearch and filter. onSelectVerifikator, the adapter callback, returns
 * id_pegawai and nama with RESULT_OK and closes the screen.
 */
package im.digitaloffice.desa.module.lkh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.lkh.adapter.VerifikatorAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Pegawai;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class VerifikatorActivity extends AppCompatActivity implements VerifikatorAdapter.VerifikatorAdapterCallback{
    RecyclerView rvVerifikator;
    EditText Search;
    VerifikatorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lkh_verifikator_activity);

        rvVerifikator = findViewById(R.id.rvVerifikator);
        rvVerifikator.setLayoutManager(new GridLayoutManager(this, 1));
        Search = findViewById(R.id.search);
        // The activity keeps no copy of the search text. It is passed only to an adapter that
        // already exists, so typing before the first adapter is set does nothing.
        Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(adapter!=null){
                    // setSearch must come before filter so the filter runs with the new text.
                    adapter.setSearch(s.toString());
                    adapter.filter();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadData();
    }

    private void loadData(){
        final PopupProgressDialog popupProgressDialog = new PopupProgressDialog();
        popupProgressDialog.show(getSupportFragmentManager(), "");

        // GET with no parameters; the whole staff list comes back and searching happens through
        // the adapter.
        Map<String, String> param = new HashMap<>();

        final List<Pegawai> pegawaiList = new ArrayList<>();

        WebServiceCallback webServiceCallback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                popupProgressDialog.dismiss();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Boolean isError = jsonResponse.getBoolean("error");

                    if(!isError){
                        JSONArray jsonArray = jsonResponse.getJSONArray("verifikator");

                        // Each pass builds a new adapter over the shared pegawaiList and sets it
                        // on the RecyclerView, so the one left after the loop holds every parsed
                        // entry. An empty array leaves adapter null, and the search box then has
                        // no effect.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonData = jsonArray.getJSONObject(i);

                            // A missing key throws and the catch shows its message. Any adapter
                            // set by earlier passes stays on screen with the entries parsed before
                            // the failure.
                            String id_pegawai = jsonData.getString("id_pegawai");
                            String nama = jsonData.getString("nama_lengkap");
                            String jabatan = jsonData.getString("jabatan");

                            Pegawai pegawai = new Pegawai(id_pegawai, nama, jabatan);

                            pegawaiList.add(pegawai);

                            adapter = new VerifikatorAdapter(VerifikatorActivity.this, pegawaiList);
                            rvVerifikator.setAdapter(adapter);
                        }
                    } else{
                        // With error true, only the server message is shown and the list is left
                        // as it was.
                        String message = jsonResponse.getString("message");

                        Toast.makeText(VerifikatorActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),
                            e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                popupProgressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                popupProgressDialog.dismiss();
                // Retrying dismisses this dialog and starts a fresh request with its own progress
                // dialog.
                loadData();
            }

            @Override
            public void onCancel() {
                popupProgressDialog.dismiss();
            }
        };

        WebService webService = new WebService(getApplicationContext(),
                webServiceCallback,
                AppConfig.URL_LKH_VERIFIKATOR,
                Request.Method.GET, param);
        webService.sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSelectVerifikator(Pegawai pegawai) {
        // The caller reads id_pegawai and nama from this Intent. Leaving by Up or Back ends
        // without RESULT_OK and without these extras.
        Intent intent = new Intent();
        intent.putExtra("id_pegawai", pegawai.getId_pegawai());
        intent.putExtra("nama", pegawai.getNama());
        setResult(RESULT_OK, intent);
        finish();
    }
}
