/*
 * Lets the user pick disposition recipients and posts the disposition. Each chooser button opens
 * PilihActivity with request code 1 or 2. onActivityResult keeps that result Intent in pegawai or
 * skpd and rebuilds lvTujuan from both. The send button calls kirim, which joins the stored ids
 * and posts them with the letter arguments. An answer without error calls the host's onSubmit and
 * closes the dialog. The host activity must implement PopupDisposisiFragmentCallback, or the cast
 * in onAttach throws ClassCastException.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import adapter.DisposisiDetail;
import adapter.DisposisiDetailListAdapter;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import im.digitaloffice.desa.PilihActivity;
import im.digitaloffice.desa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

/**
 * Dialog that sends a disposition of the letter in its arguments (id_surat_masuk, id_surat_keluar,
 * jenis) to the employees and SKPDs chosen in PilihActivity. pegawai and skpd hold the chooser's
 * last results (parallel lists ids, nama, desc, gambar).
 */
public class PopupDisposisiFragment extends DialogFragment {
    PopupDisposisiFragmentCallback callback;
    /**
     * Each holds the whole result Intent of its chooser, or null until that chooser has returned
     * OK once; the dialog reads its extras both to draw the list and to send.
     */
    Intent pegawai, skpd;
    ListView lvTujuan;

    public interface PopupDisposisiFragmentCallback {
        void onSubmit();
    }

    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreateView, so callback is set before any send can finish.
        callback = (PopupDisposisiFragmentCallback) context;
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_disposisi, container, false);
        // requestFeature must run before the dialog gets its content, which DialogFragment sets
        // only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A touch outside no longer closes the dialog, but back still cancels it because
        // setCancelable is not changed.
        getDialog().setCanceledOnTouchOutside(false);

        lvTujuan = (ListView) view.findViewById(R.id.lvTujuan);
        final EditText instruksi = (EditText) view.findViewById(R.id.tInstruksi);
        final EditText catatan = (EditText) view.findViewById(R.id.tCatatan);

        // Request code 1 chooses employees, 2 SKPDs; the earlier choice is passed back in.
        View.OnClickListener pilih = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSkpd = v.getId() == R.id.btnSkpd;
                Intent intent = new Intent(getContext(), PilihActivity.class);
                Intent chosen = isSkpd ? skpd : pegawai;
                if (chosen != null)
                    intent.putExtras(chosen);
                // mode is put after putExtras, so it overrides any mode extra the stored Intent
                // carried.
                intent.putExtra("mode", isSkpd ? "skpd" : "pegawai");
                // Starting from the fragment routes the result to this fragment's
                // onActivityResult.
                startActivityForResult(intent, isSkpd ? 2 : 1);
            }
        };
        view.findViewById(R.id.btnPegawai).setOnClickListener(pilih);
        view.findViewById(R.id.btnSkpd).setOnClickListener(pilih);

        Button btn = (Button) view.findViewById(R.id.btnKirim);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                kirim(instruksi.getText().toString(), catatan.getText().toString());
            }
        });

        btn = (Button) view.findViewById(R.id.btnBatal);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled chooser leaves the earlier choice and the shown list unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Any code other than 1 counts as the SKPD chooser; the new result replaces the earlier
        // choice of that kind and is not merged with it.
        if (requestCode == 1)
            pegawai = data;
        else
            skpd = data;
        // The list is rebuilt from both stored results each time, employees first, so choosing
        // SKPDs again keeps the employees shown; 2 employees and 1 SKPD give 3 rows.
        ArrayList<DisposisiDetail> list = new ArrayList<>();
        for (Intent chosen : new Intent[]{pegawai, skpd}) {
            if (chosen == null)
                continue;
            ArrayList<String> nama = chosen.getStringArrayListExtra("nama");
            ArrayList<String> desc = chosen.getStringArrayListExtra("desc");
            ArrayList<String> gambar = chosen.getStringArrayListExtra("gambar");
            // desc and gambar are read at nama's positions, so the three extras must be parallel
            // lists at least as long as nama.
            for (int i = 0; i < nama.size(); i++)
                list.add(new DisposisiDetail(nama.get(i), desc.get(i), gambar.get(i)));
        }
        lvTujuan.setAdapter(new DisposisiDetailListAdapter(getContext(), list));
    }

    /**
     * Posts the chosen ids as comma-joined lists id_pegawai and kd_skpd. Nothing is sent when no
     * one is chosen.
     */
    private void kirim(final String instruksi, final String catatan) {
        // ids ["7","9"] join to "7,9"; no stored result gives "", and so does a result whose ids
        // list is empty.
        String id_pegawai = pegawai == null ? "" : TextUtils.join(",", pegawai.getStringArrayListExtra("ids"));
        String kd_skpd = skpd == null ? "" : TextUtils.join(",", skpd.getStringArrayListExtra("ids"));
        if (id_pegawai.equals("") && kd_skpd.equals("")) {
            Toast.makeText(getContext(), "Pilih pegawai atau SKPD tujuan", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Both letter ids go into the map; the one missing from the arguments is put in as null.
        params.put("id_surat_masuk", getArguments().getString("id_surat_masuk"));
        params.put("id_surat_keluar", getArguments().getString("id_surat_keluar"));
        params.put("jenis", getArguments().getString("jenis"));
        params.put("id_pegawai", id_pegawai);
        params.put("kd_skpd", kd_skpd);
        params.put("instruksi", instruksi);
        params.put("catatan", catatan);

        // Each of the four callback paths below closes this spinner before doing anything else.
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getFragmentManager(), "");

        WebServiceCallback webServiceCallback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject o = new JSONObject(response);
                    Toast.makeText(getContext(), o.getString("message"), Toast.LENGTH_SHORT).show();
                    // The server's message is shown either way; only error false tells the host
                    // and closes the dialog, so after an error the inputs stay for another send.
                    if (!o.getBoolean("error")) {
                        callback.onSubmit();
                        dismiss();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // A network error only closes the spinner and leaves the dialog open with its
                // inputs.
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
                // Resends the same texts, but the recipients are read again from pegawai and skpd,
                // so any change made in the meantime is used.
                kirim(instruksi, catatan);
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        new WebService(getContext(), webServiceCallback, AppConfig.URL_ADD_DISPOSISI, Request.Method.POST, params).sendRequest();
    }
}
