/*
 * Lists daily work reports fetched from the server and lets the user filter them by verification
 * status, open one, or add a new one. loadData requests the list, builds Lkh items, replaces the
 * adapter and then calls setFilter so the chosen status applies to the new data. setFilter also
 * colors the three filter tabs and shows or hides the empty-state view. Selecting a row opens the
 * detail screen and the floating button opens the add screen; either one returning RESULT_OK
 * starts a fresh load. The status field is the only filter state; it survives reloads, but a
 * pull-to-refresh resets it to all.
 */
package im.digitaloffice.desa.module.lkh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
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
import im.digitaloffice.desa.module.lkh.adapter.LkhAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Lkh;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class LkhActivity extends AppCompatActivity implements LkhAdapter.LkhAdapterCallback {
    RecyclerView rvLkh;
    TextView btnAll , btnSudah , btnBelum ;
    SwipeRefreshLayout swipeRefreshLayout;
    LkhAdapter adapter;
    /**
     * Current filter: "" means all, otherwise "Sudah Diverifikasi" or "Belum Diverifikasi". It is
     * passed to the adapter in setFilter and on each load.
     */
    String status ;
    /**
     * Empty-state view, shown by setFilter when the filtered adapter has no items; it is not
     * touched until the first successful load.
     */
    LinearLayout no_data ;
    /**
     * Request codes for the detail and add screens; onActivityResult reloads the list for either
     * one.
     */
    final int REQ_DETAIL =100 ;
    final int REQ_ADD=300 ;
    FloatingActionButton btnAdd ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the up arrow, which onSupportNavigateUp handles by finishing.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lkh_activity);

        btnAdd      = (FloatingActionButton) findViewById(R.id.btnAdd) ;
        rvLkh       = (RecyclerView) findViewById(R.id.rvLKH);
        btnAll     = (TextView) findViewById(R.id.btnAll);
        btnBelum    = (TextView) findViewById(R.id.btnBelum);
        btnSudah    = (TextView) findViewById(R.id.btnSudah);
        no_data     = (LinearLayout) findViewById(R.id.no_data);

        // Starts on the all filter. setFilter is not called here, so the tabs keep their layout
        // colors until the user taps one or refreshes.
        status="";
        // A one-column grid, which lays rows out like a vertical list.
        rvLkh.setLayoutManager(new GridLayoutManager(this, 1));

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LkhActivity.this, TambahLkhActivity.class);
                startActivityForResult(i, REQ_ADD);
            }
        });

        swipeRefreshLayout= (SwipeRefreshLayout)findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The request is asynchronous, so setFilter first runs on the old adapter and sets
                // status to all. When the response arrives, setFilter(0) in loadData applies that
                // empty status to the new list. The spinner stops at once because loadData shows
                // its own progress dialog.
                loadData();
                setFilter(R.id.btnAll);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // One listener serves all three tabs; setFilter tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFilter(view.getId());
            }
        };

        btnAll.setOnClickListener(onClickListener);
        btnSudah.setOnClickListener(onClickListener);
        btnBelum.setOnClickListener(onClickListener);

        loadData();
    }

    private void loadData(){
        // Each of the four callbacks dismisses this dialog, so every outcome of the request closes
        // it.
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(),"");
        HashMap<String, String> params   = new HashMap<>();
        // A new list on each call; every successful response builds a new adapter instead of
        // updating the old one.
        final List<Lkh> items = new ArrayList<>();
        WebServiceCallback callback  = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    // When error is true, the server's message is shown and the current list is
                    // left as it is.
                    Boolean error = o.getBoolean("error");
                    if(!error){
                        JSONArray lkh = o.getJSONArray("list");
                        for(int i=0; i<lkh.length(); i++){
                            JSONObject item = lkh.getJSONObject(i);
                            // Every key is read with getString, so a missing key throws
                            // JSONException and ends the loop before the adapter is swapped. The
                            // shown list stays, and the exception text is shown as a toast.
                            String id            = item.getString("id_laporan_kerja_harian");
                            String pegawai       = item.getString("nama_pegawai");
                            String tanggal       = item.getString("short_date");
                            String tanggal_desc  = item.getString("long_date");
                            String uraian        = item.getString("rincian_kegiatan");
                            String hasil         = item.getString("hasil_kegiatan");
                            String lampiran      = item.getString("download_lampiran");
                            String verifikator   = item.getString("nama_verifikator");
                            String status        = item.getString("status");
                            // The constructor takes four fields and the rest are set afterwards.
                            // tanggal_desc holds the long date form that onSelectedLKH passes to
                            // the detail screen.
                            Lkh lkhItem = new Lkh(id, tanggal, uraian, status);
                            lkhItem.setNama_pegawai(pegawai);
                            lkhItem.setLampiran(lampiran);
                            lkhItem.setNama_verifikator(verifikator);
                            lkhItem.setHasil(hasil);
                            lkhItem.setTanggal_desc(tanggal_desc);

                            items.add(lkhItem);
                        }
                            adapter = new LkhAdapter(LkhActivity.this, items);
                            rvLkh.setAdapter(adapter);
                            // An unknown id keeps the chosen status, refilters and toggles no_data.
                            setFilter(0);
                    } else{
                        String message = o.getString("message");
                        Toast.makeText(LkhActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError e) {
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                // Retries by starting a whole new load, with a new dialog and a new request.
                progressDialog.dismiss();
                loadData();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        // A GET with no parameters; WebService reports the outcome through one of the four methods
        // above.
        WebService service = new WebService(getApplicationContext(), callback, AppConfig.URL_LKH_LIST, Request.Method.GET, params);
        service.sendRequest();
    }

    /**
     * Maps a tab id to a status string and highlights that tab with primary background and white
     * text, and the others with white background and black text. Any other id, such as the 0 that
     * loadData passes, keeps status and colors and only refilters. Before the first load the
     * adapter is null, so a tap changes only status and colors, and the first load applies them.
     */
    private void setFilter(int id) {
        switch (id) {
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
            default:
                break;
        }
        if (adapter != null) {
            adapter.setStatus(status);
            adapter.filter();
            // The count is read after filter(), so no_data follows the rows left at that point.
            if(adapter.getItemCount() > 0){
                no_data.setVisibility(View.GONE);
            } else {
                no_data.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes the screen, and the super call's result goes back to the toolbar.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onSelectedLKH(Lkh lkh){
        Intent i = new Intent(LkhActivity.this, DetailLkhActivity.class);
        i.putExtra("id", lkh.getId_lkh());
        i.putExtra("status", lkh.getStatus());
        i.putExtra("tanggal", lkh.getTanggal_desc());
        i.putExtra("verifikator",lkh.getNama_verifikator());
        i.putExtra("uraian", lkh.getUraian());
        i.putExtra("hasil", lkh.getHasil());
        i.putExtra("lampiran", lkh.getLampiran());
        startActivityForResult(i, REQ_DETAIL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads. A plain back press from either screen returns RESULT_CANCELED
        // and leaves the list as it is.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQ_DETAIL || requestCode == REQ_ADD){
                loadData();
            }
        }
    }
}
