/*
 * Form for creating a daily work report. The date comes from a date picker and is kept in two
 * formats, and the verifier comes from VerifikatorActivity as an id and a name. An optional image
 * from the camera or gallery is turned into Base64 PNG text. On save, isValid checks the date,
 * verifier, description and result, then submit POSTs them with the image text to URL_LKH_ADD. A
 * successful reply sets RESULT_OK and closes the screen, which makes the list screen reload.
 * Results from the picker, camera and gallery all arrive in onActivityResult and fill shared
 * string fields that submit later reads.
 */
package im.digitaloffice.desa.module.lkh;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.WebService;
import service.WebServiceCallback;

public class TambahLkhActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult uses to tell apart results from the verifier picker, the
     * camera and the gallery.
     */
    final int REQ_VERIFIKATOR = 1 ;
    final int REQ_LAMPIRAN = 2 ;
    final int camera_req = 3 ;
    final int gallery_req = 4 ;

    TextView LabelTanggal , LabelVerifikator;
    EditText Tanggal, Uraian, Hasil,  Verifikator ;
    LinearLayout Lampiran ;
    Button Simpan ;
    /**
     * tanggal holds the date as yyyy-MM-dd for the server, verifikator the chosen verifier's id,
     * and foto the Base64 image text.
     */
    String foto, lampiran_path, lampiran, verifikator, tanggal ;
    ImageView imgPreview ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set to empty strings before any listener can run, so the equals calls in isValid never
        // see null and submit sends an empty foto when no image was attached.
        foto="";
        lampiran_path ="";
        lampiran="";
        tanggal = "";
        verifikator="";
        setContentView(R.layout.lkh_tambah_activity);

        Tanggal = (EditText) findViewById(R.id.tanggal_lkh);
        Uraian  = (EditText) findViewById(R.id.uraian_lkh);
        Hasil   = (EditText) findViewById(R.id.hasil_lkh);
        Verifikator        = (EditText) findViewById(R.id.verifikator_lkh);
        LabelTanggal        = (TextView) findViewById(R.id.label_tanggal);
        LabelVerifikator       = (TextView) findViewById(R.id.label_verifikator);
        Lampiran        = (LinearLayout) findViewById(R.id.lampiran);
        Simpan          = (Button) findViewById(R.id.btnSave);
        imgPreview = (ImageView) findViewById(R.id.imgPreview);

        /* handle datepicker */
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker gives a zero-based month, the same as Calendar.MONTH, so it is set
                // without adjustment.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Two formats of the same date: the long one with the month name only fills the
                // field, and the yyyy-MM-dd one is what submit sends.
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                Tanggal.setText(sdf.format(calendar.getTime()));

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                tanggal = df.format(calendar.getTime());
            }
        };

        // Date picker handler
        View.OnClickListener date_click = new View.OnClickListener(){
            @Override
            public void onClick(View view){
                new DatePickerDialog(TambahLkhActivity.this, date, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH)).show();
            }
        };

        // Both the field and its label open the picker.
        Tanggal.setOnClickListener(date_click);
        LabelTanggal.setOnClickListener(date_click);

        View.OnClickListener verifikator_div_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back in onActivityResult as the id_pegawai and nama extras.
                Intent i = new Intent(TambahLkhActivity.this, VerifikatorActivity.class);
                startActivityForResult(i, REQ_VERIFIKATOR);
            }
        };

        Verifikator.setOnClickListener(verifikator_div_click);
        LabelVerifikator.setOnClickListener(verifikator_div_click);

        Lampiran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        Simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails, only a dialog is shown and nothing is sent.
                if (isValid()) {
                    submit();
                } else {
                    AlertDialog al = new AlertDialog.Builder(TambahLkhActivity.this)
                            .setTitle("Opps")
                            .setMessage("Data Belum lengkap.")
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    al.show();
                }
            }
        });
    }

    /**
     * Requires a picked date, a picked verifier and non-empty description and result text; the
     * photo is optional. Text is compared as is, so a field holding only spaces passes.
     */
    private boolean isValid(){
        boolean valid = false;
        if (tanggal.equals("") || verifikator.equals("") ||
                Uraian.getText().toString().equals("") || Hasil.getText().toString().equals("") ){
            valid = false;
        } else {
            valid = true;
        }
        return valid;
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
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQ_VERIFIKATOR) {
                // Only the id is sent by submit; the name just fills the field.
                verifikator = data.getStringExtra("id_pegawai");
                Verifikator.setText(data.getStringExtra("nama"));
            } else if (requestCode == camera_req) {
                try {
                    // Reads the bitmap from the "data" extra. Any failure here, such as a missing
                    // extra, is logged and told to the user, and foto keeps its previous value.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    imgPreview.setImageBitmap(bitmap);
                    imgPreview.setVisibility(View.VISIBLE);
                    this.foto = convertBitmapToString(bitmap);
                } catch (Exception e){
                    Log.d("_debug", e.getMessage());
                    Toast.makeText(this, "Foto gagal diambil", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == gallery_req){
                if (data != null){
                    Uri selected = data.getData();
                    String realPath  =selected.getPath();
                    new File(realPath);
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    final CursorLoader cursorLoader = new CursorLoader(getApplicationContext(), selected, filePathColumn, null, null,null);
                    final Cursor cursor = cursorLoader.loadInBackground();
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    cursor.close();

                    // Glide shows the picked image straight from its URI, while the code below
                    // decodes it again separately for upload.
                    Glide.with(this)
                            .load(selected)
                            .centerCrop()
                            .into(imgPreview);
                    imgPreview.setVisibility(View.VISIBLE);

                    try {
                        // Decodes the full image through the content resolver, then scales its
                        // longer side to 400 pixels before encoding; a camera bitmap is encoded at
                        // its own size. An IOException leaves foto as it was and shows nothing.
                        ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(selected, "r");
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                        descriptor.close();
                        this.foto = convertBitmapToString(getResizedBitmap(bitmap, 400));
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    private void submit(){
        final PopupProgressDialog progressDialog = new PopupProgressDialog();
        progressDialog.show(getSupportFragmentManager(),"");
        Map<String, String> params   = new HashMap<>();
        // Keys sent in the POST body; foto is empty text when nothing was attached.
        params.put("tanggal", tanggal);
        params.put("verifikator", verifikator);
        params.put("uraian", Uraian.getText().toString());
        params.put("hasil", Hasil.getText().toString());
        params.put("foto", foto);

        WebServiceCallback callback  = new WebServiceCallback() {
            @Override
            public void success(String response) {
                progressDialog.dismiss();
                Log.d("_debug", "response: "+response);
                try {
                    JSONObject o    = new JSONObject(response);
                    // message is read before error, so a reply without message ends in a
                    // JSONException toast even when the save worked.
                    String message  = o.getString("message");
                    Boolean error   = o.getBoolean("error");
                    if(!error){
                        Toast.makeText(TambahLkhActivity.this, message, Toast.LENGTH_SHORT).show();
                        // RESULT_OK makes the list screen reload; any other way of leaving does
                        // not.
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        AlertDialog al = new AlertDialog.Builder(TambahLkhActivity.this)
                                .setTitle("Opps")
                                .setMessage(message)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        al.show();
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
                // A retry only closes the dialog; the form stays filled, so the user can press
                // save again.
                progressDialog.dismiss();
            }

            @Override
            public void onCancel() {
                progressDialog.dismiss();
            }
        };
        WebService service = new WebService(getApplicationContext(), callback, AppConfig.URL_LKH_ADD, Request.Method.POST, params);
        Log.d("_debug", lampiran_path);
        service.setFile("lampiran", lampiran_path);
        service.sendRequest();
    }

    private void selectImage(){
        // The click handler matches options by their text, so changing a label means changing the
        // matching equals too. Anything else, including Batal, just closes the dialog.
        final CharSequence[] options = {"Ambil foto", "Pilih dari gallery", "Batal"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Lampirkan foto");

        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Ambil foto")){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera starts only if some app can handle the capture intent; otherwise
                    // this choice does nothing.
                    if (intent.resolveActivity(getPackageManager()) != null){
                        try {
                            File file = new File(Environment.DIRECTORY_PICTURES, "temp.jpg");
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, file);
                            startActivityForResult(intent, camera_req);
                        }catch(Exception e){
                            Log.d("_debug", "#########"+e.getMessage());
                        }
                    }
                } else if (options[item].equals("Pilih dari gallery")){
                    // Picks from external images; the result is read under gallery_req.
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, gallery_req);
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Encodes as PNG, which is lossless, so the quality value of 100 has no effect. Then it
     * applies Base64 with DEFAULT flags, which adds line breaks to the text.
     */
    private String convertBitmapToString(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Scales the longer side to maxSize and keeps the aspect ratio, truncating the other side. For
     * example, 1200x800 gives ratio 1.5, so the width becomes 400 and the height (int)(400/1.5) =
     * 266. 600x900 gives ratio about 0.667, so the height becomes 400 and the width 266. A square
     * image takes the else branch and becomes 400x400. Smaller images are scaled up too, so
     * 200x100 becomes 400x200.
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
