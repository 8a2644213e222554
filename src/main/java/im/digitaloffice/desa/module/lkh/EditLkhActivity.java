/*
 * Edit form for an existing LKH entry, prefilled from the extras the detail screen sends. A date
 * picker, a verifier picker screen and a camera-or-gallery photo picker each store the value to
 * submit in a field kept apart from the text shown. Saving checks that uraian and hasil are not
 * empty, then posts every field with the record id. A server success sets RESULT_OK and finishes,
 * and DetailLkhActivity passes that result on. The onActivityResult method routes each picker's
 * result by its request code.
 */
package im.digitaloffice.desa.module.lkh;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppConfig;

import com.android.volley.Request;
import com.android.volley.error.VolleyError;
import com.bumptech.glide.Glide;

import fragment.PopupProgressDialog;

import im.digitaloffice.desa.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class EditLkhActivity extends AppCompatActivity {
    EditText Tanggal, Verifikator, Uraian, Hasil;
    ImageView imgPreview;
    TextView LabelTanggal, LabelVerifikator;
    LinearLayout Lampiran;
    Button Simpan;

    /**
     * tanggal (yyyy-MM-dd) and verifikator (employee id) are the values sent to the server,
     * separate from the text in the fields. They change only when the user picks a date or a
     * verifier, so the prefilled display text is never what gets submitted. foto holds the
     * attached photo as Base64 PNG text.
     */
    String lampiran, foto, lampiran_path, tanggal, verifikator;
    /**
     * Request codes are kept distinct so onActivityResult can tell the verifier, camera and
     * gallery results apart.
     */
    final int REQ_VERIFIKATOR = 1;
    final int REQ_LAMPIRAN = 2;
    final int camera_req = 3;
    final int gallery_req = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lkh_edit_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Starting every value as an empty string makes submit put empty strings, not nulls, into
        // the parameters when nothing was chosen.
        foto = "";
        lampiran_path = "";
        lampiran = "";
        tanggal = "";
        verifikator = "";

        // This replaces the layout set above, so every findViewById below looks up its view in
        // lkh_tambah_activity.
        setContentView(R.layout.lkh_tambah_activity);
        Tanggal = (EditText) findViewById(R.id.tanggal_lkh);
        Uraian = (EditText) findViewById(R.id.uraian_lkh);
        Hasil = (EditText) findViewById(R.id.hasil_lkh);
        Verifikator = (EditText) findViewById(R.id.verifikator_lkh);
        LabelTanggal = (TextView) findViewById(R.id.label_tanggal);
        LabelVerifikator = (TextView) findViewById(R.id.label_verifikator);
        Lampiran = (LinearLayout) findViewById(R.id.lampiran);
        Simpan = (Button) findViewById(R.id.btnSave);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);

        // Shared by the picker listener and the click handler. It starts at the current date, is
        // not parsed from the prefilled date, and after a pick the dialog reopens on the chosen
        // day.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The month name comes from the device's default locale. Only the second format is
                // sent to the server.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                Tanggal.setText(sdf.format(calendar.getTime()));

                SimpleDateFormat sql = new SimpleDateFormat("yyyy-MM-dd");
                tanggal = sql.format(calendar.getTime());
            }
        };

        View.OnClickListener OnTanggalClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(EditLkhActivity.this, date, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        };

        // Tapping the date field or its label opens the same picker.
        Tanggal.setOnClickListener(OnTanggalClick);
        LabelTanggal.setOnClickListener(OnTanggalClick);

        View.OnClickListener OnVerifikatorClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen verifier comes back in onActivityResult under REQ_VERIFIKATOR as the
                // "id_pegawai" and "nama" extras.
                Intent i = new Intent(EditLkhActivity.this, VerifikatorActivity.class);
                startActivityForResult(i, REQ_VERIFIKATOR);
            }
        };

        Verifikator.setOnClickListener(OnVerifikatorClick);
        LabelVerifikator.setOnClickListener(OnVerifikatorClick);

        Lampiran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        Simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only uraian and hasil are checked. An unchanged date or verifier still passes
                // and is sent as the empty default.
                if (isValid()) {
                    submit();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(EditLkhActivity.this)
                            .setTitle("Opps")
                            .setMessage("Data Belum lengkap.")
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        });

        // This is the same HTML-to-text conversion as the detail screen, so any markup in the
        // original entry is not sent back. Only the plain text in the fields is submitted.
        String uraian = "", hasil = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uraian = Html.fromHtml(getIntent().getStringExtra("uraian"), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING).toString();
            hasil = Html.fromHtml(getIntent().getStringExtra("hasil"), Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING).toString();
        } else {
            uraian = Html.fromHtml(getIntent().getStringExtra("uraian")).toString();
            hasil = Html.fromHtml(getIntent().getStringExtra("hasil")).toString();
        }

        Tanggal.setText(getIntent().getStringExtra("tanggal"));
        Verifikator.setText(getIntent().getStringExtra("verifikator"));
        Uraian.setText(uraian);
        Hasil.setText(hasil);
    }

    private boolean isValid() {
        // Only an exactly empty string fails, so text made only of spaces counts as filled.
        return !(Uraian.getText().toString().equals("") || Hasil.getText().toString().equals(""));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("_debug", "resultCode:" + resultCode);
        Log.d("_debug", "data:" + data);
        // A cancelled picker or camera returns a result other than RESULT_OK and is ignored, so
        // all earlier choices stay.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_VERIFIKATOR) {
                // The id is kept for submit, while only the name is shown in the field.
                verifikator = data.getStringExtra("id_pegawai");
                Verifikator.setText(data.getStringExtra("nama"));
            } else if (requestCode == camera_req) {
                try {
                    // The camera result is read as the bitmap in the "data" extra, not from a
                    // file. Any exception is logged and told to the user, and foto keeps its
                    // previous value.
                    Bitmap originForPreview = (Bitmap) data.getExtras().get("data");
                    imgPreview.setImageBitmap(originForPreview);
                    imgPreview.setVisibility(View.VISIBLE);

                    // The camera bitmap is encoded at its delivered size, unlike gallery images,
                    // which are first scaled to a 400-pixel longest side.
                    foto = convertBitmapToString(originForPreview);
                } catch (Exception e) {
                    Log.d("_debug", e.getMessage());
                    Toast.makeText(this, "Foto gagal diambil", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == gallery_req) {
                // A gallery result without data is ignored.
                if (data != null) {
                    Uri contentURI = data.getData();
                    String selectedImagePath = contentURI.getPath();
                    File imgFiletmp = new File(selectedImagePath);

                    final String[] imageColumns = {MediaStore.Images.Media.DATA};
                    final CursorLoader cursorLoader = new CursorLoader(
                            getApplicationContext(),
                            contentURI, imageColumns, null, null, null);

                    Cursor cursor = cursorLoader.loadInBackground();
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    cursor.close();

                    // Glide loads the preview straight from the URI, center-cropped, apart from
                    // the bitmap decoded below for upload.
                    Glide.with(this).load(contentURI).centerCrop().into(imgPreview);
                    imgPreview.setVisibility(View.VISIBLE);

                    try {
                        ParcelFileDescriptor parcelFileDescriptor =
                                getContentResolver().openFileDescriptor(contentURI, "r");
                        // The image is read through a read-only file descriptor from the content
                        // resolver. The descriptor is closed once decoding finishes.
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                        parcelFileDescriptor.close();
                        // On an IOException, foto keeps its previous value and no message is
                        // shown.
                        foto = convertBitmapToString(getResizedBitmap(image, 400));
                    } catch (IOException e) {

                    }
                }
            }
        }
    }

    /**
     * Sends every form value as a POST parameter, with the photo as Base64 text in "foto". The
     * "lampiran" file slot is filled from lampiran_path. Reply handling matches the detail
     * screen's delete: when "error" is false the message is toasted and the screen closes with
     * RESULT_OK, and otherwise the message is shown in a dialog.
     */
    private void submit() {
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(), "");

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("tanggal", tanggal);
        parameters.put("verifikator", verifikator);
        parameters.put("uraian", Uraian.getText().toString());
        parameters.put("hasil", Hasil.getText().toString());
        // The record id comes unchanged from the detail screen's extras and is never edited here.
        parameters.put("id", getIntent().getStringExtra("id"));
        parameters.put("foto", foto);

        WebServiceCallback callback = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                Log.d("_debug", "response: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    String pesan = json.getString("message");
                    if (!json.getBoolean("error")) {
                        Toast.makeText(EditLkhActivity.this, pesan, Toast.LENGTH_SHORT).show();
                        // DetailLkhActivity checks for this result under its edit request code and
                        // then finishes as well.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(EditLkhActivity.this)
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
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(VolleyError error) {
                // Errors, retries and cancels only dismiss the progress dialog. The form stays
                // filled so the user can save again.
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
        WebService webService = new WebService(getApplicationContext(), callback, AppConfig.URL_LKH_EDIT, Request.Method.POST, parameters);
        webService.setFile("lampiran", lampiran_path);
        webService.sendRequest();
    }

    private void selectImage() {
        // Choices are told apart by comparing label text below, so each label here must match its
        // equals check. Any other choice, such as "Batal", just closes the dialog.
        final CharSequence[] options = {"Ambil foto", "Pilih dari gallery", "Batal"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lampirkan foto");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Ambil foto")) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // If no camera app can handle the intent, nothing happens and no message is
                    // shown.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        try {
                            File pictureFile = new File(Environment.DIRECTORY_PICTURES, "temp.jpg");

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureFile);
                            startActivityForResult(intent, camera_req);
                        } catch (Exception ex) {
                            // Any exception while starting the camera is only logged.
                            Log.d("_debug", "#########" + ex.getMessage());
                        }
                    }
                } else {
                    if (options[item].equals("Pilih dari gallery")) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, gallery_req);
                    } else {
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.show();
    }

    private String convertBitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. Base64.DEFAULT adds line breaks
        // inside the encoded text.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);

        return encodedImage;
    }

    /**
     * Scales the image so its longer side equals maxSize and keeps the aspect ratio, truncating
     * the other side. 1600x1200 gives a ratio of 1.333 and a result of 400x300. 1200x1600 gives a
     * ratio of 0.75, so height becomes 400 and width 300. A square image takes the else branch and
     * becomes 400x400. Smaller images are scaled up as well.
     */
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
