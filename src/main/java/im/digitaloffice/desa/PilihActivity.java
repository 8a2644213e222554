/*
 * Lets the user pick employees or SKPDs fetched from the server and returns the choice as an
 * activity result. onCreate reads the mode and any earlier choice, attaches one of three list
 * adapters to the shared ids and names lists, links the search box to that adapter's filter, and
 * then calls loadData. loadData fills the pegawai or skpd list from a POST request. done() turns
 * the ids still chosen into four parallel result lists; in "teruskan" mode it is reached through
 * onClickAction on the first tap, not through the button.
 */
package im.digitaloffice.desa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import adapter.PegawaiAdapter;
import adapter.PegawaiListAdapter;
import adapter.PegawaiListAdapter2;
import adapter.Skpd;
import adapter.SkpdListAdapter;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

/**
 * Chooser of employees or SKPDs. The "mode" extra: "pegawai" (several employees), "skpd"
 * (several SKPDs) or "teruskan" (one employee, returned at the first tap). The "ids" and "nama"
 * extras, when given, are the earlier choice. The result carries the parallel string lists ids,
 * nama, desc (unit kerja or address) and gambar (picture URL, null for an SKPD).
 */
public class PilihActivity extends AppCompatActivity implements
        PegawaiListAdapter.PegawaiListAdapterCallback,
        PegawaiListAdapter2.PegawaiListAdapter2Callback,
        SkpdListAdapter.SkpdListAdapterCallback {

    /**
     * Decides the title, the adapter, the request URL and whether the confirm button shows; any
     * value other than "skpd" or "pegawai" takes the single-pick adapter and loads employees.
     */
    String mode;
    /**
     * ids is what done() matches loaded rows against; names runs beside it for the two checklist
     * adapters.
     */
    ArrayList<String> ids, names;
    /**
     * Only one of these two lists is filled, chosen by mode, so done() never mixes employees and
     * SKPDs.
     */
    ArrayList<PegawaiAdapter> pegawai = new ArrayList<>();
    ArrayList<Skpd> skpd = new ArrayList<>();
    /**
     * Kept as BaseAdapter so loadData can call notifyDataSetChanged whatever the mode.
     */
    BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pilih_activity);
        mode = getIntent().getStringExtra("mode");
        ids = getIntent().getStringArrayListExtra("ids");
        names = getIntent().getStringArrayListExtra("nama");
        // Without an earlier choice both lists start empty, so the adapters and done() have a list
        // to work on.
        if (ids == null) {
            ids = new ArrayList<>();
            names = new ArrayList<>();
        }
        getSupportActionBar().setTitle(mode.equals("skpd") ? "Pilih SKPD" : "Pilih Pegawai");

        // The adapters keep changing ids and names as rows are checked.
        if (mode.equals("skpd")) {
            SkpdListAdapter a = new SkpdListAdapter(this, skpd);
            a.setKdSkpdArr(ids);
            a.setSkpdArr(names);
            adapter = a;
        } else if (mode.equals("pegawai")) {
            PegawaiListAdapter a = new PegawaiListAdapter(this, pegawai);
            a.setIdPegawaiArr(ids);
            a.setPegawaiArr(names);
            adapter = a;
        } else {
            // The single-pick adapter gets no id lists; its taps come back through onClickAction.
            adapter = new PegawaiListAdapter2(this, pegawai);
        }
        ((ListView) findViewById(R.id.lvPilih)).setAdapter(adapter);

        ((EditText) findViewById(R.id.tCari)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every keystroke refilters the rows; whichever adapter was chosen is cast to
            // Filterable, so each of the three must implement it.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((Filterable) adapter).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Button btnPilih = (Button) findViewById(R.id.btnPilih);
        // Hidden in teruskan mode because a tap on a row already returns the result.
        btnPilih.setVisibility(mode.equals("teruskan") ? View.GONE : View.VISIBLE);
        btnPilih.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });

        // Runs after the adapter is attached, so notifyDataSetChanged refreshes the list that is
        // on screen.
        loadData();
    }

    private void loadData() {
        // Every callback path dismisses this dialog before doing anything else.
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "");

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    // A true error flag means the server refused; its message is shown and the
                    // list stays as it was.
                    if (!o.getBoolean("error")) {
                        JSONArray data = o.getJSONArray("data");
                        // Rows are appended and never cleared, so the lists hold everything this
                        // load and any earlier load added.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject d = data.getJSONObject(i);
                            if (mode.equals("skpd")) {
                                skpd.add(new Skpd(d.getString("kd_skpd"), d.getString("nama_skpd"), d.getString("alamat_skpd")));
                            } else {
                                // A picture name becomes its URL, as the letter detail builds it;
                                // "" makes the list show the initial instead.
                                String foto = d.getString("user_picture");
                                // org.json returns the text "null" for a JSON null, so both that
                                // and an empty name count as no picture; a name such as "a.jpg"
                                // becomes SERVER_URL + "/data/foto/pegawai/a.jpg".
                                foto = (foto.equals("null") || foto.equals("")) ? "" : AppConfig.SERVER_URL + "/data/foto/pegawai/" + foto;
                                pegawai.add(new PegawaiAdapter(d.getString("id_pegawai"), d.getString("nama_lengkap"), d.getString("nama_unit_kerja"), foto));
                            }
                        }
                        // One notify after the loop covers all the rows it added.
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(PilihActivity.this, o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one missing any of the keys read above, stops the loop
                    // and shows the parser's message as a toast.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // A failed request only closes the dialog and shows no message from this code.
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
                // Retrying shows a fresh dialog and repeats the same request.
                loadData();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        // Employees are fetched for both the pegawai and the teruskan modes.
        String url = mode.equals("skpd") ? AppConfig.URL_GET_SKPD : AppConfig.URL_GET_PEGAWAI;
        // The request carries an empty parameter map.
        new WebService(this, callback, url, Request.Method.POST, new HashMap<String, String>()).sendRequest();
    }

    /**
     * Returns the checked items in list order.
     */
    private void done() {
        // Walking the loaded rows instead of ids gives the result in list order and drops any id
        // that matches no loaded row; for example, ids ["7","3"] against rows 3, 5, 7 returns 3
        // and then 7.
        ArrayList<String> id = new ArrayList<>(), nama = new ArrayList<>(), desc = new ArrayList<>(), gambar = new ArrayList<>();
        for (PegawaiAdapter p : pegawai) {
            if (ids.contains(p.getId_pegawai())) {
                id.add(p.getId_pegawai());
                nama.add(p.getNama());
                desc.add(p.getUnit_kerja());
                gambar.add(p.getGambar());
            }
        }
        for (Skpd s : skpd) {
            if (ids.contains(s.getKd_skpd())) {
                id.add(s.getKd_skpd());
                nama.add(s.getNama_skpd());
                desc.add(s.getAlamat_skpd());
                // SKPDs have no picture, so null keeps gambar the same length as the other three
                // lists.
                gambar.add(null);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("ids", id);
        data.putStringArrayListExtra("nama", nama);
        data.putStringArrayListExtra("desc", desc);
        data.putStringArrayListExtra("gambar", gambar);
        // Always RESULT_OK, even when nothing was chosen; in that case all four lists are empty.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Nothing to do on each check, because done() reads ids only when the user confirms.
     */
    @Override
    public void onChecklist(ArrayList<String> ids, ArrayList<String> pegawai) {
    }

    /**
     * As with employees, SKPD checks need no handling until done() runs.
     */
    @Override
    public void onChecklistSKPD(ArrayList<String> kdSkpdArr, ArrayList<String> skpdArr) {
    }

    /**
     * Single-pick path: the tapped id joins ids, and the result is returned at once, matched
     * against the loaded employees like any other choice.
     */
    @Override
    public void onClickAction(String id) {
        ids.add(id);
        done();
    }
}
