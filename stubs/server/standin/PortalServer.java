/*
 * Stand-in for the app's JSON server (office-portal.example, with files also on
 * main-portal.example), which can't be had here. It serves HTTPS on port 443 of this machine; the
 * JVM reaches it through a hosts file (-Djdk.net.hosts.file) and trusts its certificate through a
 * trust store that the build makes with keytool (see pom.xml). Its state lives in memory, seeded at
 * each start() from stubs/server/portal-data.json, and every answer is computed from that state,
 * the request and the signed-in user (the api_key header).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's JSON API and serves generated files, all from one in-memory JSON state that
 * every static method shares. start() loads the seed tables, fills the file map with generated
 * PDFs and PNGs, then calls listen(), which binds HTTPS on the loopback port 443. handle() sends
 * paths under /data/ to the file map and all others through form() and answer(), under the class
 * lock, so requests read and change state one at a time. answer() maps the api_key header to an
 * employee through sessions, dispatches on the path and edits rows in place. Every JSON answer has
 * an error flag, plus a message when it fails.
 */
public class PortalServer {
    /**
     * Key in the JVM's system properties under which the running HttpsServer is kept; stop() takes
     * it from there.
     */
    private static final String RUNNING = "standin.server";
    /**
     * Locale for every date text built here, so day and month names come out in Indonesian, for
     * example "Maret" for March.
     */
    private static final Locale ID = new Locale("id", "ID");
    /**
     * Base of the absolute URLs put into answers; the part after it is a key of files, so the app
     * can fetch the file back from this server.
     */
    private static final String HOST = "https://office-portal.example";

    /**
     * Tables as JSON arrays of row objects, plus the shift_dipilih object; replaced by each
     * start() and changed in place by answer().
     */
    private static JSONObject state;
    /**
     * Maps each api key to the id_pegawai that signed in with it; login adds a fresh key, logout
     * removes it, start() empties it and listen() keeps it.
     */
    private static final Map<String, String> sessions = new HashMap<>();
    /**
     * URL path (beginning /data/) to file bytes; seeded by start(), served by handle(), and
     * extended by verifying, signing and LKH photos.
     */
    private static final Map<String, byte[]> files = new HashMap<>();

    /** Starts the stand-in with the seeded state and no sign-ins, stopping one that runs already. */
    public static synchronized void start() throws Exception {
        // Binding port 443 again would fail while an earlier server still holds it.
        stop();
        // A relative path, resolved against the working directory, so the seed is found only when
        // running from the project root.
        state = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/portal-data.json")), StandardCharsets.UTF_8));
        sessions.clear();
        files.clear();
        // Every employee gets the same generated PNG, under the path that the login answer's
        // user_picture and rawData's gambar point to.
        for (JSONObject p : each("pegawai")) files.put("/data/foto/pegawai/" + p.getString("user_picture"), picture());
        for (JSONObject s : each("surat_masuk")) {
            // suratMasukPath gives a full URL; cutting it at "/data/" keys the file by path alone,
            // so it is found whichever host the URL names, since handle() matches only the path.
            files.put(suratMasukPath(s).substring(suratMasukPath(s).indexOf("/data/")),
                    pdf(s.getString("nomer_surat"), s.getString("perihal"), s.getString("isi_ringkasan")));
            // A JSON null lampiran means no attachment, and the detail answer then gives an empty
            // _url_lampiran.
            if (!s.isNull("lampiran")) files.put("/data/lampiran/" + s.getString("lampiran"), pdf("Lampiran", s.getString("perihal")));
        }
        for (JSONObject k : each("surat_keluar")) {
            // A draft always exists; verified and signed copies are made only when the seed names
            // their files, in the draf_pdf and ttd folders from folder().
            files.put(folder(k, "keluar") + k.getString("file_draft_surat"), pdf("Draf", k.getString("perihal"), k.getString("isi")));
            if (!k.isNull("file_verifikasi")) files.put(folder(k, "draf_pdf") + k.getString("file_verifikasi"), pdf("Terverifikasi", k.getString("perihal"), k.getString("isi")));
            if (!k.isNull("file_ttd")) files.put(folder(k, "ttd") + k.getString("file_ttd"), pdf(k.getString("perihal"), k.getString("isi"), "Ditandatangani secara elektronik"));
        }
        listen();
    }

