// Stand-in for the Volley flavour the app imports, which no package registry serves.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.error.VolleyError;
import com.android.volley.toolbox.HurlStack;

import java.util.HashSet;
import java.util.Set;

public class RequestQueue {
    private final HurlStack stack;
    private final Set<Request<?>> current = new HashSet<>();

    public RequestQueue(HurlStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // Each request runs once on its own new thread, with no cache, retries or dispatcher pool,
        // unlike Volley, which must be started and uses fixed dispatcher threads.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                VolleyError error = null;
                try {
                    body = stack.performRequest(request);
                } catch (VolleyError e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new VolleyError(e.toString());
                }
                final String response = body;
                final VolleyError failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (current) {
                            current.remove(request);
                        }
                        if (request.canceled) {
                            return;
                        }
                        if (failure == null) {
                            request.deliverResponse(response);
                        } else {
                            request.deliverError(failure);
                        }
                    }
                });
            }
        });
        thread.setDaemon(true);
        thread.start();
        return request;
    }

    /**
     * A null tag does nothing here, while Volley throws IllegalArgumentException.
     */
    public void cancelAll(Object tag) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (tag != null && tag.equals(request.getTag())) {
                    request.canceled = true;
                }
            }
        }
    }
}
