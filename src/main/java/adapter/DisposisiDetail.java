package adapter;

/**
 * One chosen recipient: an employee (gambar is its picture URL) or an SKPD (gambar is null).
 */
public class DisposisiDetail {
    public String nama;
    public String deskripsi;
    public String gambar;

    public DisposisiDetail(String nama, String deskripsi, String gambar) {
        this.nama = nama;
        this.deskripsi = deskripsi;
        this.gambar = gambar;
    }

    public String getNama() {
        return nama;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public String getGambar() {
        return gambar;
    }
}
