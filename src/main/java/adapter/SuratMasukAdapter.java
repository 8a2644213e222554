/*
 * Carries one incoming-letter or disposition row from the server's JSON to the list adapter. The
 * constructor fills the nine fields every list needs, and the three setters add the disposition
 * extras afterwards.
 */
package adapter;

/**
 * Data for one incoming-letter row. flag, id_disposisi and catatanDisposisi are set only for the
 * disposition list.
 */
public class SuratMasukAdapter {
    /**
     * As SuratFragment fills it, this holds id_surat_masuk, or id_surat_keluar when the row has no
     * id_surat_masuk.
     */
    public String id;
    public String judul;
    /**
     * As SuratFragment fills it, this is already converted for display (for example "05 March
     * 2024"), not the server's yyyy-MM-dd text.
     */
    public String tanggal;
    public String ringkasan;
    /**
     * As SuratFragment fills it, this is a full picture URL, or "" when the server sent null for
     * user_picture.
     */
    public String gambar;
    public String file;
    public String pengirim;
    public String status;
    public String jenis;
    /**
     * Stays null until its setter is called, so rows of the plain surat_masuk list read null here
     * and in the two fields below.
     */
    public String flag;
    public String id_disposisi;
    public String catatanDisposisi;

    public SuratMasukAdapter(String id, String judul, String tanggal, String ringkasan, String gambar,
                             String file, String pengirim, String status, String jenis) {
        this.id = id;
        this.judul = judul;
        this.tanggal = tanggal;
        this.ringkasan = ringkasan;
        this.gambar = gambar;
        this.file = file;
        this.pengirim = pengirim;
        this.status = status;
        this.jenis = jenis;
    }

    public String getId() {
        return id;
    }

    public String getJudul() {
        return judul;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getRingkasan() {
        return ringkasan;
    }

    public String getGambar() {
        return gambar;
    }

    public String getFile() {
        return file;
    }

    public String getPengirim() {
        return pengirim;
    }

    public String getStatus() {
        return status;
    }

    public String getJenis() {
        return jenis;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getId_disposisi() {
        return id_disposisi;
    }

    public void setId_disposisi(String id_disposisi) {
        this.id_disposisi = id_disposisi;
    }

    public String getCatatanDisposisi() {
        return catatanDisposisi;
    }

    public void setCatatanDisposisi(String catatanDisposisi) {
        this.catatanDisposisi = catatanDisposisi;
    }
}
