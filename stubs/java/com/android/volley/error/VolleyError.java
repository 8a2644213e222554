// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class VolleyError extends Exception {
    public VolleyError(String message) {
        super(message);
    }
}