    /** Listens again after stop(), keeping state and sign-ins, as a server back from an outage. */
    public static synchronized void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("JKS");
        // The file that javax.net.ssl.trustStore names is loaded here as the key store, so one
        // file holds both the server's key and the certificate that clients trust.
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/standin.jks"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        // The null trust managers and random source in init take the JDK defaults; only the key
        // managers are needed to present the server's certificate.
        SSLContext ssl = Security.getProvider("Conscrypt") != null ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // Binds only the loopback address; a backlog of 0 takes the system default.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // One context for "/", so every path, file or API, reaches handle().
        server.createContext("/", PortalServer::handle);
        server.start();
        // Recorded only after server.start(), so a failed bind leaves nothing for stop() to find.
        System.getProperties().put(RUNNING, server);
    }

    /** Stops the stand-in, so that the app meets a server that is down. */
    public static synchronized void stop() {
        // remove takes and clears the entry in one step, so a second stop(), or a stop() before
        // any start, does nothing; stop(0) closes without waiting for open exchanges.
        Object running = System.getProperties().remove(RUNNING);
        if (running != null) ((HttpsServer) running).stop(0);
    }

    /** The stand-in's state, for a test to read what it now holds. */
    public static JSONObject state() {
        // Returns the live object, so a test sees changes made after the call and its own edits
        // reach later answers.
        return state;
    }

    /**
     * The lock covers choosing and computing the body; the response is written after it is
     * released. Any exception, such as a JSONException from a missing key or a null row, is
     * printed and becomes a bodiless 500.
     */
    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            String type = "application/json";
            synchronized (PortalServer.class) {
                if (path.startsWith("/data/")) {
                    body = files.get(path);
                    if (body == null) {
                        // A length of -1 sends the 404 with no body.
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                        return;
                    }
                    // The type is chosen only by extension: .png is an image, anything else under
                    // /data/ goes out as a PDF.
                    type = path.endsWith(".png") ? "image/png" : "application/pdf";
                } else {
                    // A missing api_key header gives null, which answer() treats as not signed in.
                    body = answer(path, exchange.getRequestHeaders().getFirst("api_key"), form(exchange)).toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            // The length is known beforehand, so the body is sent with a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // If the failure came after headers were sent, this call fails too and is ignored;
                // the exchange is still closed below.
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        }
        exchange.close();
    }

    /** Reads url-encoded or multipart form fields. */
    private static Map<String, String> form(HttpExchange exchange) throws Exception {
        Map<String, String> fields = new HashMap<>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        // ISO-8859-1 maps each byte to one char, so splitting on the ASCII boundary cannot cut a
        // multi-byte character; each value is turned back into bytes and read as UTF-8 below, for
        // example the two bytes of "é" become two chars here and one after decoding.
        String body = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        // valueOf turns a missing header into "null", which falls through to url-encoded parsing.
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : body.split(boundary)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0) continue;
                // The value runs from after the blank line to before the CRLF that precedes the
                // next boundary; a part "…name=\"aksi\"\r\n\r\nterima\r\n" gives aksi = "terima".
                String value = part.substring(head + 4, part.length() - 2);
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        } else {
            // "a=1&b=x%20y" gives a = "1" and b = "x y"; pairs with no "=" or an empty name are
            // dropped, and a repeated name keeps its last value.
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * Login is the only path served without a session. Every failure, including a bad session or
     * unknown path, still comes back as HTTP 200 with error true.
     */
    private static JSONObject answer(String path, String apiKey, Map<String, String> in) throws Exception {
        if (path.equals("/api/v1/user/login")) {
            for (JSONObject u : each("users")) {
                // in.get may be null, and equals(null) is false, so a missing field fails the
                // login.
                if (u.getString("username").equals(in.get("username")) && u.getString("password").equals(in.get("password"))) {
                    // A fresh random key per login, so two sign-ins of one employee give two keys
                    // that both stay valid.
                    String key = UUID.randomUUID().toString();
                    sessions.put(key, u.getString("id_pegawai"));
                    JSONObject p = find("pegawai", "id_pegawai", u.getString("id_pegawai"));
                    JSONObject data = new JSONObject().put("user_id", u.getString("id_pegawai")).put("username", u.getString("username"))
                            .put("email", u.getString("email")).put("full_name", p.getString("nama_lengkap"))
                            .put("nama_lengkap", p.getString("nama_lengkap")).put("nip", p.getString("nip"))
                            .put("nama_jabatan", p.getString("jabatan")).put("nama_unit_kerja", p.getString("nama_unit_kerja"))
                            .put("user_picture", p.getString("user_picture")).put("api_key", key).put("id_pegawai", u.getString("id_pegawai"));
                    // ok(null) gives {"error":false} with no message; data carries the new api_key
                    // and id_pegawai.
                    return ok(null).put("data", data);
                }
            }
            return fail("Username atau password salah");
        }
        // me is the signed-in employee's id, used below both to filter rows and as the author of
        // every change.
        String me = apiKey == null ? null : sessions.get(apiKey);
        if (me == null) return fail("Sesi tidak valid, silakan masuk kembali");
        switch (path) {
            case "/api/v1/user/logout":
                sessions.remove(apiKey);
                return ok("Anda telah keluar");
            case "/api/v1/user/get-notification": {
                JSONArray list = new JSONArray();
                for (JSONObject n : each("notifikasi")) {
                    if (!n.getString("id_pegawai").equals(me)) continue;
                    // raw_data is put as the string form of a JSON object, so the reader must
                    // parse it a second time.
                    list.put(new JSONObject().put("notification_id", n.getString("id")).put("title", n.getString("title"))
                            .put("message", n.getString("message")).put("data", n.getString("data")).put("data_id", n.getString("data_id"))
                            .put("ndate", n.getString("tanggal")).put("ntime", n.getString("jam"))
                            .put("raw_data", rawData(n.getString("data"), n.getString("data_id"), me).toString()));
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/surat/masuk/detail": {
                JSONObject s = find("surat_masuk", "id_surat_masuk", in.get("id_surat_masuk"));
                if (s == null) return fail("Surat tidak ditemukan");
                // Each detail view appends me again; the lists only test whether me appears, so
                // repeats change nothing.
                s.getJSONArray("dibaca").put(me);
                return ok(null).put("data", suratMasuk(s, new JSONObject()));
            }
            case "/api/v2/surat/disposisi/detail": {
                JSONObject d = find("disposisi", "id_disposisi", in.get("id_disposisi"));
                if (d == null) return fail("Disposisi tidak ditemukan");
                // Only the employee the disposition was sent to marks it read, and only the first
                // time, so dibaca keeps the first reading's date; a disposition to an SKPD has no
                // kepada, optString gives "", and it is never marked.
                if (d.optString("kepada").equals(me) && d.isNull("dibaca")) d.put("dibaca", today());
                JSONObject k = find("surat_keluar", "id_surat_keluar", d.optString("id_surat_keluar"));
                JSONObject s = find("surat_masuk", "id_surat_masuk", d.optString("id_surat_masuk"));
                // Incoming letters keep their date in tanggal_surat and outgoing ones in
                // tgl_surat, so optString tries the first and falls back to the second.
                JSONObject letter = k != null ? k : s;
                String tanggal = letter.optString("tanggal_surat", letter.optString("tgl_surat"));
                // suratKeluar or suratMasuk supplies the letter's fields, then the disposition's
                // own fields are added over them; for an outgoing letter the sender is its
                // author's name.
                JSONObject data = (k != null ? suratKeluar(k, new JSONObject()) : suratMasuk(s, new JSONObject()))
                        .put("instruksi", d.getString("instruksi")).put("status_surat", d.isNull("dibaca") ? "Belum Dibaca" : "Sudah Dibaca")
                        .put("nama_lengkap_disposisi", nama(d.getString("dari"))).put("nama_lengkap_penerima_disposisi", penerima(d))
                        .put("_tanggal_surat", longDate(tanggal, false)).put("nomer_surat", letter.getString("nomer_surat"))
                        .put("sifat", letter.getString("sifat")).put("catatan", d.getString("catatan"))
                        .put("pengirim", s != null ? s.getString("pengirim") : nama(k.getString("pembuat")))
                        .put("nama_lengkap_input", nama(letter.optString("id_input", letter.optString("pembuat"))))
                        .put("_tanggal_input", longDate(letter.optString("tanggal_input", tanggal), false))
                        .put("nama_lengkap_penerima", s != null ? nama(s.getJSONArray("penerima").getString(0)) : penerima(d))
                        .put("_tanggal_dibaca", d.isNull("dibaca") ? "-" : longDate(d.getString("dibaca"), false));
                // Outgoing letters have no attachment, so both attachment keys are set empty.
                if (k != null) data.put("lampiran", JSONObject.NULL).put("_url_lampiran", "");
                return ok(null).put("data", data);
            }
            case "/api/v1/surat/keluar/detail":
            // Both paths share this body; the tembusan id is optional, and only that copy's own
            // recipient marks it read.
            case "/api/v1/surat/tembusan/detail": {
                JSONObject k = find("surat_keluar", "id_surat_keluar", in.get("id_surat_keluar"));
                if (k == null) return fail("Surat tidak ditemukan");
                JSONObject t = find("tembusan", "id_surat_keluar_tembusan", in.get("id_surat_keluar_tembusan"));
                if (t != null && t.getString("id_pegawai").equals(me)) t.put("status", "SUDAH DIBACA");
                return ok(null).put("data", suratKeluar(k, new JSONObject()));
            }
            case "/api/v1/surat/verifikasi": {
                JSONObject k = find("surat_keluar", "id_surat_keluar", in.get("id_surat_keluar"));
                // Only the current verifier may act; after "teruskan" the role moves, and the
                // former verifier gets this failure.
                if (k == null || !k.getString("verifikator").equals(me)) return fail("Anda bukan verifikator surat ini");
                // valueOf turns a missing aksi into "null", which matches none of the actions.
                String aksi = String.valueOf(in.get("aksi"));
                if (aksi.equals("terima")) {
                    // The verified file is named after the letter, for id "7" "verifikasi-7.pdf",
                    // and is generated at once so the URL in later lists resolves.
                    k.put("status_verifikasi", "sudah_diverifikasi").put("file_verifikasi", "verifikasi-" + k.getString("id_surat_keluar") + ".pdf");
                    files.put(folder(k, "draf_pdf") + k.getString("file_verifikasi"), pdf("Terverifikasi", k.getString("perihal"), k.getString("isi")));
                    return ok("Surat berhasil diverifikasi");
                } else if (aksi.equals("tolak")) {
                    if (blank(in.get("alasan"))) return fail("Alasan penolakan harus diisi");
                    k.put("status_verifikasi", "ditolak").put("alasan", in.get("alasan"));
                    return ok("Surat ditolak");
                } else if (aksi.equals("teruskan") && find("pegawai", "id_pegawai", in.get("id_pegawai")) != null) {
                    k.put("verifikator", in.get("id_pegawai"));
                    notify(in.get("id_pegawai"), "Verifikasi surat", k.getString("perihal"), "verifikasi", k.getString("id_surat_keluar"));
                    return ok("Surat diteruskan kepada " + nama(in.get("id_pegawai")));
                }
                return fail("Aksi tidak dikenal");
            }
            case "/api/v1/surat/ttd": {
                JSONObject k = find("surat_keluar", "id_surat_keluar", in.get("id_surat_keluar"));
                if (k == null || !k.getString("penandatangan").equals(me)) return fail("Anda bukan penandatangan surat ini");
                if ("terima".equals(in.get("aksi"))) {
                    // me came from a users row at login, so this find returns a row; the
                    // passphrase is read from the form field passpharse.
                    if (!find("users", "id_pegawai", me).getString("passphrase").equals(in.get("passpharse"))) return fail("Passphrase salah");
                    // For id "7" the signed file is "ttd-7.pdf", and signedUrl then gives its URL
                    // instead of null.
                    k.put("status_ttd", "sudah_ditandatangani").put("file_ttd", "ttd-" + k.getString("id_surat_keluar") + ".pdf");
                    files.put(folder(k, "ttd") + k.getString("file_ttd"),
                            pdf(k.getString("perihal"), k.getString("isi"), "Ditandatangani secara elektronik oleh " + nama(me)));
                    return ok("Surat berhasil ditandatangani");
                }
                // Any aksi other than "terima" is a rejection, which needs a reason.
                if (blank(in.get("alasan"))) return fail("Alasan penolakan harus diisi");
                k.put("status_ttd", "ditolak").put("alasan", in.get("alasan"));
                return ok("Penandatanganan surat ditolak");
            }
            case "/api/v1/surat/disposisi/add": {
                String[] pegawai = String.valueOf(in.get("id_pegawai")).split(",");
                String[] skpd = String.valueOf(in.get("kd_skpd")).split(",");
                // A non-blank id_surat_masuk selects an incoming letter; otherwise id_surat_keluar
                // names an outgoing one.
                boolean masuk = !blank(in.get("id_surat_masuk"));
                if (masuk ? find("surat_masuk", "id_surat_masuk", in.get("id_surat_masuk")) == null
                        : find("surat_keluar", "id_surat_keluar", in.get("id_surat_keluar")) == null) return fail("Surat tidak ditemukan");
                int added = 0;
                for (String[] group : new String[][]{pegawai, skpd}) {
                    for (String to : group) {
                        if (blank(to) || to.equals("null")) continue;
                        // The id is the row count plus one, for 4 rows "5"; each added row grows
                        // the count, so one request gives consecutive ids, and no path removes
                        // dispositions.
                        String id = String.valueOf(state.getJSONArray("disposisi").length() + 1);
                        state.getJSONArray("disposisi").put(new JSONObject().put("id_disposisi", id)
                                .put("id_surat_masuk", masuk ? in.get("id_surat_masuk") : JSONObject.NULL)
                                .put("id_surat_keluar", masuk ? JSONObject.NULL : in.get("id_surat_keluar")).put("dari", me)
                                .put(group == pegawai ? "kepada" : "kd_skpd", to).put("instruksi", String.valueOf(in.get("instruksi")))
                                .put("catatan", String.valueOf(in.get("catatan"))).put("tanggal", today()).put("dibaca", JSONObject.NULL));
                        // Only employees are notified; an SKPD has no id_pegawai to receive one.
                        if (group == pegawai) notify(to, "Disposisi baru", "Disposisi dari " + nama(me), "disposisi", id);
                        added++;
                    }
                }
                // The letter is checked first, so a missing letter fails before an empty recipient
                // list does.
                return added == 0 ? fail("Pilih tujuan disposisi") : ok("Disposisi berhasil dikirim");
            }
            case "/api/v1/surat/masuk/disposisi/get": {
                JSONArray list = new JSONArray();
                for (JSONObject d : each("disposisi")) {
                    // optString gives "" for a null id_surat_masuk, so dispositions of outgoing
                    // letters never match.
                    if (d.optString("id_surat_masuk").equals(in.get("id_surat_masuk"))) {
                        list.put(new JSONObject().put("penerima_disposisi", penerima(d)).put("instruksi", d.getString("instruksi"))
                                .put("_tgl_terima", longDate(d.getString("tanggal"), false)));
                    }
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/surat/disposisi/masuk":
            case "/api/v1/surat/disposisi/keluar": {
                boolean incoming = path.endsWith("masuk");
                JSONArray list = new JSONArray();
                for (JSONObject d : each("disposisi")) {
                    // Lists only dispositions of incoming letters: the masuk path those sent to
                    // me, the keluar path those sent by me.
                    if (d.isNull("id_surat_masuk") || !(incoming ? d.optString("kepada") : d.getString("dari")).equals(me)) continue;
                    JSONObject s = find("surat_masuk", "id_surat_masuk", d.getString("id_surat_masuk"));
                    list.put(new JSONObject().put("id_disposisi_masuk", d.getString("id_disposisi"))
                            .put("nama_lengkap_disposisi", nama(d.getString("dari"))).put("nama_lengkap_penerima_disposisi", penerima(d))
                            .put("perihal", s.getString("perihal")).put("_tanggal", longDate(d.getString("tanggal"), false))
                            .put("jenis_surat", s.getString("jenis_surat")).put("status_surat", d.isNull("dibaca") ? "Belum Dibaca" : "Sudah Dibaca")
                            .put("_url_surat", suratMasukPath(s)).put("id_surat_masuk", s.getString("id_surat_masuk")));
                }
                return ok(null).put("data", list);
            }
            case "/api/v2/surat/masuk": {
                JSONArray list = new JSONArray();
                for (JSONObject s : each("surat_masuk")) {
                    // Tests the quoted id in the array's JSON text, so id "1" does not match
                    // ["12"], while ["12","3"] matches "3".
                    if (s.getJSONArray("penerima").toString().contains("\"" + me + "\"")) list.put(suratMasukRow(s, me));
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/surat/disposisi/get": {
                JSONArray list = new JSONArray();
                for (JSONObject d : each("disposisi")) {
                    if (!d.optString("kepada").equals(me)) continue;
                    JSONObject k = find("surat_keluar", "id_surat_keluar", d.optString("id_surat_keluar"));
                    JSONObject p = find("pegawai", "id_pegawai", d.getString("dari"));
                    // Incoming-letter rows reuse suratMasukRow; outgoing ones are built here with
                    // the sender's picture and name.
                    JSONObject row = k == null ? suratMasukRow(find("surat_masuk", "id_surat_masuk", d.getString("id_surat_masuk")), me)
                            : new JSONObject().put("id_surat_keluar", k.getString("id_surat_keluar")).put("perihal", k.getString("perihal"))
                            .put("tanggal_surat", k.getString("tgl_surat")).put("isi_ringkasan", k.getString("isi"))
                            .put("user_picture", p.getString("user_picture")).put("file", signedUrl(k))
                            .put("pengirim", p.getString("nama_lengkap")).put("jenis_surat", k.getString("jenis_surat"));
                    // The status put here replaces suratMasukRow's letter status with the
                    // disposition's, and flag tells which kind of letter the row is.
                    list.put(row.put("flag", k == null ? "masuk" : "keluar").put("id_disposisi", d.getString("id_disposisi"))
                            .put("instruksi", d.getString("instruksi")).put("status", d.isNull("dibaca") ? "Belum Dibaca" : "Sudah Dibaca"));
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/surat/keluar":
            case "/api/v1/surat/tembusan/get":
            case "/api/v1/surat/verifikasi/get":
            case "/api/v1/surat/ttd/get": {
                boolean tembusan = path.contains("tembusan");
                // One loop serves four lists: copies sent to me, or outgoing letters where me is
                // the author, verifier or signer; /surat/ttd/get, for example, filters on
                // penandatangan.
                String role = path.contains("verifikasi") ? "verifikator" : path.contains("ttd") ? "penandatangan" : "pembuat";
                JSONArray list = new JSONArray();
                for (JSONObject t : each(tembusan ? "tembusan" : "surat_keluar")) {
                    JSONObject k = tembusan ? find("surat_keluar", "id_surat_keluar", t.getString("id_surat_keluar")) : t;
                    if (!t.getString(tembusan ? "id_pegawai" : role).equals(me)) continue;
                    JSONObject row = new JSONObject().put("id_surat_keluar", k.getString("id_surat_keluar")).put("perihal", k.getString("perihal"))
                            .put("jenis_surat", k.getString("jenis_surat")).put("tgl_surat", k.getString("tgl_surat"))
                            .put("file", signedUrl(k)).put("file_draft", k.getString("file_draft_surat"))
                            .put("file_verifikasi", k.opt("file_verifikasi"))
                            .put("status", tembusan ? t.getString("status") : k.getString(role.equals("verifikator") ? "status_verifikasi" : "status_ttd"));
                    list.put(tembusan ? row.put("id_surat_keluar_tembusan", t.getString("id_surat_keluar_tembusan")) : row);
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/absen/shift": {
                JSONArray list = new JSONArray();
                for (JSONObject sh : each("shift")) {
                    list.put(new JSONObject().put("id_shift", sh.getString("id_shift")).put("nama_shift", sh.getString("nama_shift"))
                            .put("jam_masuk", sh.getString("jam_masuk")).put("jam_pulang", sh.getString("jam_pulang"))
                            .put("aktif", sh.getString("aktif").equals("1"))
                            .put("dipilih", sh.getString("id_shift").equals(state.getJSONObject("shift_dipilih").optString(me))));
                }
                return ok(null).put("data", list);
            }
            case "/api/v1/absen/change-shift": {
                // "batal" clears my choice; any other aksi sets the shift named by id_shift.
                if ("batal".equals(in.get("aksi"))) {
                    state.getJSONObject("shift_dipilih").remove(me);
                    return ok("Pilihan shift dibatalkan");
                }
                JSONObject sh = find("shift", "id_shift", in.get("id_shift"));
                if (sh == null) return fail("Shift tidak ditemukan");
                state.getJSONObject("shift_dipilih").put(me, sh.getString("id_shift"));
                return ok("Shift " + sh.getString("nama_shift") + " diterapkan");
            }
            case "/api/v1/pegawai/get":
            case "/api/v1/lkh/verifikator": {
                JSONArray list = new JSONArray();
                for (JSONObject p : each("pegawai")) {
                    // Leaves out me, so the list never offers oneself as a recipient or verifier.
                    if (p.getString("id_pegawai").equals(me)) continue;
                    list.put(new JSONObject().put("id_pegawai", p.getString("id_pegawai")).put("nama_lengkap", p.getString("nama_lengkap"))
                            .put("nama_unit_kerja", p.getString("nama_unit_kerja")).put("user_picture", p.getString("user_picture"))
                            .put("jabatan", p.getString("jabatan")));
                }
                // The same list goes under "verifikator" for the LKH path and "data" otherwise.
                return ok(null).put(path.endsWith("verifikator") ? "verifikator" : "data", list);
            }
            case "/api/v1/skpd/get":
                return ok(null).put("data", state.getJSONArray("skpd"));
            case "/api/v1/lkh/list":
            case "/api/v1/lkh/verifikasi/list": {
                String owner = path.contains("verifikasi") ? "verifikator" : "id_pegawai";
                JSONArray list = new JSONArray();
                for (JSONObject l : each("lkh")) {
                    if (!l.getString(owner).equals(me)) continue;
                    list.put(new JSONObject().put("id_laporan_kerja_harian", l.getString("id")).put("nama_pegawai", nama(l.getString("id_pegawai")))
                            .put("short_date", new SimpleDateFormat("dd/MM/yyyy", ID).format(date(l.getString("tanggal"))))
                            .put("long_date", longDate(l.getString("tanggal"), true)).put("rincian_kegiatan", l.getString("uraian"))
                            .put("hasil_kegiatan", l.getString("hasil")).put("nama_verifikator", nama(l.getString("verifikator")))
                            .put("download_lampiran", l.isNull("lampiran") ? "" : HOST + "/data/lkh/" + l.getString("lampiran"))
                            .put("status", l.getString("status")));
                }
                // LKH lists are under "list", not "data".
                return ok(null).put("list", list);
            }
            case "/api/v1/lkh/add":
            case "/api/v1/lkh/edit": {
                boolean add = path.endsWith("add");
                int next = 1;
                // The next id is the highest numeric id plus one, at least 1: ids "1","2","5" give
                // "6". A non-numeric id throws and ends as a 500.
                for (JSONObject row : each("lkh")) next = Math.max(next, Integer.parseInt(row.getString("id")) + 1);
                JSONObject l = add ? new JSONObject().put("id", String.valueOf(next))
                        .put("id_pegawai", me).put("status", "Belum Diverifikasi").put("lampiran", JSONObject.NULL)
                        : find("lkh", "id", in.get("id"));
                // An edit finds only the caller's own report; a new row has id_pegawai me, so an
                // add always passes.
                if (l == null || !l.getString("id_pegawai").equals(me)) return fail("LKH tidak ditemukan");
                // An add needs a date and a verifier; an edit keeps the old ones when these are
                // blank.
                if (add && (blank(in.get("tanggal")) || blank(in.get("verifikator")))) return fail("Tanggal dan verifikator harus diisi");
                if (blank(in.get("uraian")) || blank(in.get("hasil"))) return fail("Uraian dan hasil kegiatan harus diisi");
                if (!blank(in.get("tanggal"))) l.put("tanggal", in.get("tanggal"));
                if (!blank(in.get("verifikator"))) {
                    if (find("pegawai", "id_pegawai", in.get("verifikator")) == null) return fail("Verifikator tidak ditemukan");
                    l.put("verifikator", in.get("verifikator"));
                }
                l.put("uraian", in.get("uraian")).put("hasil", in.get("hasil"));
                // nanoTime gives each upload a new path, so a replaced photo gets a new URL rather
                // than overwriting the old file.
                String name = "lkh-" + l.getString("id") + "-" + System.nanoTime();
                if (!blank(in.get("foto"))) {
                    l.put("lampiran", name + ".png");
                    // The MIME decoder skips line breaks, so wrapped base64 text decodes too.
                    files.put("/data/lkh/" + name + ".png", Base64.getMimeDecoder().decode(in.get("foto")));
                }
                if (add) state.getJSONArray("lkh").put(l);
                return ok(add ? "LKH berhasil disimpan" : "LKH berhasil diubah");
            }
            case "/api/v1/lkh/delete": {
                JSONArray lkh = state.getJSONArray("lkh");
                for (int i = 0; i < lkh.length(); i++) {
                    if (lkh.getJSONObject(i).getString("id").equals(in.get("id")) && lkh.getJSONObject(i).getString("id_pegawai").equals(me)) {
                        // Returning at once means the shift of later rows after remove does not
                        // matter.
                        lkh.remove(i);
                        return ok("LKH berhasil dihapus");
                    }
                }
                return fail("LKH tidak ditemukan");
            }
            case "/api/v1/lkh/verifikasi": {
                JSONObject l = find("lkh", "id", in.get("id"));
                // Any report naming me as verifier is marked, even one already verified.
                if (l == null || !l.getString("verifikator").equals(me)) return fail("Anda bukan verifikator LKH ini");
                l.put("status", "Sudah Diverifikasi");
                return ok("LKH berhasil diverifikasi");
            }
        }
        // An unknown path still gives HTTP 200, with error true and the path in the message.
        return fail("Alamat tidak dikenal: " + path);
    }

    /** The raw_data of a notification: the keys the screens read for its type. */
    private static JSONObject rawData(String type, String id, String me) throws JSONException {
        // Incoming letters and dispositions get letter fields, copies get the outgoing letter and
        // copy id, and every other type gets the outgoing letter with a status.
        JSONObject raw = new JSONObject();
        if (type.equals("surat_masuk") || type.equals("disposisi")) {
            JSONObject d = type.equals("disposisi") ? find("disposisi", "id_disposisi", id) : null;
            if (d != null && d.isNull("id_surat_masuk")) {
                // A disposition of an outgoing letter reuses the outgoing fields by recursing as
                // "verifikasi", which adds status_verifikasi; flag and a null id_surat_masuk then
                // mark it as a disposition.
                raw = rawData("verifikasi", d.getString("id_surat_keluar"), me).put("flag", "disposisi").put("id_surat_masuk", JSONObject.NULL);
            } else {
                JSONObject s = find("surat_masuk", "id_surat_masuk", d == null ? id : d.getString("id_surat_masuk"));
                // The sender is matched by full name among employees; an outside sender gets an
                // empty gambar.
                JSONObject p = find("pegawai", "nama_lengkap", s.getString("pengirim"));
                raw.put("gambar", p == null ? "" : HOST + "/data/foto/pegawai/" + p.getString("user_picture")).put("judul", s.getString("perihal"))
                        .put("tanggal", s.getString("tanggal_surat")).put("ringkasan", s.getString("isi_ringkasan"))
                        .put("file", suratMasukPath(s)).put("id_surat_masuk", s.getString("id_surat_masuk")).put("flag", type);
            }
            if (d != null) raw.put("id_disposisi", id).put("catatan", d.getString("catatan")).put("flag_disposisi", d.isNull("id_surat_masuk") ? "keluar" : "masuk");
            return raw;
        }
        JSONObject t = type.equals("tembusan") ? find("tembusan", "id_surat_keluar_tembusan", id) : null;
        JSONObject k = find("surat_keluar", "id_surat_keluar", t == null ? id : t.getString("id_surat_keluar"));
        raw.put("perihal", k.getString("perihal")).put("jenis", k.getString("jenis_surat")).put("tanggal", k.getString("tgl_surat"))
                .put("file", signedUrl(k))
                .put("id_surat_keluar", k.getString("id_surat_keluar")).put("file_verifikasi", k.opt("file_verifikasi"))
                .put("file_draft", k.getString("file_draft_surat"));
        if (t != null) return raw.put("id_surat_keluar_tembusan", id);
        // ttd notifications carry status_ttd; any other type that reaches here carries
        // status_verifikasi.
        return raw.put("status", type.equals("ttd") ? k.getString("status_ttd") : k.getString("status_verifikasi"));
    }

    private static JSONObject suratMasuk(JSONObject s, JSONObject data) throws JSONException {
        JSONObject p = find("pegawai", "nama_lengkap", s.getString("pengirim"));
        // user_picture is JSON null when the sender is not an employee; file_surat is only a file
        // name, while lists give a full URL.
        return data.put("user_picture", p == null ? JSONObject.NULL : p.getString("user_picture")).put("perihal", s.getString("perihal"))
                .put("tanggal_surat", s.getString("tanggal_surat")).put("isi_ringkasan", s.getString("isi_ringkasan"))
                .put("jenis_surat", s.getString("jenis_surat")).put("e_office", s.getString("e_office"))
                .put("file_surat", "surat-masuk-" + s.getString("id_surat_masuk") + ".pdf").put("lampiran", s.opt("lampiran"))
                .put("_url_lampiran", s.isNull("lampiran") ? "" : HOST + "/data/lampiran/" + s.getString("lampiran"));
    }

    private static JSONObject suratMasukRow(JSONObject s, String me) throws JSONException {
        JSONObject p = find("pegawai", "nama_lengkap", s.getString("pengirim"));
        return new JSONObject().put("id_surat_masuk", s.getString("id_surat_masuk")).put("perihal", s.getString("perihal"))
                .put("tanggal_surat", s.getString("tanggal_surat")).put("isi_ringkasan", s.getString("isi_ringkasan"))
                .put("user_picture", p == null ? JSONObject.NULL : p.getString("user_picture")).put("file", suratMasukPath(s))
                .put("pengirim", s.getString("pengirim")).put("jenis_surat", s.getString("jenis_surat"))
                .put("status", s.getJSONArray("dibaca").toString().contains("\"" + me + "\"") ? "Sudah Dibaca" : "Belum Dibaca");
    }

    private static JSONObject suratKeluar(JSONObject k, JSONObject data) throws JSONException {
        for (String key : new String[]{"perihal", "tgl_surat", "jenis_surat", "file_ttd", "file_verifikasi", "file_draft_surat", "status_verifikasi", "status_ttd"}) {
            // opt keeps a JSON null as is, while a missing key gives null, and putting null in
            // org.json leaves the key out.
            data.put(key, k.opt(key));
        }
        return data;
    }

    private static String suratMasukPath(JSONObject s) throws JSONException {
        // e_office "1" selects the other host, but the path is the same, and start() stored the
        // file under that path alone.
        return (s.getString("e_office").equals("1") ? "https://main-portal.example" : HOST) + "/data/surat_" + s.getString("jenis_surat")
                + "/surat_masuk/surat-masuk-" + s.getString("id_surat_masuk") + ".pdf";
    }

    private static Object signedUrl(JSONObject k) throws JSONException {
        // JSON null until the letter is signed, so unsigned letters carry no file URL.
        return k.isNull("file_ttd") ? JSONObject.NULL : HOST + folder(k, "ttd") + k.getString("file_ttd");
    }

    private static String folder(JSONObject k, String kind) throws JSONException {
        // Gives "/data/surat_<jenis_surat>/<kind>/", the folder part shared by file keys and URLs.
        return "/data/surat_" + k.getString("jenis_surat") + "/" + kind + "/";
    }

    private static void notify(String to, String title, String message, String type, String id) throws JSONException {
        JSONArray list = state.getJSONArray("notifikasi");
        // The id is the row count plus one; tanggal and jam come from the server's clock.
        list.put(new JSONObject().put("id", String.valueOf(list.length() + 1)).put("id_pegawai", to).put("title", title).put("message", message)
                .put("data", type).put("data_id", id).put("tanggal", today()).put("jam", new SimpleDateFormat("HH:mm", ID).format(new Date())));
    }

    private static String penerima(JSONObject d) throws JSONException {
        // An SKPD recipient when kepada is null or absent; otherwise the employee's name.
        return d.isNull("kepada") ? find("skpd", "kd_skpd", d.getString("kd_skpd")).getString("nama_skpd") : nama(d.getString("kepada"));
    }

    private static String nama(String idPegawai) throws JSONException {
        JSONObject p = find("pegawai", "id_pegawai", idPegawai);
        // "-" for an unknown or null id.
        return p == null ? "-" : p.getString("nama_lengkap");
    }

    private static JSONObject find(String table, String key, String value) throws JSONException {
        // Skips rows where the key is null or missing and compares the values as strings; the
        // first match wins, and a null value matches none.
        for (JSONObject row : each(table)) if (!row.isNull(key) && row.getString(key).equals(value)) return row;
        return null;
    }

    /**
     * Rows are copied into a new list, so rows added to the table while a loop runs are not
     * visited by it.
     */
    private static Iterable<JSONObject> each(String table) throws JSONException {
        JSONArray rows = state.getJSONArray(table);
        java.util.List<JSONObject> list = new java.util.ArrayList<>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.getJSONObject(i));
        return list;
    }

    private static JSONObject ok(String message) throws JSONException {
        JSONObject o = new JSONObject().put("error", false);
        // A null message leaves the key out, and detail and list answers then add their data.
        return message == null ? o : o.put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("error", true).put("message", message);
    }

    private static boolean blank(String value) {
        // True for null, empty or whitespace-only text.
        return value == null || value.trim().isEmpty();
    }

    private static String today() {
        // Today's date by the server's clock and default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", ID).format(new Date());
    }

    private static Date date(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", ID).parse(yyyyMMdd);
        } catch (java.text.ParseException e) {
            // A malformed date becomes an unchecked exception, which handle() answers with a 500.
            throw new IllegalArgumentException(e);
        }
    }

    private static String longDate(String yyyyMMdd, boolean day) {
        // day adds the weekday name in front of the date.
        return new SimpleDateFormat(day ? "EEEE, dd MMMM yyyy" : "dd MMMM yyyy", ID).format(date(yyyyMMdd));
    }

    /** A one-page PDF that prints the given lines. */
    private static byte[] pdf(String... lines) {
        // The page text starts at (50, 780) on the 595 by 842 point page, Helvetica 12 with 16
        // points of leading; each "(line) '" moves down a line and shows it. Backslashes are
        // escaped first so the escapes added for parentheses are not doubled.
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
        for (String line : lines) text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        text.append(" ET");
        // Objects 1 to 5 in order; the "n 0 R" references depend on this order.
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            // Each entry is the object's byte offset in ten digits, followed by generation 00000
            // and "n", twenty bytes in all; the first object starts after the 9-byte header,
            // giving "0000000009".
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        // startxref points at the xref table; /Size 6 counts the five objects plus free entry 0.
        // ISO-8859-1 makes one byte per char, so the offsets and /Length counted in chars match
        // the bytes.
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** A small grey square, the employees' pictures. */
    private static byte[] picture() throws Exception {
        // 48 by 48 RGB, every pixel the same colour, encoded as PNG by ImageIO.
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
