/*
 * Holds one shift record as plain fields with getters and setters and no behaviour of its own.
 * Each constructor sets a different subset of fields, and whatever a constructor leaves out stays
 * null until a setter fills it.
 */
package model;

public class AbsenShift {
    /**
     * All values, including jam_masuk and jam_pulang, are kept as strings; this class neither
     * parses nor checks them.
     */
    String id_shift, nama_shift, jam_masuk, jam_pulang, hari1, hari2, hari3, hari4, hari5, hari6, hari7,
            flag;
    /**
     * Boxed Booleans stay null unless the seven-argument constructor or a setter assigns them, so
     * unboxing a getter result to boolean can throw NullPointerException.
     */
    Boolean aktif, dipilih;

    /**
     * Leaves every field null, for filling through setters.
     */
    public AbsenShift(){}

    /**
     * Sets only the id, the name and the two times; flag, hari1 to hari7, aktif and dipilih stay
     * null.
     */
    public AbsenShift(String id_shift, String nama_shift, String jam_masuk, String jam_pulang){
        this.id_shift = id_shift;
        this.nama_shift = nama_shift;
        this.jam_masuk = jam_masuk;
        this.jam_pulang = jam_pulang;
    }

    /**
     * Adds flag to the four-argument form; aktif and dipilih still stay null.
     */
    public AbsenShift(String id_shift, String nama_shift, String jam_masuk, String jam_pulang, String flag) {
        this.id_shift = id_shift;
        this.nama_shift = nama_shift;
        this.jam_masuk = jam_masuk;
        this.jam_pulang = jam_pulang;
        this.flag = flag;
    }

    /**
     * The only constructor that sets aktif and dipilih. No constructor sets hari1 to hari7, which
     * can be filled only through their setters.
     */
    public AbsenShift(String id_shift, String nama_shift, String jam_masuk, String jam_pulang, String flag, Boolean aktif, Boolean dipilih) {
        this.id_shift = id_shift;
        this.nama_shift = nama_shift;
        this.jam_masuk = jam_masuk;
        this.jam_pulang = jam_pulang;
        this.flag = flag;
        this.aktif = aktif;
        this.dipilih = dipilih;
    }

    public String getId_shift() {
        return id_shift;
    }

    public void setId_shift(String id_shift) {
        this.id_shift = id_shift;
    }

    public String getNama_shift() {
        return nama_shift;
    }

    public void setNama_shift(String nama_shift) {
        this.nama_shift = nama_shift;
    }

    public String getJam_masuk() {
        return jam_masuk;
    }

    public void setJam_masuk(String jam_masuk) {
        this.jam_masuk = jam_masuk;
    }

    public String getJam_pulang() {
        return jam_pulang;
    }

    public void setJam_pulang(String jam_pulang) {
        this.jam_pulang = jam_pulang;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getHari1() {
        return hari1;
    }

    public void setHari1(String hari1) {
        this.hari1 = hari1;
    }

    public String getHari2() {
        return hari2;
    }

    public void setHari2(String hari2) {
        this.hari2 = hari2;
    }

    public String getHari3() {
        return hari3;
    }

    public void setHari3(String hari3) {
        this.hari3 = hari3;
    }

    public String getHari4() {
        return hari4;
    }

    public void setHari4(String hari4) {
        this.hari4 = hari4;
    }

    public String getHari5() {
        return hari5;
    }

    public void setHari5(String hari5) {
        this.hari5 = hari5;
    }

    public String getHari6() {
        return hari6;
    }

    public void setHari6(String hari6) {
        this.hari6 = hari6;
    }

    public String getHari7() {
        return hari7;
    }

    public void setHari7(String hari7) {
        this.hari7 = hari7;
    }

    public Boolean getAktif() {
        return aktif;
    }

    public void setAktif(Boolean aktif) {
        this.aktif = aktif;
    }

    public Boolean getDipilih() {
        return dipilih;
    }

    public void setDipilih(Boolean dipilih) {
        this.dipilih = dipilih;
    }
}
