/*
 * Holds one disposition row for the list and detail screens. The constructor sets the identifying
 * fields, the two type fields and the read flag. url_file and id_surat_masuk stay null until their
 * setters are called.
 */
package model;

public class Disposisi {
    /**
     * url_file and id_surat_masuk are not constructor arguments and have to be filled through the
     * setters.
     */
    String id_disposisi, pengirim, penerima, perihal, tanggal, jenis, jenis_surat, url_file,
            id_surat_masuk;
    /**
     * Fixed at construction; no setter changes it.
     */
    boolean read;

    /**
     * jenis is the tab's direction ("masuk" or "keluar"); jenis_surat is internal or eksternal.
     */
    public Disposisi(String id_disposisi, String pengirim, String penerima, String perihal,
                     String tanggal, String jenis, boolean read, String jenis_surat) {
        this.id_disposisi = id_disposisi;
        this.pengirim = pengirim;
        this.penerima = penerima;
        this.perihal = perihal;
        this.tanggal = tanggal;
        this.jenis = jenis;
        this.read = read;
        this.jenis_surat = jenis_surat;
    }

    /**
     * Returns id_disposisi, despite the shorter method name.
     */
    public String getId_disposi() {
        return id_disposisi;
    }

    public String getPengirim() {
        return pengirim;
    }

    public String getPenerima() {
        return penerima;
    }

    public String getPerihal() {
        return perihal;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getJenis() {
        return jenis;
    }

    public boolean isRead() {
        return read;
    }

    public String getJenis_surat() {
        return jenis_surat;
    }

    public String getUrl_file() {
        return url_file;
    }

    public void setUrl_file(String url_file) {
        this.url_file = url_file;
    }

    public String getId_surat_masuk() {
        return id_surat_masuk;
    }

    public void setId_surat_masuk(String id_surat_masuk) {
        this.id_surat_masuk = id_surat_masuk;
    }
}
