/*
 * Shows one tab of dispositions, incoming when tab_index is 1 and outgoing otherwise, with an
 * Internal/Eksternal toggle, a subject search box, pull-to-refresh and an empty-list message.
 * loadData first installs an empty DisposisiAdapter, then POSTs to the tab's URL. On success it
 * replaces the adapter with one built from the reply and reapplies the current type and search
 * text. The toggle and search handlers act on whatever adapter the field holds at that moment and
 * update no_data from its item count. The adapter field, jenis_surat, the search box and no_data
 * are therefore shared by every path.
 */
package im.digitaloffice.desa.module.disposisi.ui.main;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;
import im.digitaloffice.desa.module.disposisi.adapter.DisposisiAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.Disposisi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class PlaceholderFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    RecyclerView rvDisposisi;
    int tab_index;
    DisposisiAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts as "internal", so after the first load only internal letters are listed until
     * Eksternal is tapped.
     */
    String jenis_surat = "internal";
    EditText Search;
    TextView no_data;


    /**
     * SectionsPagerAdapter passes position + 1, so the first tab gets 1 (incoming) and the second
     * gets 2 (outgoing).
     */
    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when no arguments are set, which treats the fragment as the incoming tab.
        tab_index = 1;
        if (getArguments() != null) {
            tab_index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.disposisi_fragment, container, false);
        final TextView btnInternal = (TextView) root.findViewById(R.id.btnInternal);
        final TextView btnEksternal = (TextView) root.findViewById(R.id.btnEksternal);

        // One listener serves both buttons. The tapped one becomes white on primary and the other
        // primary on white, then the list is refiltered. The adapter keeps its own search text, so
        // the current search still applies.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.btnInternal) {
                    jenis_surat = "internal";
                    btnInternal.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                    btnInternal.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));

                    btnEksternal.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    btnEksternal.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));
                } else if(v.getId() == R.id.btnEksternal) {
                    jenis_surat = "eksternal";
                    btnInternal.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    btnInternal.setBackgroundColor(getContext().getResources().getColor(R.color.colorWhite));

                    btnEksternal.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
                    btnEksternal.setBackgroundColor(getContext().getResources().getColor(R.color.colorPrimary));
                }
                adapter.setJenis_surat(jenis_surat);
                adapter.filterByJenisSurat();
                if(adapter.getItemCount() > 0) {
                    no_data.setVisibility(View.GONE);
                } else {
                    // The toggle and the load report "Tidak ada surat" for an empty result, while
                    // the search box reports "Surat tidak ditemukan".
                    no_data.setText("Tidak ada surat");
                    no_data.setVisibility(View.VISIBLE);
                }
            }
        };

        btnInternal.setOnClickListener(listener);
        btnEksternal.setOnClickListener(listener);

        rvDisposisi = (RecyclerView) root.findViewById(R.id.rvDisposisi);
        rvDisposisi.setLayoutManager(new GridLayoutManager(getContext(), 1));

        // Runs before swipeRefreshLayout, Search and no_data are looked up. The success callback
        // reads Search and no_data, so it relies on the reply being delivered after this method
        // returns.
        loadData();

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeColors(getContext().getResources().getColor(R.color.colorPrimary));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the whole load; the reply reapplies the current type and search
                // text itself, in the success callback.
                loadData();
                adapter.setJenis_surat(jenis_surat);
                adapter.filterByJenisSurat();
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        Search = (EditText) root.findViewById(R.id.search);
        Search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // search() still honours the adapter's type filter, so typing narrows the list
                // within the selected type.
                adapter.setSearch(s.toString());
                adapter.search();

                if(adapter.getItemCount() > 0) {
                    no_data.setVisibility(View.GONE);
                } else {
                    no_data.setText("Surat tidak ditemukan");
                    no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        no_data = (TextView) root.findViewById(R.id.no_data);
        return root;
    }

    /**
     * The empty adapter is set before the request, so the toggle, search and refresh handlers find
     * a non-null adapter while the reply is pending.
     */
    private void loadData() {
        List<Disposisi> mData = new ArrayList<>();
        adapter = new DisposisiAdapter(getContext(), mData);
        rvDisposisi.setAdapter(adapter);


        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        // No parameters are sent; the tab alone selects the data, through the URL chosen below.
        Map<String, String> params = new HashMap<>();

        progressDialog.show(getFragmentManager(), "");

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject Json = new JSONObject(response);
                    if (!Json.getBoolean("error")) {
                        JSONArray data = Json.getJSONArray("data");
                        List<Disposisi> mData = new ArrayList<>();
                        for(int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            String id = jsonObject.getString("id_disposisi_masuk");
                            String pengirim = jsonObject.getString("nama_lengkap_disposisi");
                            String penerima = jsonObject.getString("nama_lengkap_penerima_disposisi");
                            String perihal = jsonObject.getString("perihal");
                            String tanggal = jsonObject.getString("_tanggal");
                            // The direction label comes from the tab, not the reply: on tab 1
                            // every row is "masuk", and the adapter titles it by sender.
                            String jenis = (tab_index == 1) ? "masuk" : "keluar";
                            String jenis_surat = jsonObject.getString("jenis_surat");
                            // Only the exact text "Sudah Dibaca" counts as read; any other status
                            // shows the row as unread.
                            boolean isRead = jsonObject.getString("status_surat").equals("Sudah Dibaca");
                            Disposisi disposisi = new Disposisi(id, pengirim, penerima, perihal, tanggal, jenis, isRead, jenis_surat);
                            disposisi.setUrl_file(jsonObject.getString("_url_surat"));
                            disposisi.setId_surat_masuk(jsonObject.getString("id_surat_masuk"));
                            mData.add(disposisi);
                        }

                        // The new adapter starts with empty type and search values, which is why
                        // they are copied in below.
                        adapter = new DisposisiAdapter(getContext(), mData);
                        rvDisposisi.setAdapter(adapter);

                        // The field is only ever "internal" or "eksternal", so the type filter
                        // always runs after a load, together with the search box's text.
                        if(!jenis_surat.equals("")) {
                            adapter.setJenis_surat(jenis_surat);
                            adapter.setSearch(Search.getText().toString());
                            adapter.filterByJenisSurat();
                        }

                        if(adapter.getItemCount() > 0) {
                            no_data.setVisibility(View.GONE);
                        } else {
                            no_data.setText("Tidak ada surat");
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // An "error" of true shows the server's message and leaves the empty
                        // adapter in place.
                        String message = Json.getString("message");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Any missing key or malformed reply ends here before the adapter is replaced,
                    // so the list stays empty.
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // A network error only closes the dialog; the list stays empty.
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
                // Retrying reruns the whole load, including a fresh empty adapter and a new
                // dialog.
                loadData();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };

        // Tab 1 fetches incoming dispositions; any other index fetches outgoing ones.
        String site = (tab_index == 1) ? AppConfig.URL_DISPOSISI_MASUK : AppConfig.URL_DISPOSISI_KELUAR;
        WebService request = new WebService(getContext(), callback, site, Request.Method.POST, params);
        request.sendRequest();
    }
}
