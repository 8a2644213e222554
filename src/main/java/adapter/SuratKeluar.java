/*
 * Holds one outgoing letter record. The constructor fills id, perihal, jenis, tanggal and file,
 * while file_draft, file_verifikasi, status, id_disposisi and id_surat_keluar_tembusan stay null
 * until their setters run. SuratKeluarListAdapter reads every field to bind a row and to fill the
 * detail Intent.
 */
package adapter;

public class SuratKeluar {

    public String id;
    public String perihal;
    public String jenis;
    public String tanggal;
    public String file;
    public String file_draft;
    public String file_verifikasi;
    /**
     * SuratKeluarListAdapter compares this with the exact text "BELUM DIBACA" when its flag is
     * "tembusan".
     */
    public String status;
    public String id_disposisi;
    public String id_surat_keluar_tembusan;

    /**
     * Only these five values are set here; callers needing the rest must call the setters before
     * the row is bound.
     */
    public SuratKeluar(String id, String perihal, String jenis, String tanggal, String file) {
        this.id = id;
        this.perihal = perihal;
        this.jenis = jenis;
        this.tanggal = tanggal;
        this.file = file;
    }

    public String getId() {
        return id;
    }

    public String getPerihal() {
        return perihal;
    }

    public String getJenis() {
        return jenis;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getFile() {
        return file;
    }

    public String getFile_draft() {
        return file_draft;
    }

    public void setFile_draft(String file_draft) {
        this.file_draft = file_draft;
    }

    public String getFile_verifikasi() {
        return file_verifikasi;
    }

    public void setFile_verifikasi(String file_verifikasi) {
        this.file_verifikasi = file_verifikasi;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId_disposisi() {
        return id_disposisi;
    }

    public void setId_disposisi(String id_disposisi) {
        this.id_disposisi = id_disposisi;
    }

    public String getId_surat_keluar_tembusan() {
        return id_surat_keluar_tembusan;
    }

    public void setId_surat_keluar_tembusan(String id_surat_keluar_tembusan) {
        this.id_surat_keluar_tembusan = id_surat_keluar_tembusan;
    }
}
