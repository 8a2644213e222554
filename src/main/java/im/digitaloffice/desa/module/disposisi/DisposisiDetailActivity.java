/*
 * Shows one disposition's letter file and fetches its details so they can be passed on to the info
 * screen. onCreate reads the extras set by DisposisiActivity, picks a PDF view or a WebView
 * depending on whether the file URL contains ".pdf", and then starts getData. getData posts the
 * disposition id and type to the detail endpoint and fills the string fields from the response.
 * The info menu item copies those fields into an intent, so until the response arrives they are
 * still null. The download item asks for storage permissions on API 23 and up, and downloads once
 * the first permission is granted.
 */
package im.digitaloffice.desa.module.disposisi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;

import fragment.PopupDisposisiFragment;
import fragment.PopupProgressDialog;

import helper.Download;

import im.digitaloffice.desa.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class DisposisiDetailActivity extends AppCompatActivity implements
        PopupDisposisiFragment.PopupDisposisiFragmentCallback{

    PDFView pdfView;
    WebView wv;

    /**
     * Filled from the server response by getData, except url_file, id_disposisi, id_surat_masuk
     * and jenis, which come from the launching intent.
     */
    String status,
           url_file,
           pengirim_disposisi,
           penerima_disposisi,
           tanggal_surat,
           nomor_surat,
           perihal,
           sifat,
           catatan,
           petunjuk,
           pengirim_surat,
           pembuat_surat,
           tanggal_input,
           penerima_surat,
           tanggal_dibaca,
           id_disposisi,
           id_surat_masuk,
           jenis,
           lampiran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disposisi_detail_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout btnDisposisi = findViewById(R.id.btnDisposisi);

        id_surat_masuk = getIntent().getStringExtra("id_surat_masuk");

        btnDisposisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup always gets the incoming letter id, an empty outgoing id and the fixed
                // type "surat_masuk", whatever jenis this disposition has.
                PopupDisposisiFragment popupDisposisiFragment = new PopupDisposisiFragment();
                Bundle bundle = new Bundle();

                bundle.putString("id_surat_masuk", id_surat_masuk);
                bundle.putString("id_surat_keluar", "");
                bundle.putString("jenis", "surat_masuk");

                popupDisposisiFragment.setArguments(bundle);
                popupDisposisiFragment.show(getSupportFragmentManager(), "");
            }
        });

        pdfView = findViewById(R.id.pdfView);
        wv = findViewById(R.id.wv);

        url_file = getIntent().getStringExtra("url_file");

        // A plain substring test, so "a.pdf?x=1" also goes to the PDF viewer. url_file must not be
        // null, or this throws NullPointerException.
        if(url_file.contains(".pdf")){
            pdfView.setVisibility(View.VISIBLE);
            wv.setVisibility(View.GONE);
            // Downloads off the main thread; the stream reaches pdfView in onPostExecute.
            new LoadPDF().execute(url_file);
        }else{
            pdfView.setVisibility(View.GONE);
            wv.setVisibility(View.VISIBLE);

            // Non-PDF files are shown through the Google Docs viewer, with their URL encoded
            String optimized_url = "https://docs.google.com/viewerng/viewer?url="+Uri.encode(url_file);
            wv.getSettings().setJavaScriptEnabled(false);
            wv.getSettings().setBuiltInZoomControls(true);
            // A plain WebViewClient keeps page navigation inside this WebView rather than handing
            // it to a browser.
            wv.setWebViewClient(new WebViewClient());
            Log.d("_debug",optimized_url);
            wv.loadUrl(optimized_url);
        }

        id_disposisi = getIntent().getStringExtra("id_disposisi");
        jenis = getIntent().getStringExtra("jenis");
        // Runs after id_disposisi and jenis are read, because getData sends them as request
        // parameters.
        getData();
    }

    /**
     * Posts id_disposisi and jenis to AppConfig.URL_DISPOSISI_DETAIL while a progress dialog is
     * shown; each of the four callback paths dismisses that dialog first.
     */
    private void getData(){
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        Map<String, String> params = new HashMap<>();
        params.put("id_disposisi", id_disposisi);
        params.put("jenis", jenis);

        Log.d("_debug", "id_disposisi:"+id_disposisi);
        progressDialog.show(getSupportFragmentManager(), "");

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
               progressDialog.dismiss();
                Log.d("_debug", "response: "+response);

                try {
                    JSONObject obj = new JSONObject(response);

                    // When error is true, only the server's message is shown and the fields keep
                    // their earlier values, which are null on the first load.
                    Boolean error = obj.getBoolean("error");

                    if (!error) {
                        JSONObject jsonobject = obj.getJSONObject("data");

                        // getString throws JSONException on a missing key; the fields set before
                        // that key keep their new values, the rest are skipped, and the catch
                        // below shows the exception message.
                        status = jsonobject.getString("status_surat");
                        pengirim_disposisi = jsonobject.getString("nama_lengkap_disposisi");
                        penerima_disposisi = jsonobject.getString("nama_lengkap_penerima_disposisi");
                        tanggal_surat = jsonobject.getString("_tanggal_surat");
                        nomor_surat = jsonobject.getString("nomer_surat");
                        perihal = jsonobject.getString("perihal");
                        sifat = jsonobject.getString("sifat");
                        catatan = jsonobject.getString("catatan");
                        // A JSON null comes back from getString as the text "null", so it is
                        // compared as a string and replaced by "-" for display.
                        if(catatan.equals("null")){
                            catatan = "-";
                        }
                        petunjuk = jsonobject.getString("instruksi");
                        pengirim_surat = jsonobject.getString("pengirim");
                        pembuat_surat = jsonobject.getString("nama_lengkap_input");
                        tanggal_input = jsonobject.getString("_tanggal_input");
                        penerima_surat = jsonobject.getString("nama_lengkap_penerima");
                        tanggal_dibaca = jsonobject.getString("_tanggal_dibaca");
                        lampiran = jsonobject.getString("lampiran");
                        // The same "null" text test applies here; otherwise the download URL is
                        // taken from "_url_lampiran", not from "lampiran". An empty value makes
                        // the info screen hide its download button.
                        if(lampiran.equals("null")){
                            lampiran = "";
                        }else{
                            lampiran = jsonobject.getString("_url_lampiran");
                        }
                    } else {
                        String message = obj.getString("message");
                        Toast.makeText(DisposisiDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException j) {
                    Toast.makeText(getApplicationContext(), j.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // A network error only closes the dialog; no message is shown here and the fields
                // stay as they were.
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
                // Retries by calling getData again, which shows a new dialog and sends a new
                // request.
                getData();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };

        new WebService(getApplicationContext(), callback, AppConfig.URL_DISPOSISI_DETAIL, Request.Method.POST, params).sendRequest();
    }

    /**
     * Yields a stream only for HTTP 200. It returns null for any other code or when the connection
     * fails, and onPostExecute then shows "Gagal" instead of loading the PDF.
     */
    class LoadPDF extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            InputStream inputStream = null;

            try {
                URL url = new URL(strings[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // Wrapped in a buffer before being handed to the viewer.
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                } else {
                    urlConnection.disconnect();
                }
            } catch (IOException io) {
                return null;
            }

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream == null) {
                Toast.makeText(DisposisiDetailActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs on the main thread, where PDFView may be updated.
            pdfView.fromStream(inputStream).load();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // finish closes this screen before the default up handling runs.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_disposisi_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends each field, the intent ones included, under a key of the same name; on the info
        // screen, jenis decides whether the sender or the receiver of the disposition is shown.
        if(id == R.id.action_info_detail){
            Intent intent = new Intent(this, InfoSuratDisposisiActivity.class);
            intent.putExtra("status", status);
            intent.putExtra("jenis", jenis);
            intent.putExtra("lampiran", lampiran);
            intent.putExtra("pengirim_disposisi", pengirim_disposisi);
            intent.putExtra("penerima_disposisi", penerima_disposisi);
            intent.putExtra("tanggal_surat", tanggal_surat);
            intent.putExtra("nomor_surat", nomor_surat);
            intent.putExtra("perihal", perihal);
            intent.putExtra("sifat", sifat);
            intent.putExtra("catatan", catatan);
            intent.putExtra("petunjuk", petunjuk);
            intent.putExtra("pengirim_surat", pengirim_surat);
            intent.putExtra("pembuat_surat", pembuat_surat);
            intent.putExtra("tanggal_input", tanggal_input);
            intent.putExtra("penerima_surat", penerima_surat);
            intent.putExtra("tanggal_dibaca", tanggal_dibaca);
            intent.putExtra("id_disposisi", id_disposisi);
            intent.putExtra("id_surat_masuk", id_surat_masuk);

            startActivity(intent);
        }else if(id == R.id.action_download){
            try {
                // Requests both storage permissions with request code 1, which
                // onRequestPermissionsResult matches; the download then waits for that result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE};

                    requestPermissions(permissions, 1);
                } else {
                    // Below API 23 the permission is granted at install, so download now.
                    new Download(getApplicationContext(), url_file);
                }
            }catch (Exception e){
                // A failure while requesting or starting the download is shown as a toast with its
                // message, and the screen stays open.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // The default handling still runs after the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the code 1 used by the download item. Only grantResults[0] decides the download,
        // and that is the write permission, listed first in the request.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Download(getApplicationContext(), url_file);
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onSubmit() {

    }
}
