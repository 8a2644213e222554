// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class ServerError extends VolleyError {
    public ServerError(String message) {
        super(message);
    }
}
