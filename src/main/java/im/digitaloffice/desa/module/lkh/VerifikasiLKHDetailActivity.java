/*
 * Shows one LKH entry whose fields all arrive as Intent extras from VerifikasiLkhActivity, and
 * lets the user verify it or download its attachment. onCreate fills the text views and wires the
 * button to a confirmation dialog whose positive choice calls verifikasi. verifikasi posts the
 * entry's id extra and, on a reply without error, returns RESULT_OK so the list screen reloads.
 * The download menu item asks for storage permission on API 23 and up and finishes in
 * onRequestPermissionsResult; below that it downloads at once. Every value shown or sent is read
 * from getIntent() when it is needed, so the Intent is the only state the methods share.
 */
package im.digitaloffice.desa.module.lkh;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;

import fragment.PopupProgressDialog;

import helper.Download;

import im.digitaloffice.desa.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class VerifikasiLKHDetailActivity extends AppCompatActivity{
    /**
     * Views bound in onCreate; their text is set once there and not changed afterwards.
     */
    TextView Status, Tanggal, Nama, Uraian, Hasil;
    Button Verifikasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lkh_verifikasi_detail_activity);

        Status = findViewById(R.id.status);
        Tanggal = findViewById(R.id.tanggal_lkh);
        Nama = findViewById(R.id.nama);
        Uraian = findViewById(R.id.uraian_lkh);
        Hasil = findViewById(R.id.hasil_lkh);
        Verifikasi = findViewById(R.id.btnVerifikasiLKH);
        // The click only opens a confirmation dialog. The request is sent only from its positive
        // button, and the negative button just closes the dialog.
        Verifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(VerifikasiLKHDetailActivity.this)
                        .setTitle("Verifikasi Laporan")
                        .setMessage("Apakah anda yakin akan memverifikasi LKH?")
                        .setPositiveButton("Verifikasi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                verifikasi();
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
        });

        // uraian and hasil arrive as HTML. fromHtml parses the markup and toString keeps only the
        // plain text, dropping any styling, before it is shown. API 24 and up use the flags form,
        // and older levels use the one-argument call.
        String Uraian_lkh = "", Hasil_lkh = "";
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uraian_lkh = Html.fromHtml(getIntent().getStringExtra("uraian"), Html.FROM_HTML_MODE_COMPACT).toString();
            Hasil_lkh = Html.fromHtml(getIntent().getStringExtra("hasil"), Html.FROM_HTML_MODE_COMPACT).toString();
        } else{
            Uraian_lkh = Html.fromHtml(getIntent().getStringExtra("uraian")).toString();
            Hasil_lkh = Html.fromHtml(getIntent().getStringExtra("hasil")).toString();
        }

        // The other extras are shown exactly as given, with no HTML parsing.
        Status.setText(getIntent().getStringExtra("status"));
        Tanggal.setText(getIntent().getStringExtra("tanggal"));
        Nama.setText(getIntent().getStringExtra("nama"));
        Uraian.setText(Uraian_lkh);
        Hasil.setText(Hasil_lkh);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Closes without setting a result, so the caller receives RESULT_CANCELED and
        // VerifikasiLkhActivity does not reload.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lkh_verifikasi, menu);
        // Returning true makes the inflated menu, with its download item, visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Other items, and this one after it is handled, fall through to the superclass call at
        // the end.
        if (id == R.id.action_download_lampiran) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Request code 1 is matched in onRequestPermissionsResult. Below API 23 the
                    // permission is granted at install, so the download starts at once.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    new Download(getApplicationContext(), getIntent().getStringExtra("lampiran"));
                }
            } catch (Exception e) {
                // Any exception from the request or from Download is shown as a toast, and the
                // screen stays open.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. If it is denied, or the
        // array is empty because the request was cancelled, nothing is downloaded and no message
        // is shown.
        if(requestCode==1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            new Download(getApplicationContext(),
                    getIntent().getStringExtra("lampiran"));
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the verification for the entry in the id extra. The progress dialog is shown before
     * the request and dismissed in each of success, error, tryAgain and onCancel, so every
     * callback must keep its dismiss call or the dialog stays up.
     */
    private void verifikasi(){
        final PopupProgressDialog popupProgressDialog = new PopupProgressDialog();
        popupProgressDialog.show(getSupportFragmentManager(), "");

        Map<String, String> param = new HashMap<>();
        param.put("id", getIntent().getStringExtra("id"));

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                popupProgressDialog.dismiss();
                Log.d("_debug", "response: "+response);

                try {
                    // The reply must hold both message and error. If either key is missing,
                    // getString or getBoolean throws, and the catch shows the exception text as a
                    // toast while the screen stays open.
                    JSONObject jsonResponse = new JSONObject(response);
                    String message = jsonResponse.getString("message");
                    Boolean isError = jsonResponse.getBoolean("error");

                    if(!isError){
                        Toast.makeText(VerifikasiLKHDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                        // VerifikasiLkhActivity.onActivityResult reloads the list only when it
                        // gets RESULT_OK together with its REQ_DETAIL code, so this must be set
                        // before finish.
                        setResult(RESULT_OK);
                        finish();
                    } else{
                        // A reply with error true keeps the screen open and shows the server's
                        // message in a dialog, so the user can press verify again.
                        new AlertDialog.Builder(VerifikasiLKHDetailActivity.this)
                                .setTitle("Opps")
                                .setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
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
            }

            @Override
            public void onCancel() {
                popupProgressDialog.dismiss();
            }
        };

        // POST to URL_LKH_VERIFIKASI with the single id parameter; the outcome arrives through the
        // callback above.
        WebService webService = new WebService(getApplicationContext(),
                callback,
                AppConfig.URL_LKH_VERIFIKASI,
                Request.Method.POST,
                param);
        webService.sendRequest();
    }
}
