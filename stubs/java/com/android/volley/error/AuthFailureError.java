// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class AuthFailureError extends VolleyError {
    public AuthFailureError(String message) {
        super(message);
    }
}
