// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.request;

import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Builds the whole multipart body in memory: string fields first, then each file read fully from
 * disk, under one fixed boundary. A null string value throws a NullPointerException whose message
 * is the field name.
 */
public class SimpleMultiPartRequest extends StringRequest {
    private static final String BOUNDARY = "FormBoundary7d91f3a2c4e8";
    private final Map<String, String> stringParams = new LinkedHashMap<>();
    private final Map<String, String> files = new LinkedHashMap<>();

    public SimpleMultiPartRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addStringParam(String name, String value) {
        stringParams.put(name, value);
    }

    public void addFile(String name, String filePath) {
        files.put(name, filePath);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> entry : stringParams.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + Objects.requireNonNull(entry.getValue(), entry.getKey()) + "\r\n");
        }
        for (Map.Entry<String, String> entry : files.entrySet()) {
            File file = new File(entry.getValue());
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            out.write(Files.readAllBytes(file.toPath()));
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
