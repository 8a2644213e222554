/*
 * Lists LKH entries fetched from the server, narrows them with three filter buttons, and opens a
 * chosen entry in VerifikasiLKHDetailActivity. loadData fetches the whole list with a GET, builds
 * a fresh VerifikasiAdapter and applies the current status filter. setFilter recolours the
 * buttons, stores a status string and re-filters the existing adapter. The status field is the
 * state the two share, and both toggle the no_data view from the adapter's item count after
 * filtering. A RESULT_OK from the detail screen triggers a reload, and so do pull-to-refresh and
 * tryAgain.
 */
package im.digitaloffice.desa.module.lkh;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.lkh.adapter.VerifikasiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Lkh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class VerifikasiLkhActivity extends AppCompatActivity implements VerifikasiAdapter.VerifikasiAdapterCallback{
    RecyclerView rvLkh;
    VerifikasiAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView btnAll, btnBelum, btnSudah;
    LinearLayout no_data;

    /**
     * Filter label handed to the adapter by both loadData and setFilter. An empty string is the
     * btnAll choice; otherwise it holds one of the two literals set in setFilter.
     */
    String status;

    /**
     * Request code for the detail screen. onActivityResult reloads only when both this code and
     * RESULT_OK match.
     */
    final int REQ_DETAIL = 110;

    public VerifikasiLkhActivity(){
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lkh_verifikasi_activity);

        rvLkh = findViewById(R.id.rvLKH);
        btnAll = findViewById(R.id.btnAll);
        btnBelum = findViewById(R.id.btnBelum);
        btnSudah = findViewById(R.id.btnSudah);
        no_data = findViewById(R.id.no_data);

        // Starts with the same empty value that btnAll uses. The buttons keep whatever colours the
        // layout gives them until setFilter first runs.
        status = "";

        rvLkh.setLayoutManager(new GridLayoutManager(this, 1));

        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        // loadData only starts the request, so setFilter runs first: it resets status to empty and
        // re-filters the old adapter. The reply then builds its adapter with that empty status.
        // The swipe indicator is cleared at once, and the progress dialog covers the wait.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                setFilter(R.id.btnAll);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // One listener serves all three buttons; setFilter picks its case from the clicked view's
        // id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter(v.getId());
            }
        };
        btnAll.setOnClickListener(clickListener);
        btnSudah.setOnClickListener(clickListener);
        btnBelum.setOnClickListener(clickListener);

        loadData();
    }

    /**
     * Sends no parameters and receives the full list. The status filter is applied afterwards
     * through the adapter.
     */
    private void loadData(){
        final PopupProgressDialog popupProgressDialog = new PopupProgressDialog();
        popupProgressDialog.show(getSupportFragmentManager(), "");

        Map<String, String> param = new HashMap<>();

        // Each load fills its own list, so entries from an earlier load are never mixed into the
        // new adapter.
        final List<Lkh> lkhList = new ArrayList<>();

        WebServiceCallback webServiceCallback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                popupProgressDialog.dismiss();

                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Boolean isError = jsonResponse.getBoolean("error");

                    if(!isError){
                        JSONArray jsonArray = jsonResponse.getJSONArray("list");

                        // Every key read below must be present in each item. A missing key throws,
                        // the catch shows a toast, and the entries parsed so far are dropped
                        // because no adapter is built.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonData = jsonArray.getJSONObject(i);

                            String id_lkh = jsonData.getString("id_laporan_kerja_harian");
                            String nama = jsonData.getString("nama_pegawai");
                            String tanggal_short = jsonData.getString("short_date");
                            String tanggal_long = jsonData.getString("long_date");
                            String uraian = jsonData.getString("rincian_kegiatan");
                            String hasil = jsonData.getString("hasil_kegiatan");
                            String lampiran = jsonData.getString("download_lampiran");
                            String verifikator = jsonData.getString("nama_verifikator");
                            // This local shadows the field only inside the loop. The setStatus
                            // call after the loop uses the field, which is the current filter.
                            String status = jsonData.getString("status");

                            // short_date goes to the constructor. long_date goes to
                            // setTanggal_desc, which later supplies the tanggal extra for the
                            // detail screen.
                            Lkh lkh = new Lkh(id_lkh, tanggal_short, uraian, status);
                            lkh.setNama_pegawai(nama);
                            lkh.setLampiran(lampiran);
                            lkh.setNama_verifikator(verifikator);
                            lkh.setHasil(hasil);
                            lkh.setTanggal_desc(tanggal_long);

                            lkhList.add(lkh);
                        }

                        // A new adapter is created on every load, with the chosen filter.
                        adapter = new VerifikasiAdapter(VerifikasiLkhActivity.this, lkhList);
                        rvLkh.setAdapter(adapter);
                        adapter.setStatus(status);
                        adapter.filter();

                        // Checked after filter(), so the empty view follows the count the adapter
                        // reports once the status is applied.
                        if (adapter.getItemCount() > 0){
                            no_data.setVisibility(View.GONE);
                        } else{
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else{
                        // With error true, only the server message is shown, and the previous
                        // adapter and no_data state stay as they were.
                        String message = jsonResponse.getString("message");

                        Toast.makeText(VerifikasiLkhActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),
                            e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // A failure leaves the previous list and no_data state unchanged.
                popupProgressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                popupProgressDialog.dismiss();
                // Retrying dismisses this dialog and starts a new request with its own progress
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
                AppConfig.URL_LKH_VERIFIKASI_LIST,
                Request.Method.GET, param);
        webService.sendRequest();
    }

    /**
     * Resets status first. The matching case then gives the chosen button white text on
     * colorPrimary and returns the other two to black on white. An id outside the three cases
     * leaves the colours alone and status empty.
     */
    private void setFilter(int id){
        status = "";

        switch (id){
            case R.id.btnAll:
                btnAll.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnAll.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                btnSudah.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnSudah.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnBelum.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnBelum.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                status = "";
                break;
            case R.id.btnSudah:
                btnSudah.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnSudah.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                btnAll.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnAll.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnBelum.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnBelum.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                status = "Sudah Diverifikasi";
                break;
            case R.id.btnBelum:
                btnBelum.setTextColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnBelum.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorPrimary));
                btnSudah.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnSudah.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                btnAll.setTextColor(getApplicationContext().getResources().getColor(R.color.colorBlack));
                btnAll.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.colorWhite));
                status = "Belum Diverifikasi";
                break;
        }

        // Before the first load succeeds there is no adapter, so the choice is only kept in the
        // field. The reply applies it when it builds the adapter: for example, tapping btnBelum
        // early stores "Belum Diverifikasi", which the later setStatus call in loadData picks up.
        if(adapter!=null) {
            adapter.setStatus(status);
            adapter.filter();

            if (adapter.getItemCount() > 0){
                no_data.setVisibility(View.GONE);
            } else{
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSelectedLKH(Lkh lkh) {
        // Each extra key matches a getStringExtra key read by VerifikasiLKHDetailActivity; id is
        // what its verifikasi call posts to the server.
        Intent intent = new Intent(this, VerifikasiLKHDetailActivity.class);
        intent.putExtra("id", lkh.getId_lkh());
        intent.putExtra("status", lkh.getStatus());
        intent.putExtra("tanggal", lkh.getTanggal_desc());
        intent.putExtra("nama", lkh.getNama_pegawai());
        intent.putExtra("uraian", lkh.getUraian());
        intent.putExtra("hasil", lkh.getHasil());
        intent.putExtra("lampiran", lkh.getLampiran());
        startActivityForResult(intent, REQ_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful verification reloads the whole list instead of changing one row, so the new
        // status comes from the server. loadData reapplies the current status filter to the
        // rebuilt adapter.
        if(resultCode==RESULT_OK && requestCode==REQ_DETAIL) loadData();
    }
}
