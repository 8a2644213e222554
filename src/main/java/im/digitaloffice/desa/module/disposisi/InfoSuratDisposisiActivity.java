/*
 * Displays the letter and disposition fields handed over by DisposisiDetailActivity, and offers to
 * download the attachment and to open the disposition log. Nothing is fetched here: initiate
 * copies the extras into fields and text views, and the download button is hidden when no
 * attachment URL came in. The download follows the detail screen's pattern: on API 23 and up it
 * requests storage permissions with request code 1, and it starts Download once the first is
 * granted.
 */
package im.digitaloffice.desa.module.disposisi;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import helper.Download;

import im.digitaloffice.desa.R;

public class InfoSuratDisposisiActivity extends AppCompatActivity {
    /**
     * Bound once in onCreate. lPengirim is the label whose text switches between sender and
     * receiver.
     */
    TextView Status,
            PengirimDisposisi,
            NomorSurat,
            TanggalSurat,
            Perihal,
            Sifat,
            Catatan,
            Petunjuk,
            PengirimSurat,
            TanggalDisposisi,
            PembuatSurat,
            TanggalInput,
            PenerimaSurat,
            TanggalDibaca,
            lPengirim;
    Button DownloadLampiran;

    LinearLayout LogDisposisi;

    /**
     * Copies of the intent extras, set by initiate.
     */
    String status,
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
           lampiran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disposisi_info_surat_activity);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Status = findViewById(R.id.tvStatus);
        PengirimDisposisi = findViewById(R.id.tvPengirim);
        lPengirim = findViewById(R.id.lPengirim);
        TanggalDisposisi = findViewById(R.id.tvTanggal);
        NomorSurat = findViewById(R.id.tvNomorSurat);
        Perihal = findViewById(R.id.tvPerihal);
        Sifat = findViewById(R.id.tvSifat);
        Catatan = findViewById(R.id.tvCatatan);
        Petunjuk = findViewById(R.id.tvPetunjuk);
        PengirimSurat = findViewById(R.id.pengirim_surat);
        TanggalSurat = findViewById(R.id.tanggal_surat);
        PembuatSurat = findViewById(R.id.pembuat_surat);
        TanggalInput = findViewById(R.id.tanggal_input);
        PenerimaSurat = findViewById(R.id.penerima_surat);
        TanggalDibaca = findViewById(R.id.tanggal_dibaca);

        LogDisposisi = findViewById(R.id.log_disposisi);

        DownloadLampiran = findViewById(R.id.btnDownloadLampiran);

        // The listener reads lampiran at tap time, so it sees the value that initiate sets further
        // down.
        DownloadLampiran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE};

                        requestPermissions(permissions, 1);
                    } else {
                        // Below API 23 the permission is granted at install, so download now.
                        new Download(getApplicationContext(), lampiran);
                    }
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        LogDisposisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoSuratDisposisiActivity.this, LogDisposisiActivity.class);
                intent.putExtra("id_disposisi", id_disposisi);
                // id_surat_masuk is passed straight from this screen's intent, since no field here
                // holds it.
                intent.putExtra("id_surat_masuk",getIntent().getStringExtra("id_surat_masuk"));
                startActivity(intent);
            }
        });

        // initiate must run before this check because it sets lampiran. A null value means the
        // intent had no such extra; an empty one is what the detail screen sends when the server
        // returned "null".
        initiate();
        if(lampiran == null || lampiran.equals("")){
            DownloadLampiran.setVisibility(View.GONE);
        }
    }

    private void initiate(){
        status = getIntent().getStringExtra("status");
        pengirim_disposisi = getIntent().getStringExtra("pengirim_disposisi");
        penerima_disposisi = getIntent().getStringExtra("penerima_disposisi");
        tanggal_surat = getIntent().getStringExtra("tanggal_surat");
        nomor_surat = getIntent().getStringExtra("nomor_surat");
        perihal = getIntent().getStringExtra("perihal");
        sifat = getIntent().getStringExtra("sifat");
        catatan = getIntent().getStringExtra("catatan");
        petunjuk = getIntent().getStringExtra("petunjuk");
        pengirim_surat = getIntent().getStringExtra("pengirim_surat");
        pembuat_surat = getIntent().getStringExtra("pembuat_surat");
        tanggal_input = getIntent().getStringExtra("tanggal_input");
        penerima_surat = getIntent().getStringExtra("penerima_surat");
        tanggal_dibaca = getIntent().getStringExtra("tanggal_dibaca");
        lampiran = getIntent().getStringExtra("lampiran");
        id_disposisi = getIntent().getStringExtra("id_disposisi");

        Status.setText(status);
        // jenis must be present, or this throws NullPointerException. Only the exact value "masuk"
        // shows the sender; any other value, even "surat_masuk", shows the receiver.
        if(getIntent().getStringExtra("jenis").equals("masuk")) {
            lPengirim.setText("Pengirim disposisi");
            PengirimDisposisi.setText(pengirim_disposisi);
        }else{
            lPengirim.setText("Penerima disposisi");
            PengirimDisposisi.setText(penerima_disposisi);
        }
        // The disposition date row shows tanggal_surat, the same value as the letter date row
        // below.
        TanggalDisposisi.setText(tanggal_surat);
        NomorSurat.setText(nomor_surat);
        Perihal.setText(perihal);
        Sifat.setText(sifat);
        Catatan.setText(catatan);
        // Each instruction on its own line
        if(petunjuk != null){
            // For example, "a;b" becomes "a;\nb", so the semicolon stays at the end of the line.
            petunjuk=petunjuk.replace(";", ";\n");
        }
        Petunjuk.setText(petunjuk);
        PengirimSurat.setText(pengirim_surat);
        TanggalSurat.setText(tanggal_surat);
        PembuatSurat.setText(pembuat_surat);
        TanggalInput.setText(tanggal_input);
        PenerimaSurat.setText(penerima_surat);
        TanggalDibaca.setText(tanggal_dibaca);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the code 1 used by the download button. Only the first result, the write
        // permission, decides whether the download starts.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Uses the lampiran set in onCreate. The button that leads here is hidden when
                // lampiran is empty.
                new Download(getApplicationContext(), lampiran);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
