// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class NoConnectionError extends NetworkError {
    public NoConnectionError(String message) {
        super(message);
    }
}
