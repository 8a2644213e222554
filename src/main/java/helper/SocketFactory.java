package helper;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory for the app's HTTPS calls: it trusts what the platform trusts.
 */
public class SocketFactory {

    public SocketFactory(Context context) {
    }

    public SSLSocketFactory getSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
