/*
 * Loads one list of letters from the server and shows it through a searchable adapter. newInstance
 * stores the section flag; onCreateView reads it, hooks up the search box and calls load. load
 * picks the URL by flag, posts, and turns each JSON row into a SuratMasukAdapter (surat_masuk,
 * disposisi) or a SuratKeluar (any other flag). The built adapter is kept in a field so the search
 * box can filter it.
 */
package fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import adapter.SuratKeluar;
import adapter.SuratKeluarListAdapter;
import adapter.SuratMasukAdapter;
import adapter.SuratMasukListAdapter;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import helper.GeneralHelper;

import im.digitaloffice.desa.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

/**
 * The letter list of one home section, picked by the "flag" argument (surat_masuk, disposisi,
 * surat_keluar, tembusan, verifikasi, ttd). The search box feeds the adapter's Filter; the adapter
 * opens the detail screen of a tapped row.
 */
public class SuratFragment extends Fragment {
    /**
     * Decides both the URL and which row and adapter types are built; it must be set before load
     * runs.
     */
    String flag;
    ListView lvSurat;
    /**
     * Stays null until a load succeeds; whatever is stored must implement Filterable, because the
     * search box casts it.
     */
    BaseAdapter adapter;

    public static SuratFragment newInstance(String flag) {
        SuratFragment fragment = new SuratFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.surat_fragment, container, false);
        flag = getArguments().getString("flag");
        lvSurat = (ListView) view.findViewById(R.id.lvSurat);
        ((EditText) view.findViewById(R.id.tCari)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The null check covers typing before the answer arrives. That text is not applied
                // once the list appears.
                if (adapter != null) ((Filterable) adapter).getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        load();
        return view;
    }

    private void load() {
        // surat_masuk and any unknown flag both use the incoming-letter URL. For example,
        // "tembusan" posts to URL_TEMBUSAN but its rows are parsed below as outgoing letters.
        String url = AppConfig.URL_SURAT_MASUK;
        if (flag.equals("disposisi")) url = AppConfig.URL_DISPOSISI;
        else if (flag.equals("surat_keluar")) url = AppConfig.URL_SURAT_KELUAR;
        else if (flag.equals("tembusan")) url = AppConfig.URL_TEMBUSAN;
        else if (flag.equals("verifikasi")) url = AppConfig.URL_GET_VERIFIKASI_SURAT;
        else if (flag.equals("ttd")) url = AppConfig.URL_GET_TTD;
        final GeneralHelper helper = new GeneralHelper(getContext());
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getFragmentManager(), "");
        new WebService(getContext(), new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    // On a server error the message is shown, and the list keeps whatever adapter
                    // it had before.
                    if (o.getBoolean("error")) {
                        Toast.makeText(getContext(), o.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray data = o.getJSONArray("data");
                    ArrayList<SuratMasukAdapter> masuk = new ArrayList<>();
                    ArrayList<SuratKeluar> keluar = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject d = data.getJSONObject(i);
                        if (flag.equals("surat_masuk") || flag.equals("disposisi")) {
                            String gambar = d.getString("user_picture");
                            // JSON null reads as the text "null" and becomes "". Otherwise the
                            // file name is put under SERVER_URL: "a.jpg" gives SERVER_URL +
                            // "/data/foto/pegawai/a.jpg".
                            gambar = gambar.equals("null") ? "" : AppConfig.SERVER_URL + "/data/foto/pegawai/" + gambar;
                            // optString gives "" for a missing key, so a row with neither id gets
                            // ""; the other keys use getString, so one missing key throws and
                            // stops the whole list.
                            SuratMasukAdapter item = new SuratMasukAdapter(d.optString("id_surat_masuk", d.optString("id_surat_keluar")),
                                    d.getString("perihal"), helper.convertDate(d.getString("tanggal_surat")), d.getString("isi_ringkasan"),
                                    gambar, d.getString("file"), d.getString("pengirim"), d.getString("status"), d.getString("jenis_surat"));
                            if (flag.equals("disposisi")) {
                                item.setFlag(d.getString("flag"));
                                item.setId_disposisi(d.getString("id_disposisi"));
                                // The disposition note comes from the instruksi key.
                                item.setCatatanDisposisi(d.getString("instruksi"));
                            }
                            masuk.add(item);
                        } else {
                            // Outgoing rows take their date from tgl_surat, while incoming rows
                            // use tanggal_surat.
                            SuratKeluar item = new SuratKeluar(d.getString("id_surat_keluar"), d.getString("perihal"), d.getString("jenis_surat"),
                                    helper.convertDate(d.getString("tgl_surat")), d.getString("file"));
                            item.setFile_draft(d.getString("file_draft"));
                            item.setFile_verifikasi(d.getString("file_verifikasi"));
                            item.setStatus(d.getString("status"));
                            // optString leaves these two "" for lists that do not send them,
                            // instead of failing.
                            item.setId_disposisi(d.optString("id_disposisi"));
                            item.setId_surat_keluar_tembusan(d.optString("id_surat_keluar_tembusan"));
                            keluar.add(item);
                        }
                    }
                    if (flag.equals("surat_masuk") || flag.equals("disposisi")) {
                        adapter = new SuratMasukListAdapter(getContext(), masuk);
                        // This flag is set on the class, so every SuratMasukListAdapter shares it
                        // and the last list loaded decides its value; the outgoing adapter gets
                        // its own flag instead.
                        SuratMasukListAdapter.flag = flag;
                    } else {
                        SuratKeluarListAdapter suratKeluarListAdapter = new SuratKeluarListAdapter(getContext(), keluar);
                        suratKeluarListAdapter.flag = flag;
                        adapter = suratKeluarListAdapter;
                    }
                    // Setting the adapter only after the loop means a failure in any row shows no
                    // partial list.
                    lvSurat.setAdapter(adapter);
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                progressDialog.dismiss();
                // Unlike the other paths, only a network error tells the user anything.
                Toast.makeText(getContext(), R.string.msg_error_network, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void tryAgain() {
                // tryAgain only closes the spinner and does not resend, so the user has to open
                // the section again.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        }, url, Request.Method.POST, null).sendRequest();
    }
}
