/*
 * Holds a Skpd record as three public strings: code, name and address. The constructor sets all
 * three together, and each has its own getter and setter. No value is checked, so null or empty
 * strings are stored as given.
 */
package adapter;

public class Skpd {
    public String kd_skpd;
    public String nama_skpd;
    public String alamat_skpd;
    public Skpd(String kd_skpd, String nama_skpd, String alamat_skpd) {
        this.kd_skpd = kd_skpd;
        this.nama_skpd = nama_skpd;
        this.alamat_skpd = alamat_skpd;
    }
    public String getKd_skpd() {
        return kd_skpd;
    }

    public void setKd_skpd(String kd_skpd) {
        this.kd_skpd = kd_skpd;
    }

    public String getNama_skpd() {
        return nama_skpd;
    }

    public void setNama_skpd(String nama_skpd) {
        this.nama_skpd = nama_skpd;
    }

    public String getAlamat_skpd() {
        return alamat_skpd;
    }

    public void setAlamat_skpd(String alamat_skpd) {
        this.alamat_skpd = alamat_skpd;
    }
}
