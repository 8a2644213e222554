// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class NetworkError extends VolleyError {
    public NetworkError(String message) {
        super(message);
    }
}
