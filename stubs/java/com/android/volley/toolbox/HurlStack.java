// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.toolbox;

import com.android.volley.Request;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.NetworkError;
import com.android.volley.error.NoConnectionError;
import com.android.volley.error.ServerError;
import com.android.volley.error.TimeoutError;
import com.android.volley.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HurlStack {
    private final SSLSocketFactory sslSocketFactory;

    /**
     * The first argument is ignored in this stub, while Volley's HurlStack passes each URL through
     * its UrlRewriter before connecting.
     */
    public HurlStack(Object urlRewriter, SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    /**
     * Returns the body text and raises the Volley errors itself; in Volley the stack hands back
     * the raw response and the network layer turns statuses into errors.
     */
    public String performRequest(Request<?> request) throws VolleyError {
        HttpURLConnection connection = null;
        int status = -1;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            // Every method other than POST goes out as GET in this stub, while Volley's HurlStack
            // sets PUT, DELETE, HEAD and the other methods it supports.
            boolean post = request.getMethod() == Request.Method.POST;
            connection.setRequestMethod(post ? "POST" : "GET");
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), Objects.requireNonNull(header.getValue(), header.getKey()));
                }
            }
            byte[] body = post ? request.getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            status = connection.getResponseCode();
            if (status == 401 || status == 403) {
                throw new AuthFailureError("HTTP " + status);
            }
            if (status < 200 || status > 299) {
                throw new ServerError("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            return new String(response.toByteArray(), "UTF-8");
        } catch (SocketTimeoutException e) {
            throw new TimeoutError(e.toString());
        } catch (IOException e) {
            throw status < 0 ? new NoConnectionError(e.toString()) : new NetworkError(e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
