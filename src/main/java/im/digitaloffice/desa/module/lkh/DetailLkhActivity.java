/*
 * Shows one daily report entry (LKH) using only the Intent extras from the launching screen, and
 * no server fetch is made here. The attachment button asks for storage permission on Android M and
 * later, and the download starts from the permission callback. On older versions it starts at
 * once. When the status extra is "Belum Diverifikasi", an edit/delete menu is offered. Edit opens
 * EditLkhActivity for a result, and delete posts the id to the server. A successful edit or delete
 * sets RESULT_OK and closes this screen, so the launching screen gets one success signal either
 * way.
 */
package im.digitaloffice.desa.module.lkh;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

public class DetailLkhActivity extends AppCompatActivity {
    /**
     * Filled once in onCreate from the extras and never updated later; a successful edit closes
     * this screen instead of refreshing these views.
     */
    TextView Status, Tanggal, Verifikator, Uraian, Hasil;
    Button Download;

    /**
     * Passed to startActivityForResult and checked in onActivityResult, so only the edit screen's
     * result can close this screen.
     */
    final int REQ_EDIT = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.lkh_detail_activity);

        Status = (TextView) findViewById(R.id.status);
        Tanggal = (TextView) findViewById(R.id.tanggal_lkh);
        Verifikator = (TextView) findViewById(R.id.verifikator_lkh);
        Uraian = (TextView) findViewById(R.id.uraian_lkh);
        Hasil = (TextView) findViewById(R.id.hasil_lkh);

        Download = (Button) findViewById(R.id.btnDownloadLampiran);
        Download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 1 must match the check in onRequestPermissionsResult, which
                        // is where the attachment download starts. Older versions grant the
                        // permission at install, so the download starts at once.
                        String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                        requestPermissions(perm, 1);
                    } else {
                        // The Download instance is not kept, so whatever it does starts from its
                        // constructor with the "lampiran" extra.
                        new Download(getApplicationContext(), getIntent().getStringExtra("lampiran"));
                    }

                } catch (Exception e) {
                    // Any exception from the permission request or the download start is shown as
                    // a short toast, and the screen stays open.
                    Toast.makeText(DetailLkhActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The "uraian" and "hasil" extras may hold HTML. fromHtml(...).toString() turns them into
        // plain text and drops styling, so "<b>Rapat</b>" shows as "Rapat".
        String uraian = "", hasil = "";
        // From Android N on, compact mode with a line break after headings is used; older versions
        // fall back to the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uraian = Html.fromHtml(getIntent().getStringExtra("uraian"), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING).toString();
            hasil = Html.fromHtml(getIntent().getStringExtra("hasil"), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING).toString();
        } else {
            uraian = Html.fromHtml(getIntent().getStringExtra("uraian")).toString();
            hasil = Html.fromHtml(getIntent().getStringExtra("hasil")).toString();
        }

        // Status, date and verifier are shown exactly as passed, without parsing or formatting.
        Status.setText(getIntent().getStringExtra("status"));
        Tanggal.setText(getIntent().getStringExtra("tanggal"));
        Verifikator.setText(getIntent().getStringExtra("verifikator"));
        Uraian.setText(uraian);
        Hasil.setText(hasil);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishing here makes the Up arrow simply close this screen and return to whatever
        // launched it.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu appears only for this exact status text. Any other status leaves the menu
        // empty, while returning true still lets the options menu be created.
        if (getIntent().getStringExtra("status").equals("Belum Diverifikasi"))
            getMenuInflater().inflate(R.menu.menu_lkh_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit) {
            // The raw extras are forwarded, not the converted text, so the edit screen runs its
            // own HTML-to-text conversion. Status and "lampiran" are not passed on.
            Intent i = new Intent(this, EditLkhActivity.class);
            i.putExtra("id", getIntent().getStringExtra("id"));
            i.putExtra("tanggal", getIntent().getStringExtra("tanggal"));
            i.putExtra("verifikator", getIntent().getStringExtra("verifikator"));
            i.putExtra("uraian", getIntent().getStringExtra("uraian"));
            i.putExtra("hasil", getIntent().getStringExtra("hasil"));

            startActivityForResult(i, REQ_EDIT);
        } else if (id == R.id.action_delete) {
            // Deletion runs only after the user confirms. Cancel just closes the dialog, and
            // nothing is sent.
            AlertDialog alertDialog = new AlertDialog.Builder(DetailLkhActivity.this)
                    .setTitle("Hapus data")
                    .setMessage("Apakah anda yakin akan menghapus LKH?")
                    .setPositiveButton("Ya, Hapus", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        }

        // Both handled actions still fall through to the superclass, and its return value is what
        // the framework receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the requested
        // array. A denial does nothing and shows no message.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Download(getApplicationContext(), getIntent().getStringExtra("lampiran"));
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful edit closes this screen and passes RESULT_OK upward. If the edit is
        // cancelled, this screen stays with the old values.
        if (resultCode == RESULT_OK && requestCode == REQ_EDIT) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Posts the record id to the delete endpoint behind a progress dialog. The reply must be JSON
     * with a boolean "error" and a string "message". When "error" is false, the message is toasted
     * and the screen closes with RESULT_OK. When it is true, the message is shown in a dialog.
     * Every callback dismisses the progress dialog first, so it never stays on screen.
     */
    private void delete() {
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "");

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", getIntent().getStringExtra("id"));
        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                Log.d("_debug", "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String pesan = json.getString("message");
                    if (!json.getBoolean("error")) {
                        Toast.makeText(DetailLkhActivity.this, pesan, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(DetailLkhActivity.this)
                                .setTitle("Opps")
                                .setMessage(pesan)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.show();
                    }

                } catch (JSONException e) {
                    // Invalid JSON or a missing "error" or "message" key ends up here, and the
                    // parser's message is toasted.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // Network errors, retries and cancels only dismiss the progress dialog, so the
                // screen stays open without a message.
                progressDialog.dismiss();
            }

            @Override
            public void tryAgain() {
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        WebService webService = new WebService(getApplicationContext(), callback, AppConfig.URL_LKH_DELETE, Request.Method.POST, parameters);
        webService.sendRequest();
    }
}
