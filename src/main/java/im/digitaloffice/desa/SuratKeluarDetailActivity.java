/*
 * Shows one outgoing letter's details and its document, and lets the user verify, sign, reject,
 * forward, dispose or share it depending on the mode passed in the launching intent. onCreate
 * reads the letter id and the flag extra, then loadData posts to a mode-specific endpoint through
 * the shared Volley queue. On success it fills the text views, picks one document URL and reveals
 * the action panels that fit the mode and status. The action buttons open popup fragments whose
 * callbacks (onReject, onSelectPegawai, onSubmitPasspharse) call verifikasi or ttd, and a
 * successful signature runs loadData again. Every request shows the shared progress dialog first
 * and dismisses it in its listeners, and network failures go to errorNetworkDialog, which can
 * replay the same call with the same arguments.
 */
package im.digitaloffice.desa;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;
import app.AppController;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.github.barteksc.pdfviewer.PDFView;

import fragment.PopupAlasanPenolakanFragment;
import fragment.PopupDisposisiFragment;
import fragment.PopupPasspharse;
import fragment.PopupProgressDialog;
import fragment.PopupTeruskanVerifikasi;

import helper.Download;
import helper.GeneralHelper;
import helper.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the popup callbacks so each popup can hand its result back here: a rejection reason,
 * a chosen employee, or a passphrase.
 */
