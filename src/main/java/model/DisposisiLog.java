/*
 * Holds one disposition log entry as three strings (nama, petunjuk, tanggal), with getters and
 * setters.
 */
package model;

public class DisposisiLog {
    String nama, petunjuk, tanggal;

    /**
     * The only constructor, so every entry starts with all three values supplied.
     */
    public DisposisiLog(String nama, String petunjuk, String tanggal) {
        this.nama = nama;
        this.petunjuk = petunjuk;
        this.tanggal = tanggal;
    }

    public String getNama() {
        return nama;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public String getPetunjuk() {
        return petunjuk;
    }

    public void setPetunjuk(String petunjuk) {
        this.petunjuk = petunjuk;
    }

    public String getTanggal() {
        return tanggal;
    }

    public void setTanggal(String tanggal) {
        this.tanggal = tanggal;
    }
}
