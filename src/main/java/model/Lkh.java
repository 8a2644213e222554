/*
 * Holds one Lkh record as string fields with getters and setters, read by LkhAdapter and
 * VerifikasiAdapter. Those adapters filter and colour rows by status, so status must be non-null
 * for any record they bind. VerifikasiAdapter also takes the first character of nama_pegawai,
 * which must be non-empty there.
 */
package model;

public class Lkh {
    /**
     * Every value, including dates and ids, is held as a String; nothing here parses or checks
     * them.
     */
    String id_lkh, id_pegawai, id_skpd, tanggal, uraian, hasil, lampiran, id_verifikator, status,
            nama_pegawai, nama_verifikator, tanggal_desc;

    /**
     * Leaves all fields null, for filling through setters.
     */
    public Lkh(){}

    /**
     * Sets only the id, tanggal, uraian and status. nama_pegawai stays null, so an entry built
     * this way needs setNama_pegawai before VerifikasiAdapter binds it.
     */
    public Lkh(String id_lkh, String tanggal, String uraian, String status) {
        this.id_lkh = id_lkh;
        this.tanggal = tanggal;
        this.uraian = uraian;
        this.status = status;
    }

    public String getId_lkh() {
        return id_lkh;
    }

    public void setId_lkh(String id_lkh) {
        this.id_lkh = id_lkh;
    }

    public String getId_pegawai() {
        return id_pegawai;
    }

    public void setId_pegawai(String id_pegawai) {
        this.id_pegawai = id_pegawai;
    }

    public String getId_skpd() {
        return id_skpd;
    }

    public void setId_skpd(String id_skpd) {
        this.id_skpd = id_skpd;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }

    public String getUraian() {
        return uraian;
    }

    public void setUraian(String uraian) {
        this.uraian = uraian;
    }

    public String getHasil() {
        return hasil;
    }

    public void setHasil(String hasil) {
        this.hasil = hasil;
    }

    public String getLampiran() {
        return lampiran;
    }

    public void setLampiran(String lampiran) {
        this.lampiran = lampiran;
    }

    public String getId_verifikator() {
        return id_verifikator;
    }

    public void setId_verifikator(String id_verifikator) {
        this.id_verifikator = id_verifikator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNama_pegawai() {
        return nama_pegawai;
    }

    public void setNama_pegawai(String nama_pegawai) {
        this.nama_pegawai = nama_pegawai;
    }

    public String getNama_verifikator() {
        return nama_verifikator;
    }

    public void setNama_verifikator(String nama_verifikator) {
        this.nama_verifikator = nama_verifikator;
    }

    public String getTanggal_desc() {
        return tanggal_desc;
    }

    public void setTanggal_desc(String tanggal_desc) {
        this.tanggal_desc = tanggal_desc;
    }
}
