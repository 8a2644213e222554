/*
 * Record of an employee's id, name and jabatan, set once in the constructor and read through
 * getters with no setters.
 */
package model;

public class Pegawai {
    String id_pegawai, nama, jabatan;

    public Pegawai(String id_pegawai, String nama, String jabatan) {
        this.id_pegawai = id_pegawai;
        this.nama = nama;
        this.jabatan = jabatan;
    }

    public String getId_pegawai() {
        return id_pegawai;
    }

    public String getNama() {
        return nama;
    }

    public String getJabatan() {
        return jabatan;
    }
}
