// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class TimeoutError extends VolleyError {
    public TimeoutError(String message) {
        super(message);
    }
}