public class SuratKeluarDetailActivity extends AppCompatActivity
        implements PopupAlasanPenolakanFragment.PopupAlasanPenolakanCallback,
        PopupDisposisiFragment.PopupDisposisiFragmentCallback,
        PopupTeruskanVerifikasi.PopupTeruskanVerifikasiCallback,
        PopupPasspharse.PopupPasspharseCallback {

    /**
     * Letter id from the intent extras. It is sent with every request and reused when loadData
     * runs again after a signature or a retry.
     */
    private String id_surat_keluar;
    /**
     * Mode from the intent. disposisi, tembusan, verifikasi and ttd select endpoints, parameters
     * and panels, and any other value uses the default detail endpoint with no action panel. It is
     * dereferenced without a null check, so the extra must be present.
     */
    private String flag;
    PopupProgressDialog progressDialog;
    /**
     * Static, so each new instance of this activity overwrites the values it reads from the
     * session in onCreate.
     */
    public static String api_key, id_pegawai;
    /**
     * id_surat_keluar_tembusan is read only in tembusan mode and stays null otherwise; getParams
     * sends it only in that mode.
     */
    public String id_disposisi, id_surat_keluar_tembusan;
    /**
     * Static and set from each detail response; internal selects the internal file folders, and
     * any other value selects the external ones.
     */
    public static String jenis;
    String status, perihal, tanggal, file_verifikasi;
    /**
     * url_file holds the document URL chosen in loadData and is what the download and share
     * actions fetch; it is null until the first successful response. download_path is set by the
     * share task.
     */
    String file_draft, url_file, file, download_path;
    TextView tvPerihal, tvTanggal, tvJenis, tvCatatan;
    ImageView Icon;
    LinearLayout Catatan, LVerifikasi, lTtd;
    PDFView FilePDF;
    FloatingActionButton btnShare, Disposisi;
    /**
     * Target of the open-in-browser menu item: the PDF URL itself, or the viewer URL for other
     * files. It stays empty until a document is shown.
     */
    String url_webview ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surat_keluar_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Surat");
        Icon = (ImageView)findViewById(R.id.imgIcon);
        tvPerihal = (TextView) findViewById(R.id.tvPerihal);
        tvTanggal = (TextView) findViewById(R.id.tvDetTanggal);
        tvJenis = (TextView) findViewById(R.id.tvJenis);
        FilePDF = (PDFView) findViewById(R.id.pdfView);
        btnShare = (FloatingActionButton) findViewById(R.id.btnShare);
        // Hidden until loadData sees a letter whose status_ttd is sudah_ditandatangani.
        btnShare.hide();
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // From Android 6.0 the storage permissions are requested at runtime, and
                    // request code 2 makes onRequestPermissionsResult start the share task once
                    // they are granted. Older versions start the task straight away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String perms[] = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(perms, 2);
                    } else {
                        new DownloadAndShareTask().execute();
                    }
                }
                catch (Exception ex) {
                    Log.d("_debug", "error:"+ ex.getMessage());
                }
            }
        });


        // getExtras must not be null and must carry the flag extra; both are used without checks.
        Bundle extras    = getIntent().getExtras();
        id_surat_keluar  = extras.getString("id_surat_keluar");
        flag        = extras.getString("flag");
        // The disposition id is filled only in disposisi mode.
        id_disposisi = "";
        // Empty strings instead of null so the equals checks in loadData and in the browser menu
        // item work before any response arrives.
        jenis = ""; status = ""; url_webview = "";
        if (flag.equals("disposisi"))
            id_disposisi         = extras.getString("id_disposisi");
        if (flag.equals("tembusan"))
            id_surat_keluar_tembusan = extras.getString("id_surat_keluar_tembusan");

        Log.d ("_debug", "id_disposisi:"+ id_disposisi);
        Icon.setImageResource(R.drawable.ic_surat);
        tvPerihal.setText("");
        tvTanggal.setText("");
        tvJenis.setText("");

        // A single progress fragment instance, reused by every request through showDialog and
        // hideDialog.
        progressDialog      = new PopupProgressDialog();
        SessionManager session    = new SessionManager(getApplicationContext());
        id_pegawai          = session.getIdPegawai();
        api_key             = session.getApiKey();
        // The note, verification and signing panels and the disposition button all start hidden;
        // loadData reveals only the ones the mode and status allow.
        Catatan = (LinearLayout) findViewById(R.id.llCatatan);
        Catatan.setVisibility(View.GONE);
        LVerifikasi = (LinearLayout) findViewById(R.id.lVerifikasi);
        LVerifikasi.setVisibility(View.GONE);
        lTtd = (LinearLayout) findViewById(R.id.lTtd);
        lTtd.setVisibility(View.GONE);
        Disposisi  = (FloatingActionButton) findViewById(R.id.btnDisposisi);
        Disposisi.hide();

        loadData(id_surat_keluar);
    }

    /**
     * The final parameter is what getParams captures. The response handlers also read the flag
     * field and write several activity fields that the menu and share actions use later.
     */
    private void loadData(final String id_surat_keluar) {
        showDialog();

        // Endpoint by mode: disposisi and tembusan have their own detail endpoints, while
        // verifikasi, ttd and any other flag use the outgoing-letter detail endpoint.
        String url =  AppConfig.URL_SURAT_KELUAR_DETAIL;
        if (flag.equals("disposisi"))
            url =  AppConfig.URL_DISPOSISI_DETAIL;
        if (flag.equals("tembusan"))
            url =  AppConfig.URL_TEMBUSAN_DETAIL;

        Log.d ("_debug", url);
        final GeneralHelper generalHelper = new GeneralHelper(getApplicationContext());

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so a JSONException still clears the progress dialog.
                hideDialog();
                String error_message;
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server reports failure with error true and a message, and data is read
                    // only when error is false. A missing key anywhere below throws JSONException,
                    // which is shown as an alert and skips the remaining steps.
                    if (!jObj.getBoolean("error")) {

                        final JSONObject data    = jObj.getJSONObject("data");
                        perihal      = data.getString("perihal");
                        tanggal      = generalHelper.convertDate(data.getString("tgl_surat"));
                        jenis        = data.getString("jenis_surat");
                        // org.json returns the text null for a JSON null value, which is why each
                        // file name below is compared with the string null instead of checked for
                        // a null reference.
                        String file_ttd          = data.getString("file_ttd");
                        file_verifikasi   = data.getString("file_verifikasi");
                        String file_draft_surat  = data.getString("file_draft_surat");
                        String PathFileTTD = "";
                        String PathFileVerifikasi = "";
                        String PathFileDraftSurat = "";

                        // Each file name becomes a full URL by prefixing the folder for its kind;
                        // internal letters use the internal folders, and any other jenis uses the
                        // external ones.
                        if (!file_ttd.equals("null")) {
                            if (jenis.equals("internal"))
                                PathFileTTD = AppConfig.PATH_SURAT_KELUAR_INTERNAL_TTD + file_ttd;
                            else
                                PathFileTTD = AppConfig.PATH_SURAT_KELUAR_EKSTERNAL_TTD + file_ttd;
                        }

                        if (!file_verifikasi.equals("null")) {
                            // Read only when a verification file exists. sudah_diverifikasi
                            // selects the verified folder; any other status selects the unverified
                            // one.
                            final String status_verifikasi = data.getString("status_verifikasi");
                            if (jenis.equals("internal")) {
                                if (status_verifikasi.equals("sudah_diverifikasi"))
                                    PathFileVerifikasi = AppConfig.PATH_SURAT_KELUAR_INTERNAL_SUDAH_VERIFIKASI + file_verifikasi;
                                else
                                    PathFileVerifikasi = AppConfig.PATH_SURAT_KELUAR_INTERNAL_BELUM_VERIFIKASI + file_verifikasi;
                            }
                            else {
                                if (status_verifikasi.equals("sudah_diverifikasi"))
                                    PathFileVerifikasi = AppConfig.PATH_SURAT_KELUAR_EKSTERNAL_SUDAH_VERIFIKASI + file_verifikasi;
                                else
                                    PathFileVerifikasi = AppConfig.PATH_SURAT_KELUAR_EKSTERNAL_BELUM_VERIFIKASI + file_verifikasi;
                            }
                        }

                        if (!file_draft_surat.equals("null")) {
                            if (jenis.equals("internal"))
                                PathFileDraftSurat = AppConfig.PATH_SURAT_KELUAR_INTERNAL_DRAFT + file_draft_surat;
                            else
                                PathFileDraftSurat = AppConfig.PATH_SURAT_KELUAR_EKSTERNAL_DRAFT + file_draft_surat;
                        }

                        // Only the verifikasi and ttd modes read a status; for other flags it
                        // stays empty, so neither action panel below can appear.
                        status = "";
                        if (flag.equals("verifikasi"))
                            status = data.getString("status_verifikasi");
                        else if (flag.equals("ttd"))
                            status = data.getString("status_ttd");

                        // Normalised for the comparisons below, for example sudah_diverifikasi
                        // becomes SUDAH DIVERIFIKASI and sudah_ditandatangani becomes SUDAH
                        // DITANDATANGANI.
                        status = status.replace("_"," ");
                        status = status.toUpperCase();
                        Log.d("_debug", status);
                        tvPerihal.setText(perihal);
                        tvTanggal.setText(tanggal);
                        tvJenis.setText(jenis);
                        // Only disposition mode shows the instruction note. tvCatatan is looked up
                        // here, so it stays null in every other mode.
                        if (flag.equals("disposisi")) {
                            Catatan.setVisibility(View.VISIBLE);
                            tvCatatan = (TextView) findViewById(R.id.tvCatatan);
                            String instruksi = data.getString("instruksi");
                            tvCatatan.setText(instruksi);
                        }

                        WebView wv = (WebView) findViewById(R.id.wv);
                        // From here on file_verifikasi holds the full URL instead of the raw name
                        // from the response.
                        file_verifikasi = PathFileVerifikasi;
                        file_draft = PathFileDraftSurat;
                        url_file = "";
                        // Priority is signed file, then verification file, then draft. Example:
                        // file_ttd null, file_verifikasi a.pdf, jenis internal and a status other
                        // than sudah_diverifikasi give the internal unverified folder plus a.pdf,
                        // which then goes to the PDF view.
                        if (!PathFileTTD.equals(""))
                            url_file = PathFileTTD;
                        else if (!file_verifikasi.equals(""))
                            url_file = file_verifikasi;
                        else
                            url_file = file_draft;

                        // When all three files are missing url_file stays empty: nothing is
                        // loaded, both views keep their layout visibility and url_webview keeps
                        // whatever it held.
                        if (!url_file.equals("")) {
                            // Any URL containing ".pdf" is streamed into the PDF view. Anything
                            // else is shown through the Google Docs viewer, with the file URL
                            // appended encoded.
                            if (url_file.contains(".pdf")) {
                                url_webview = url_file;
                                FilePDF.setVisibility(View.VISIBLE);
                                wv.setVisibility(View.GONE);
                                new LoadPDF().execute(url_file);
                            } else {
                                FilePDF.setVisibility(View.GONE);
                                wv.setVisibility(View.VISIBLE);
                                String url_doc= "https://docs.google.com/viewerng/viewer?url="+Uri.encode(url_file);
                                url_webview = url_doc;
                                // JavaScript stays off and zoom controls are on. Setting a plain
                                // WebViewClient keeps page navigation inside this WebView instead
                                // of handing links to another app.
                                wv.getSettings().setJavaScriptEnabled(false);
                                wv.getSettings().setBuiltInZoomControls(true);
                                wv.setWebViewClient(new WebViewClient());
                                Log.d("_debug", url_doc);
                                wv.loadUrl(url_doc);
                            }
                        }

                        // The verification panel appears only in verifikasi mode while the letter
                        // is not yet verified. Accept calls verifikasi directly; reject and
                        // forward go through popups whose results come back through onReject and
                        // onSelectPegawai.
                        if (flag.equals("verifikasi")) {
                            if (!status.equals("SUDAH DIVERIFIKASI")) {
                                LVerifikasi.setVisibility(View.VISIBLE);
                                Button btnVerifikasi = (Button) findViewById(R.id.btnVerifikasi);
                                btnVerifikasi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        verifikasi("terima", null);
                                    }
                                });
                                Button btnTolak = (Button) findViewById(R.id.btnTolak);
                                btnTolak.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupAlasanPenolakanFragment popupAlasanPenolakanFragment = new PopupAlasanPenolakanFragment();
                                        Bundle args = new Bundle();
                                        // The popup gets the mode in its arguments; its answer
                                        // returns through onReject, which routes by this
                                        // activity's flag.
                                        args.putString("flag", flag);
                                        popupAlasanPenolakanFragment.setArguments(args);
                                        popupAlasanPenolakanFragment.show(getSupportFragmentManager(), "");
                                    }
                                });

                                Button btnTeruskan = (Button) findViewById(R.id.btnTeruskan);
                                btnTeruskan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupTeruskanVerifikasi popupTeruskanVerifikasi = new PopupTeruskanVerifikasi();
                                        popupTeruskanVerifikasi.show(getSupportFragmentManager(), "");
                                    }
                                });
                            }
                        }

                        // Signing panel, shown only in ttd mode while the letter is unsigned.
                        // Signing asks for a passphrase in PopupPasspharse, which answers through
                        // onSubmitPasspharse; rejecting reuses the same reason popup as
                        // verification.
                        if (flag.equals("ttd")) {
                            if (!status.equals("SUDAH DITANDATANGANI")) {
                                lTtd.setVisibility(View.VISIBLE);
                                Button btnTtd = (Button) findViewById(R.id.btnTtd);
                                btnTtd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupPasspharse popupPasspharse = new PopupPasspharse();
                                        popupPasspharse.show(getSupportFragmentManager(), "");
                                    }
                                });

                                Button btnTolakTtd = (Button) findViewById(R.id.btnTolakTtd);
                                btnTolakTtd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupAlasanPenolakanFragment popupAlasanPenolakanFragment = new PopupAlasanPenolakanFragment();
                                        Bundle args = new Bundle();
                                        args.putString("flag", flag);
                                        popupAlasanPenolakanFragment.setArguments(args);
                                        popupAlasanPenolakanFragment.show(getSupportFragmentManager(), "");
                                    }
                                });
                            }
                        }

                        // Read in every mode, so a response without status_ttd throws
                        // JSONException and the share and disposition setup below is skipped.
                        String status_ttd = data.getString("status_ttd");
                        // Sharing is offered only once the server reports the letter as signed,
                        // and only in the verifikasi and ttd modes. ttd() reloads after a signature.
                        if ((flag.equals("ttd") || flag.equals("verifikasi")) &&
                                status_ttd.equals("sudah_ditandatangani")) {
                            // After a successful signature ttd calls loadData again, which is how
                            // the share button appears without reopening the screen.
                            btnShare.show();
                        }

                        // Copy recipients can pass the letter on: the disposition popup gets an
                        // empty incoming id, this outgoing id and jenis surat_keluar.
                        if (flag.equals("tembusan")) {
                            Disposisi.show();
                            Disposisi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupDisposisiFragment popupDisposisiFragment = new PopupDisposisiFragment();
                                    Bundle args = new Bundle();
                                    args.putString("id_surat_masuk", "");
                                    args.putString("id_surat_keluar", id_surat_keluar);
                                    args.putString("jenis", "surat_keluar");
                                    popupDisposisiFragment.setArguments(args);
                                    popupDisposisiFragment.show(getSupportFragmentManager(), "");
                                }
                            });
                        }


                    }
                    else {
                        error_message = jObj.getString("message");
                        showAlert(getResources().getString(R.string.failed), error_message);
                    }
                } catch (JSONException e) {
                    showAlert("JSONException",e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any transport failure offers a retry of loadData; the progress dialog is
                // dismissed after the retry alert is built.
                Log.d("_DEBUG", "ErrorListener: "+error.getMessage());
                errorNetworkDialog("loadData", null, null);
                hideDialog();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request authenticates with the session's api_key header.
                headers.put("api_key", api_key);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Disposition mode adds the disposition id and jenis keluar, and copy mode adds
                // the copy id; verifikasi and ttd send only the letter id.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_surat_keluar", id_surat_keluar);

                if(flag.equals("disposisi")) {
                    params.put("id_disposisi", id_disposisi);
                    params.put("jenis", "keluar");
                }

                if(flag.equals("tembusan"))
                    params.put("id_surat_keluar_tembusan", id_surat_keluar_tembusan);
                return params;
            }

        };

        // The app's one queue, which uses the app's SocketFactory when SSL is enabled.
        RequestQueue queue = AppController.getInstance(getApplicationContext()).getRequestQueue();
        queue.add(strReq);
    }

    /**
     * Reasons from the rejection popup go to the endpoint for the current mode; in any other mode
     * the reason is dropped.
     */
    @Override
    public void onReject(String alasan) {
        if (flag.equals("verifikasi"))
            verifikasi("tolak", alasan);
        if (flag.equals("ttd"))
            ttd("tolak", alasan);
    }

    /**
     * Posts an accept, reject or forward action for this letter. aksi is terima, tolak or
     * teruskan; alasan carries the rejection reason, or for teruskan the selected employee id, and
     * is null for terima.
     */
    void verifikasi(final String aksi, final String alasan) {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_VERIFIKASI_SURAT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("_debug", response);
                hideDialog();
                String error_message;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        error_message = jObj.getString("message");
                        showAlert(getResources().getString(R.string.success), error_message);
                    }
                    else {
                        error_message = jObj.getString("message");
                        showAlert(getResources().getString(R.string.failed), error_message);
                    }
                    // Hidden after any parsed response, success or failure, and unlike ttd the
                    // letter is not reloaded.
                    LVerifikasi.setVisibility(View.GONE);
                } catch (JSONException e) {
                    showAlert("JSONException",e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("_DEBUG", "ErrorListener: "+error.getMessage());
                // The retry dialog replays the same action with the same aksi and alasan.
                errorNetworkDialog("verifikasi", aksi, alasan);
                hideDialog();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("api_key", api_key);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_surat_keluar", id_surat_keluar);
                params.put("aksi", aksi);
                // alasan is null for terima, so the key is left out; for teruskan it holds the
                // employee id and is sent under alasan too.
                if (alasan != null)
                    params.put("alasan", alasan);
                if ("teruskan" == aksi)
                    params.put("id_pegawai", alasan);
                return params;
            }

        };

        RequestQueue queue = AppController.getInstance(getApplicationContext()).getRequestQueue();
        // 60-second timeout with zero retries, so Volley never resends the action on its own; a
        // repeat happens only when the user taps retry in errorNetworkDialog.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
        queue.add(strReq);
    }

    /**
     * The forwarding popup's choice becomes a teruskan action with the employee id in the alasan
     * slot. The parameter shadows the static id_pegawai field.
     */
    @Override
    public void onSelectPegawai(String id_pegawai) {
        verifikasi("teruskan", id_pegawai);
    }

    @Override
    public void onSubmitPasspharse(String passpharse) {
        // The passphrase from the popup is sent as a signing action.
        ttd("terima", passpharse);
    }

    @Override
    public void onSubmit() {

    }

    /**
     * Posts a sign (terima) or reject (tolak) action. arg is the passphrase for terima and the
     * reason for tolak, and a network retry passes the same arg back.
     */
    void ttd(final String aksi, final String arg) {
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_TTD, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideDialog();
                String msg;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        msg = jObj.getString("message");
                        showAlert(getResources().getString(R.string.success), msg);
                        // The signing panel is hidden only on success. After a successful
                        // signature loadData runs again, and the fresh status_ttd can reveal the
                        // share button.
                        lTtd.setVisibility(View.GONE);
                        if (aksi.equals("terima")) loadData(id_surat_keluar);
                    }
                    else {
                        msg = jObj.getString("message");
                        showAlert(getResources().getString(R.string.failed), msg);
                    }

                } catch (JSONException e) {
                    showAlert("JSONException",e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("_DEBUG", "ErrorListener: "+error.getMessage());
                errorNetworkDialog("ttd", aksi, arg);
                hideDialog();
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("api_key", api_key);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_surat_keluar", id_surat_keluar);
                params.put("aksi", aksi);
                // Any aksi other than tolak sends arg as the passphrase.
                if (aksi.equals("tolak"))
                    params.put("alasan", arg);
                else
                    params.put("passpharse", arg);
                return params;
            }

        };

        RequestQueue queue = AppController.getInstance(getApplicationContext()).getRequestQueue();
        // 180-second timeout, three times the verification timeout, with no automatic retry.
        strReq.setRetryPolicy(new DefaultRetryPolicy(180000, 0, 1.0f));
        queue.add(strReq);
    }

    /**
     * Dismisses the shared progress fragment; each response and error listener calls this once.
     */
    private void hideDialog() {
        progressDialog.dismiss();
    }

    /**
     * Shows the shared progress fragment; each request method calls this before building its
     * request.
     */
    private void showDialog() {
        progressDialog.show(getSupportFragmentManager(),"");
    }

    /**
     * One-button alert used for server messages and JSON parse errors.
     */
    private void showAlert(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes, returning to whichever screen started this activity.
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_surat, menu);

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {
        // Request code 1 comes from the download menu item and code 2 from the share button. Only
        // the first result, the write permission, is checked; when it is denied nothing happens.
        if (requestCode == 1
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Download receives url_file as loadData left it: empty if no document was found, null
            // if no response has arrived.
            new Download(getApplicationContext(), url_file);
        }
        if (requestCode == 2
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new DownloadAndShareTask().execute();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Download follows the same permission pattern as the share button, with request code 1
        // routed through onRequestPermissionsResult.
        if (id == R.id.action_download) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    String perms[] = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(perms, 1);
                } else {
                    new Download(getApplicationContext(), url_file);
                }
            }
            catch (Exception ex) {
                Log.d("_debug", "error:"+ ex.getMessage());
                Toast.makeText(this,ex.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }

        if (id == R.id.action_open_browser) {
            // Opens url_webview in another app; while it is empty no intent is sent.
            if (!url_webview.equals("")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url_webview));
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads url_file to external storage off the main thread and then offers it through a
     * share chooser. outputFile is the hand-off between the two phases: null means there is
     * nothing to share.
     */
    private class DownloadAndShareTask extends AsyncTask<Void, Void, Void> {

        File apkStorage = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(SuratKeluarDetailActivity.this, getApplicationContext().getResources().getString(R.string.downloading),Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                super.onPostExecute(result);
                // The MIME type is guessed from the file extension, so a name like a.pdf is sent
                // as application/pdf.
                if(outputFile!=null){
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType(URLConnection.guessContentTypeFromName(outputFile.getName()));
                    Uri uri = Uri.parse("file://" + outputFile.getAbsolutePath());
                    // Above Android 6.0 the file goes out as a content URI from FileProvider,
                    // whose authority must match the provider the app declares; on 6.0 and below
                    // the plain file URI is sent.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                        uri = FileProvider.getUriForFile(getApplicationContext(), "im.digitaloffice.android.file.provider", outputFile);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sendIntent, "Bagikan surat"));
                }
                else {
                    Toast.makeText(SuratKeluarDetailActivity.this, "Download gagal",Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception ex) {
                Log.d("_debug", ex.getMessage());
                Toast.makeText(SuratKeluarDetailActivity.this, "Download gagal"+ex.getMessage(),Toast.LENGTH_SHORT).show();

            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(url_file);
                Log.d("_debug", "URL" + url);
                // The file is fetched only when SSL is enabled; otherwise the try block does
                // nothing, outputFile stays null and onPostExecute shows the failure toast.
                if (AppConfig.SSL_ENABLED) {
                    HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();
                    Log.d("_debug", "connect:" + c.toString());
                    if (isSDCardPresent()) {
                        Log.d("_debug", "isSDCardPresent:" + isSDCardPresent());
                        // mkdir creates only the last directory, so the external storage root must
                        // already exist.
                        download_path = Environment.getExternalStorageDirectory() + "/" + AppConfig.DOWNLOAD_DIR;
                        apkStorage = new File(download_path);
                        if (!apkStorage.exists()) {
                            apkStorage.mkdir();
                        }
                        Log.d("_debug", "apkStorage:" + apkStorage.toString());
                        // The name keeps its leading slash: for a URL ending in /surat/a.pdf it is
                        // /a.pdf, and File(parent, child) places it directly in the download
                        // directory. FileOutputStream replaces an existing file of that name.
                        String filename = url_file.substring(url_file.lastIndexOf('/'), url_file.length());
                        outputFile = new File(apkStorage, filename);
                        if (!outputFile.exists()) {
                            outputFile.createNewFile();
                        }
                        Log.d("_debug", "ouputFile:" + outputFile.toString());
                        // Bytes are copied in chunks until read returns -1; the finally block
                        // closes both streams even when the copy throws.
                        InputStream is = c.getInputStream();
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        try {
                            byte[] buffer = new byte[1204];
                            int len1;
                            while ((len1 = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len1);
                            }
                            Log.d("_debug", "fos:" + fos.toString());
                            Log.d("_debug", "is:" + is.toString());
                        } finally {
                            fos.close();
                            is.close();
                        }
                    } else {
                        Log.d("_debug", "Tidak ada memori penyimpanan");
                        // Toasts must be shown on the main thread, so the no-storage message is
                        // posted from the background task; outputFile stays null here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SuratKeluarDetailActivity.this, "Tidak ada memori penyimpanan", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
                Log.d("_debug", "Exception:" + ex.getMessage());
                // A failed download leaves no file to share.
                outputFile = null;
            }
            return null;
        }

        /**
         * True only when external storage is mounted with read and write access.
         */
        public boolean isSDCardPresent() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Offers a retry after a network error. The first parameter names the call to replay and
     * shadows the activity's flag field; aksi and alasan come back unchanged, so ttd gets its
     * passphrase or reason again.
     */
    private void errorNetworkDialog(final String flag, final String aksi, final String alasan) {
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage(getResources().getString(R.string.msg_error_network))
                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag.equals("loadData"))
                            loadData(id_surat_keluar);
                       else if (flag.equals("verifikasi"))
                            verifikasi(aksi, alasan);
                        else if (flag.equals("ttd"))
                            ttd(aksi, alasan);
                       if (flag.equals("teruskan"))
                            verifikasi(aksi, alasan);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Opens the PDF URL in the background and hands the open stream to the PDF view on the main
     * thread, where the view's loader consumes it.
     */
    class LoadPDF extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {

            InputStream inputStream = null;

            try {
                URL url = new URL(strings[0]);
                // HttpsURLConnection extends HttpURLConnection, so this cast also covers https
                // URLs.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Non-200 responses and I/O errors produce a null stream, which onPostExecute
                // reports.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null)
                Toast.makeText(SuratKeluarDetailActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
            else
                FilePDF.fromStream(inputStream).load();
        }
    }

}
