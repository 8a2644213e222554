// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley.error;

public class ParseError extends VolleyError {
    public ParseError(String message) {
        super(message);
    }
}
