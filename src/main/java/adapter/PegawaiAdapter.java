/*
 * Holds one employee row as four strings set once in the constructor and read back through
 * getters; the fields are also public, so callers can read or change them directly.
 */
package adapter;

public class PegawaiAdapter {
    public String id_pegawai;
    public String nama;
    public String unit_kerja;
    public String gambar;

    public PegawaiAdapter(String id_pegawai, String nama, String unit_kerja, String gambar) {
        this.id_pegawai = id_pegawai;
        this.nama = nama;
        this.unit_kerja = unit_kerja;
        this.gambar = gambar;
    }

    public String getId_pegawai() {
        return id_pegawai;
    }

    public String getNama() {
        return nama;
    }

    public String getUnit_kerja() {
        return unit_kerja;
    }

    public String getGambar() {
        return gambar;
    }
}
