// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley;

public class DefaultRetryPolicy {
    private final int timeoutMs;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.timeoutMs = initialTimeoutMs;
    }

    public int getCurrentTimeout() {
        return timeoutMs;
    }
}
