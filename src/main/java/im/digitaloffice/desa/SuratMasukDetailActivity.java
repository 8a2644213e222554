/*
 * Shows one incoming letter, or a disposition of it, with its details, its PDF and actions to
 * download, share or forward it. onCreate reads the api key and intent extras, hides the forward
 * button and the note panel, then calls loadData. loadData posts to the letter or disposition
 * endpoint; on success it fills the views, builds the letter URL in file, starts LoadPDF to render
 * it and stores the attachment URL in lampiran. The menu handlers and onRequestPermissionsResult
 * read file and lampiran, so those actions depend on a detail response having arrived first.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;
import app.AppController;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;

import de.hdodenhof.circleimageview.CircleImageView;

import fragment.PopupDisposisiFragment;
import fragment.PopupProgressDialog;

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
 * Acts as the PopupDisposisiFragment callback through onSubmit, whose body is empty, so a
 * submitted disposition leaves this screen as it is.
 */
public class SuratMasukDetailActivity extends AppCompatActivity implements PopupDisposisiFragment.PopupDisposisiFragmentCallback {

    /**
     * Each screen keeps the values of its own letter, set in onCreate.
     */
    private String api_key, flag, id_surat_masuk, id_disposisi, jenis;
    CircleImageView Gambar;
    TextView tvJudul, tvTanggal, tvRingkasan, tvCatatan;
    PDFView FilePDF;
    PopupProgressDialog progressDialog;
    /**
     * Only lampiran starts as an empty string; file stays null until a detail response sets it.
     */
    String gambar, judul, tanggal, ringkasan, file, lampiran = "";
    FloatingActionButton Disposisi;
    LinearLayout Catatan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_surat_masuk_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Detail Surat");
        progressDialog = new PopupProgressDialog();

        //get data from session
        SessionManager session = new SessionManager(getApplicationContext());
        api_key = session.getApiKey();

        //get value form extras
        Bundle bundle = getIntent().getExtras();
        // The extras must carry "flag", because each flag.equals call in this class would throw on
        // null.
        flag = bundle.getString("flag");

        // A plain letter view has no disposition values.
        id_disposisi = "";
        jenis = "";
        id_surat_masuk = bundle.getString("id_surat_masuk");

        // Only the "disposisi" flag reads the disposition id and kind; any other flag keeps them
        // empty.
        if(flag.equals("disposisi")){
            id_disposisi = bundle.getString("id_disposisi");
            jenis = bundle.getString("jenis");
        }

        Log.d("_debug","id_disposisi"+id_disposisi);

        //get view
        Gambar = (CircleImageView) findViewById(R.id.civGambar);
        tvJudul = (TextView) findViewById(R.id.tvDetJudul);
        tvTanggal = (TextView) findViewById(R.id.tvDetTanggal);
        tvRingkasan = (TextView) findViewById(R.id.tvDetRingkasan);

        FilePDF = (PDFView)findViewById(R.id.pdfView);

        Disposisi = (FloatingActionButton)  findViewById(R.id.btnDisposisi);
        // The forward button stays hidden until loadData has shown a letter.
        Disposisi.hide();
        Disposisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup is always told the item is an incoming letter, with an empty
                // outgoing-letter id, whatever flag opened this screen.
                PopupDisposisiFragment fg = new PopupDisposisiFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id_surat_masuk", id_surat_masuk);
                bundle.putString("id_surat_keluar", "");
                bundle.putString("jenis", "surat_masuk");

                fg.setArguments(bundle);
                fg.show(getSupportFragmentManager(), "");
            }
        });

        Catatan  = (LinearLayout) findViewById(R.id.llCatatan);
        // The note panel appears only for dispositions, once their instruction has loaded.
        Catatan.setVisibility(View.GONE);

        tvJudul.setText("");
        tvTanggal.setText("");
        tvRingkasan.setText("");

       // ambil data detail surat masuk dari server => ke method loadData
        loadData(id_surat_masuk);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes match the menu actions: 1 downloads the letter, 2 downloads the attachment
        // and 3 downloads and shares. Only the first result, for WRITE_EXTERNAL_STORAGE, is
        // checked. A denial does nothing.
        if(requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Download(getApplicationContext(), file);
            }
        }else if(requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Download(getApplicationContext(), lampiran);
            }
        }else if(requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new DownloadAndShareTask().execute();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onSubmit() {

    }

    /**
     * Fetches the letter or disposition detail and fills the screen. The progress dialog is shown
     * here and hidden in both the success and the error listener.
     */
    private void loadData(final String id_surat_masuk) {

        showDialog();
        String url = AppConfig.URL_SURAT_MASUK_DETAIL;

        // Dispositions use their own detail endpoint. getParams below then sends the disposition
        // id and kind instead of the letter id.
        if (flag.equals("disposisi")) {
            url = AppConfig.URL_DISPOSISI_DETAIL;
        }

        final GeneralHelper gHelper = new GeneralHelper(getApplicationContext());
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is hidden before parsing, so it also closes when the JSON turns out
                // to be invalid.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {

                        JSONObject json = jObj.getJSONObject("data");
                        gambar = "";
                        // A JSON null read through getString comes back as the text "null", so
                        // that text marks a missing picture.
                        if (!json.getString("user_picture").equals("null")) {
                            gambar = AppConfig.SERVER_URL+"/data/foto/pegawai/" + json.getString("user_picture");
                        }
                        judul = json.getString("perihal");
                        tanggal = gHelper.convertDate(json.getString("tanggal_surat"));
                        ringkasan = json.getString("isi_ringkasan");
                        if(ringkasan.equals("null")){ringkasan="";}

                        file = "";

                        // Four URL prefixes are chosen from the letter kind and the e_office
                        // value. For example, jenis_surat "internal" with e_office "1" gives
                        // PATH_SURAT_MASUK_INTERNAL_E_OFFICE plus file_surat. Any kind other than
                        // "internal" takes the external paths.
                        if(json.getString("jenis_surat").equals("internal")) {
                            if (json.getString("e_office").equals(1) || json.getString("e_office").equals("1")){
                                file = AppConfig.PATH_SURAT_MASUK_INTERNAL_E_OFFICE + json.getString("file_surat");
                            }else{
                                file = AppConfig.PATH_SURAT_MASUK_INTERNAL+json.getString("file_surat");
                            }
                        }else{
                            if (json.getString("e_office").equals(1) || json.getString("e_office").equals("1")){
                                file = AppConfig.PATH_SURAT_MASUK_EKSTERNAL_E_OFFICE + json.getString("file_surat");
                            }else{
                                file = AppConfig.PATH_SURAT_MASUK_EKSTERNAL + json.getString("file_surat");
                            }
                        }

                        if(gambar!=""){
                            Glide.with(getApplicationContext())
                                .load(gambar)
                                .crossFade()
                                .thumbnail(0.5f)
                                .into(Gambar);
                        }
                        tvJudul.setText(judul);
                        tvTanggal.setText(tanggal);
                        tvRingkasan.setText(ringkasan);

                        // The note view is looked up only here, when it is first needed.
                        if (flag.equals("disposisi")) {
                            Catatan.setVisibility(View.VISIBLE);
                            tvCatatan  = (TextView) findViewById(R.id.tvCatatan);
                            String instruksi = json.getString("instruksi");
                            tvCatatan.setText(instruksi);
                        }

                        Log.d("_debug", "file:" + file);
                        // Rendering runs off the UI thread. The forward button is shown at once,
                        // without waiting for the PDF.
                        new LoadPDF().execute(file);
                        Disposisi.show();

                        // A "lampiran" value of "null" or "-" means there is no attachment.
                        // Otherwise the download URL comes from "_url_lampiran", not from
                        // "lampiran" itself.
                        lampiran  = json.getString("lampiran");
                        if(!lampiran.equals("null") && !lampiran.equals("-")){
                            lampiran = json.getString("_url_lampiran");
                        }else{
                            lampiran = "";
                        }
                    } else {
                        // For error true the server's message is shown and the earlier screen
                        // values are kept.
                        String message = jObj.getString("message");
                        showAlert(getResources().getString(R.string.failed), message);
                    }
                } catch (JSONException e) {
                    showAlert("JSONException", e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("_DEBUG", "Login: " + error.getMessage());
                // The network error dialog offers a retry that calls loadData again.
                errorNetworkDialog();
                hideDialog();
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("api_key", api_key);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // A flag other than "surat_masuk" or "disposisi" sends an empty body.
                if(flag.equals("surat_masuk")){
                    params.put("id_surat_masuk", id_surat_masuk);
                }else if(flag.equals("disposisi")){
                    params.put("id_disposisi",id_disposisi);
                    params.put("jenis",jenis);
                }

                return params;
            }

        };

        // Every call uses the app's one queue, which uses the helper's socket factory when SSL is
        // enabled.
        RequestQueue requestQueue = AppController.getInstance(getApplicationContext()).getRequestQueue();
        requestQueue.add(strReq);
    }

    private void hideDialog() {
        // The dialog is dismissed from both response paths, so it must have been shown by
        // showDialog first.
        progressDialog.dismiss();
    }

    private void showDialog() {
        progressDialog.show(getSupportFragmentManager(), "");
    }

    private void showAlert(String title, String message) {
        new AlertDialog.Builder(SuratMasukDetailActivity.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Up navigation finishes this screen instead of starting a parent activity.
     */
    public boolean onSupportNavigateUp(){
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_surat_masuk, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Before a detail response, file is still null, so Download receives null.
        if (id == R.id.action_download) {

            try {
                // From Android M on, storage access is asked for at runtime and the download
                // continues in onRequestPermissionsResult under code 1. Older versions grant it at
                // install, so the download starts here.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }else{
                    new Download(getApplicationContext(), file);
                }
            }catch(Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }else if (id == R.id.action_download_lampiran) {

            // lampiran stays empty until a detail response has succeeded.
            if(lampiran.equals("")){
                Toast.makeText(this, "Surat tidak memiliki lampiran", Toast.LENGTH_SHORT).show();
            }else{
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }else{
                    new Download(getApplicationContext(), lampiran);
                }
            }
        }else if(id == R.id.action_share){
            try {
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                }else{
                    new DownloadAndShareTask().execute();
                }
            }catch (Exception e){
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // The call to the superclass runs for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }


    private void errorNetworkDialog(){
        new AlertDialog.Builder(SuratMasukDetailActivity.this)
                .setTitle("Error")
                .setMessage(getResources().getString(R.string.msg_error_network))
                .setPositiveButton(getResources().getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A retry reuses the field id_surat_masuk, which is the same id the first
                        // load used.
                        loadData(id_surat_masuk);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Opens the letter URL and returns a buffered stream only for HTTP 200. Any other status or an
     * I/O error passes null to onPostExecute, which reports it.
     */
    class LoadPDF extends AsyncTask<String, Void, InputStream> {

        @Override
        protected InputStream doInBackground(String... strings) {
            // Stays null unless the server answers HTTP 200.
            InputStream inputStream = null;
            try {
                URL url = new URL(strings[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // For a non-200 status the connection is closed and null reaches onPostExecute.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(connection.getInputStream());
                } else {
                    connection.disconnect();
                }
            }catch(IOException e){
                Log.d("_debug",e.getMessage());
                return null;
            }

            Log.d("_debug",String.valueOf(inputStream));

            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            // PDFView reads the stream itself, so the stream is left open here.
            if (inputStream == null)
                Toast.makeText(SuratMasukDetailActivity.this, R.string.failed, Toast.LENGTH_SHORT).show();
            else
                FilePDF.fromStream(inputStream).load();
        }
    }

    /**
     * Downloads the letter from the field file into the app's folder on external storage and then
     * offers it to other apps. outputFile carries the result from the background step to
     * onPostExecute, and null there means nothing to share.
     */
    private class DownloadAndShareTask extends AsyncTask<Void, Void, Void>{

        /**
         * Both stay null unless storage is mounted and the download gets as far as creating the
         * file.
         */
        File apkStorage = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(SuratMasukDetailActivity.this, getApplicationContext().getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try{
                // outputFile is null when the download failed, when no storage is mounted or when
                // SSL is off, because then nothing is fetched.
                if (outputFile != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);

                    // The MIME type is guessed from the file extension, so a ".pdf" name gives a
                    // PDF type.
                    intent.setType(URLConnection.guessContentTypeFromName(outputFile.getName()));
                    Uri uri = Uri.parse("file://" + outputFile.getAbsolutePath());

                    //if the SDK version is greater than 23 then send the file as content uri
                    intent.putExtra(Intent.EXTRA_STREAM, (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.M ?
                            FileProvider.getUriForFile(SuratMasukDetailActivity.this.getApplicationContext(), "im.digitaloffice.android.file.provider", outputFile)
                            : uri));
                    startActivity(Intent.createChooser(intent,"Bagikan surat"));
                } else {
                    Toast.makeText(SuratMasukDetailActivity.this, "Download gagal", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                Log.d("_debug",e.getMessage());
                Toast.makeText(SuratMasukDetailActivity.this, "Download gagal"+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                URL url = new URL(file);
                Log.d("_debug","URL"+url);
                // The download runs only when SSL is enabled. Otherwise the task ends with
                // outputFile null, and onPostExecute shows "Download gagal".
                if(AppConfig.SSL_ENABLED) {
                    HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    // The cast assumes an https URL. Any other scheme throws, and the catch below
                    // clears outputFile.
                    c.connect();
                    Log.d("_debug","connect:"+c.toString());

                    if (isSDCardPresent()) {
                        Log.d("_debug","isSDCardPresent:"+isSDCardPresent());
                        // The download folder sits directly under the external storage root. Only
                        // the last level is created, so its parent must already exist.
                        String apkStoragePath = Environment.getExternalStorageDirectory() + "/" + AppConfig.DOWNLOAD_DIR;
                        apkStorage = new File(apkStoragePath);

                        if (!apkStorage.exists()) {
                            apkStorage.mkdir();
                        }
                        Log.d("_debug","apkStorage:"+apkStorage.toString());

                        // The name runs from the last '/' to the end, so it keeps that slash,
                        // which File ignores when joining it to the folder. For example,
                        // ".../surat_(signed).pdf" gives "/surat_(signed).pdf", and the replace
                        // turns that into "/suratsigned.pdf".
                        String filename = file.substring(file.lastIndexOf('/'), file.length());
                        filename = filename.replace("_(signed)","signed");

                        outputFile = new File(apkStorage, filename);
                        // An existing file of the same name is reused. FileOutputStream truncates
                        // it, so the new download replaces the old contents.
                        if (!outputFile.exists()) {
                            outputFile.createNewFile();
                        }

                        Log.d("_debug","ouputFile:"+outputFile.toString());

                        InputStream is = c.getInputStream();
                        FileOutputStream fos = new FileOutputStream(outputFile);
                        // Bytes are copied in chunks until read returns -1. The finally block
                        // closes both streams even if a write fails.
                        try {
                            byte[] buffer = new byte[1204];
                            int len;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            Log.d("_debug","fos:"+fos.toString());
                            Log.d("_debug","is:"+is.toString());
                        } finally {
                            fos.close();
                            is.close();
                        }
                    }else{
                        Log.d("_debug","Tidak ada memori penyimpanan");
                        // Toasts must be shown on the UI thread, and doInBackground runs on a
                        // worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SuratMasukDetailActivity.this,"Tidak ada memori penyimpanan", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            } catch (Exception e) {
                Log.d("_debug","Exception:"+e.getMessage());
                // A failed download leaves no file to share.
                outputFile = null;
            }

            return null;
        }

        public boolean isSDCardPresent() {
            // Storage counts as present only in the mounted, writable state. A read-only mount
            // returns false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }
}
